/*
 * Holds the views for one menu row and fills them from a MoreMenuItem on each bind. The four views
 * are looked up once in the constructor. bind then sets the icon and title, attaches a click
 * listener that passes the bound item to the shared callback, and applies the item's enabled
 * state.
 */
package com.syvonix.lib.applet.page.view.moremenu;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonix.lib.applet.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MoreMenuViewHolder extends RecyclerView.ViewHolder {

    public final FrameLayout flRoot;
    public final RelativeLayout rlIcon;
    public final ImageView ivIcon;
    public final TextView tvTitle;
    public final Function1<MoreMenuItem, Unit> onMenuItemClicked;

    /**
     * itemView must contain flRoot, rlIcon, ivIcon and tvTitle with the layout types cast here, or
     * the casts fail.
     */
    public MoreMenuViewHolder(View itemView, Function1<? super MoreMenuItem, Unit> onMenuItemClicked) {
        super(itemView);
        this.onMenuItemClicked = (Function1<MoreMenuItem, Unit>) onMenuItemClicked;
        this.flRoot = (FrameLayout) itemView.findViewById(R.id.flRoot);
        this.rlIcon = (RelativeLayout) itemView.findViewById(R.id.rlIcon);
        this.ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
        this.tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
    }

    public final void bind(MoreMenuItem menuItem) {
        itemView.getContext();

        ivIcon.setImageResource(menuItem.getIcon());
        tvTitle.setText(menuItem.getTitle());
        // A new listener is attached on every bind so that a recycled holder reports the item it
        // now shows, not one bound earlier.
        flRoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onMenuItemClicked.invoke(menuItem);
            }
        });

        // Disabled items stay visible but dimmed
        boolean isEnable = menuItem.isEnable();
        flRoot.setEnabled(isEnable);
        // Disabled rows are drawn at 56% opacity, and flRoot.setEnabled(false) also keeps its
        // click listener from firing.
        flRoot.setAlpha(isEnable ? 1.0f : 0.56f);
        rlIcon.setEnabled(isEnable);
    }
}
