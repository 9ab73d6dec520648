/*
 * Reaches the Toolbar's navigation ImageButton through reflection so its background can be
 * replaced; any failure is logged and treated as no button.
 */
package com.syvonix.lib.applet.statusbar;

import android.graphics.drawable.Drawable;
import android.util.Log;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Field;

public final class ToolbarUtils {
    public static final void setNavigationButton(Toolbar toolbar, Drawable back) {
        Intrinsics.checkParameterIsNotNull(toolbar, "$this$setNavigationButton");
        ImageButton navigate = getNavigationButton(toolbar);
        if (navigate != null) {
            // Sets the button's background drawable, not its icon; without a button nothing
            // happens.
            navigate.setBackground(back);
        }
    }

    public static final ImageButton getNavigationButton(Toolbar toolbar) {
        Intrinsics.checkParameterIsNotNull(toolbar, "$this$getNavigationButton");
        try {
            // The navigation button is only reachable through a private Toolbar field
            Field field = Toolbar.class.getDeclaredField("mNavButtonView");
            Intrinsics.checkExpressionValueIsNotNull(field, "Toolbar::class.java.getD\u2026edField(\"mNavButtonView\")");
            field.setAccessible(true);
            Object value = field.get(toolbar);

            // A null field value or one of another type also gives null, since instanceof fails
            // for both.
            if (!(value instanceof ImageButton)) {
                value = null;
            }
            return (ImageButton) value;
        } catch (Exception error) {
            Log.e("View", "setNavigationButton", error);
            return null;
        }
    }
}
