/*
 * Shows a short badge label and picks the badge's shape from the label's length. setText hides the
 * view for null or blank text. Otherwise it shows the view, shortens any label over three
 * characters to "...", then sets the width and background and requests a new layout.
 */
package com.syvonix.lib.applet.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;

import com.syvonix.lib.applet.R;

import kotlin.text.StringsKt;

import org.jetbrains.anko.DimensionsKt;

public final class BadgeView extends AppCompatTextView {

    public BadgeView(Context context) {
        super(context);
    }

    public BadgeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BadgeView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    /**
     * An overload taking String, not an override of TextView.setText(CharSequence), so only calls
     * with a String argument come here. Layout params must already be set, because they are read
     * without a null check.
     */
    public final void setText(String text) {
        if (text != null && !StringsKt.isBlank(text)) {
            setVisibility(View.VISIBLE);
            // For example "1234" becomes "...", which has three characters and so gets the
            // rectangle.
            if (text.length() > 3) {
                text = "...";
            }
            super.setText(text);
            int type = text.length();
            int res;

            // One character gets the fixed dip(context, 18f) width and the oval. Two or three
            // characters wrap with the rectangle.
            if (type < 2) {
                ViewGroup.LayoutParams params = getLayoutParams();
                Context context = getContext();
                params.width = DimensionsKt.dip(context, 18f);
                res = R.drawable.fin_applet_shape_badge_oval;
            } else {
                getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
                res = R.drawable.fin_applet_shape_badge_rectangle;
            }
            setBackgroundResource(res);
            requestLayout();
        } else {
            setVisibility(View.GONE);
        }
    }
}
