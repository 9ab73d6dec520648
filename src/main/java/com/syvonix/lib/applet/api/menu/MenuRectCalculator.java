/*
 * Computes the menu button's bounding box in density-scaled units for two layouts, "horizontal"
 * and "vertical", and returns both in one JSON object. getMenuButtonRect reads the screen
 * orientation and the display metrics once and passes them to both compute methods. Each of those
 * measures the button's size and on-screen position, then shifts the position by the status bar
 * height depending on whether the orientation value is 2. Resources come lazily from the stored
 * context.
 */
package com.syvonix.lib.applet.api.menu;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.statusbar.DisplayUtils;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.json.JSONObject;

public final class MenuRectCalculator {
    public static final KProperty[] propertyDelegates;

    public final Context context;

    /**
     * Resolved through ResourcesProvider on the first getResources call, then cached.
     */
    public final Lazy resourcesLazy = LazyKt.lazy(new ResourcesProvider());

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(MenuRectCalculator.class), "resources", "getResources()Landroid/content/res/Resources;");
        Reflection.property1(property);
        properties[0] = property;
        propertyDelegates = properties;
        new ConstructorMarker(null);
    }

    public MenuRectCalculator(Context context) {
        if (context == null) {
            Intrinsics.checkParameterIsNotNull(context, "context");
        }
        this.context = context;
    }

    public final JSONObject getMenuButtonRect(RelativeLayout buttonContainer) {
        if (buttonContainer == null) {
            Intrinsics.checkParameterIsNotNull(buttonContainer, "buttonContainer");
        }
        int rotation = DisplayUtils.getScreenOrientation(context);

        Resources resources = this.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        JSONObject result = new JSONObject();
        // An error while building either rectangle is printed, and the partly filled object is
        // still returned.
        try {
            Intrinsics.checkExpressionValueIsNotNull(displayMetrics, "displayMetrics");
            result.put("horizontal", computeHorizontalRect(buttonContainer, rotation, displayMetrics))
                    .put("vertical", computeVerticalRect(buttonContainer, rotation, displayMetrics));
            FinAppTrace.d("MenuHandler", "getMenuButtonBoundingClientRect : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Static accessor used by ResourcesProvider to reach the context.
     */
    public static final Context getContext(MenuRectCalculator calculator) {
        return calculator.context;
    }

    private final Resources getResources() {
        Lazy lazy = this.resourcesLazy;
        return (Resources) lazy.getValue();
    }

    private JSONObject computeHorizontalRect(RelativeLayout menuButton, int rotation, DisplayMetrics displayMetrics) {
        float density = displayMetrics.density;

        int width = menuButton.getWidth();
        int height = menuButton.getHeight();

        // Sizes are pixels divided by density and truncated; e.g. 264 px at density 3.0 gives 88.
        int pxWidth = (int) (width / density);
        int pxHeight = (int) (height / density);

        int[] location = new int[2];
        menuButton.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        JSONObject result = new JSONObject();
        int left;
        int top;
        // When the orientation is 2, the position is the plain screen location scaled by density.
        if (rotation == 2) {
            left = (int) (x / density);
            top = (int) (y / density);
        } else {
            int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
            int widthPixels = displayMetrics.widthPixels;
            // Otherwise the gap to the right edge is measured from heightPixels plus the status
            // bar. E.g. with heightPixels 2000, status bar 60, widthPixels 1080, x 780 and width
            // 264, the gap is 36, so left = (2060 - 36 - 264) / 3 = 586 at density 3. top drops
            // the status bar, so y 90 gives 10.
            left = (int) ((displayMetrics.heightPixels + statusBarHeight - (widthPixels - (x + width)) - width) / density);
            top = (int) ((y - statusBarHeight) / density);
        }

        // right and bottom add truncated sizes to truncated edges, so they can differ by one from
        // scaling the pixel edges directly.
        int right = left + pxWidth;
        int bottom = top + pxHeight;

        try {
            result.put("width", pxWidth)
                    .put("height", pxHeight)
                    .put("left", left)
                    .put("top", top)
                    .put("right", right)
                    .put("bottom", bottom);
            FinAppTrace.d("MenuHandler", "getMenuButtonBoundingClientRect : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private JSONObject computeVerticalRect(RelativeLayout menuButton, int rotation, DisplayMetrics displayMetrics) {
        float density = displayMetrics.density;

        int width = menuButton.getWidth();
        int height = menuButton.getHeight();

        int pxWidth = (int) (width / density);
        int pxHeight = (int) (height / density);

        int[] location = new int[2];
        menuButton.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        JSONObject result = new JSONObject();
        int left;
        int top;
        // Here orientation 2 is the adjusted case: the status bar is added to widthPixels and to y
        // before scaling. E.g. with widthPixels 1080, status bar 60, x 780, width 264,
        // heightPixels 2000 and density 3, the gap is 96 and left = (2000 - 96 - 264) / 3 = 546.
        if (rotation == 2) {
            int statusBarHeight = DisplayUtils.getStatusBarHeight(context);
            int widthPixels = displayMetrics.widthPixels + statusBarHeight;
            left = (int) ((displayMetrics.heightPixels - (widthPixels - (x + width)) - width) / density);
            top = (int) ((y + statusBarHeight) / density);
        } else {
            // For any other orientation, the raw screen location is scaled.
            left = (int) (x / density);
            top = (int) (y / density);
        }

        int right = left + pxWidth;
        int bottom = top + pxHeight;

        try {
            result.put("width", pxWidth)
                    .put("height", pxHeight)
                    .put("left", left)
                    .put("top", top)
                    .put("right", right)
                    .put("bottom", bottom);
            FinAppTrace.d("MenuHandler", "getMenuButtonBoundingClientRect : " + result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static final class ConstructorMarker {
        public ConstructorMarker() {
        }

        public ConstructorMarker(DefaultConstructorMarker marker) {
            this();
        }
    }

    private final class ResourcesProvider extends Lambda<Resources> implements Function0<Resources> {
        public ResourcesProvider() {
            super(0);
        }

        @Override
        public final Resources invoke() {
            // Reads resources from the context given to the constructor.
            return getContext(MenuRectCalculator.this).getResources();
        }
    }
}
