/*
 * Shows a list of MoreMenuItem entries in a RecyclerView. It creates one MoreMenuViewHolder per
 * row and passes taps on to the click callback given to the constructor. The backing list is
 * created on first access and replaced wholesale by setMenus, which then redraws every row.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.lib.applet.R;

import kotlin.LazyKt;

import java.util.List;

import kotlin.Lazy;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MoreMenuAdapter extends RecyclerView.Adapter<MoreMenuViewHolder> {

    public final Context context;
    public final Function1<MoreMenuItem, Unit> onMenuItemClicked;

    /**
     * Created on the first getMenus call, and the same list object is kept for the adapter's
     * lifetime while only its contents change.
     */
    public final Lazy menusLazy = LazyKt.lazy(MenuListFactory.INSTANCE);

    public MoreMenuAdapter(Context context, Function1<? super MoreMenuItem, Unit> onMenuItemClicked) {
        this.context = context;
        this.onMenuItemClicked = (Function1<MoreMenuItem, Unit>) onMenuItemClicked;
    }

    @Override
    public int getItemCount() {
        return getMenus().size();
    }

    @Override
    public void onBindViewHolder(MoreMenuViewHolder holder, int position) {
        holder.bind(getMenus().get(position));
    }

    @Override
    public MoreMenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fin_applet_item_more_menu, null);
        return new MoreMenuViewHolder(view, onMenuItemClicked);
    }

    /**
     * Copies the items into the adapter's own list rather than keeping the caller's list, so later
     * edits to that list have no effect until setMenus is called again. Clearing first means an
     * empty argument leaves zero rows.
     */
    public final void setMenus(List<MoreMenuItem> menus) {
        getMenus().clear();
        getMenus().addAll(menus);
        // No diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    private final List<MoreMenuItem> getMenus() {
        return (List) menusLazy.getValue();
    }
}
