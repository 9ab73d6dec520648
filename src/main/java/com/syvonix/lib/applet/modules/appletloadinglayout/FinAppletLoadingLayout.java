/*
 * A FrameLayout that inflates the applet loading layout into itself and keeps references to its
 * avatar image and title text. Callers then update those two views through setAvatar and setTitle.
 * The shorter constructors delegate to the three-argument one with a null attribute set and a zero
 * default style.
 */
package com.syvonix.lib.applet.modules.appletloadinglayout;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvonix.lib.applet.R;

public final class FinAppletLoadingLayout extends FrameLayout {

    public final ImageView avatarView;
    public final TextView titleView;

    public FinAppletLoadingLayout(Context context) {
        this(context, null, 0);
    }

    public FinAppletLoadingLayout(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public FinAppletLoadingLayout(Context context, AttributeSet attributeSet, int i2) {
        super(context, attributeSet, i2);

        // Passing this as the root attaches the inflated views and returns this layout, so the
        // lookups below search its children.
        View contentView = LayoutInflater.from(context).inflate(R.layout.fin_applet_fin_applet_loading_layout, this);

        avatarView = (ImageView) contentView.findViewById(R.id.ivAvatar);

        titleView = (TextView) contentView.findViewById(R.id.tvTitle);
    }

    public final void setAvatar(Drawable drawable) {
        // The white background is set before the image so that transparent areas of the drawable
        // show white.
        avatarView.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.white));
        avatarView.setImageDrawable(drawable);
    }

    public final void setTitle(String str) {
        titleView.setText(str);
    }
}
