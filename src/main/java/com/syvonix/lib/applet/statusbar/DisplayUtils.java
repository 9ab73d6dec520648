/*
 * Context helpers for display work: screen size and orientation, the status bar height, toasts
 * from any thread, activity transitions, a full-screen aspect check and dp-to-pixel conversion.
 * Each reads the context's resources or window service on the call and keeps no state.
 */
package com.syvonix.lib.applet.statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AsyncKt;

public final class DisplayUtils {
    public static final void toastOnUiThread(Context context, CharSequence message) {
        Intrinsics.checkParameterIsNotNull(context, "$this$toastOnUiThread");
        Intrinsics.checkParameterIsNotNull(message, "message");
        // The toast is built and shown inside the callback passed to runOnUiThread, which receives
        // the context.
        AsyncKt.runOnUiThread(context, new Function1() {
            @Override
            public Object invoke(Object o) {
                Context receiver = (Context) o;
                Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                Toast makeText = Toast.makeText(receiver, message, Toast.LENGTH_SHORT);
                makeText.show();
                Intrinsics.checkExpressionValueIsNotNull(makeText, "Toast\n        .makeText(\u2026         show()\n        }");
                return Unit.INSTANCE;
            }
        });
    }

    public static final int getScreenHeight(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$this$screenHeight");
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        // Pixel height from the resources' display metrics, read fresh on every call.
        return resources.getDisplayMetrics().heightPixels;
    }

    public static final int getScreenOrientation(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$this$screenOrientation");
        Resources resources = context.getResources();
        // Missing resources or configuration fall back to portrait.
        if (resources == null) {
            return Configuration.ORIENTATION_PORTRAIT;
        }
        Configuration configuration = resources.getConfiguration();
        return configuration != null ? configuration.orientation : Configuration.ORIENTATION_PORTRAIT;
    }

    public static final int getScreenWidth(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$this$screenWidth");
        Resources resources = context.getResources();
        Intrinsics.checkExpressionValueIsNotNull(resources, "resources");
        return resources.getDisplayMetrics().widthPixels;
    }

    public static final int getStatusBarHeight(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$this$getStatusBarHeightInPixel");
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when it is absent, which yields a height of 0.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public static final void overridePendingTransition(Context context, int enterAnim, int exitAnim) {
        Intrinsics.checkParameterIsNotNull(context, "$this$overridePendingTransition");
        // Only an Activity can override its transition, so any other context makes this a no-op.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    public static final boolean isFullScreenDevice(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$this$isFullScreenDevice");
        // Devices below API 21 are always reported as not full screen.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return false;
        } else {
            Object systemService = context.getSystemService("window");
            WindowManager wm = (WindowManager) (systemService instanceof WindowManager ? systemService : null);
            if (wm == null) {
                return false;
            }
            Display display = wm.getDefaultDisplay();
            if (display == null) {
                return false;
            }
            Point point = new Point();
            // getRealSize gives the whole display, including areas used by system decorations, so
            // bars do not shrink the ratio.
            display.getRealSize(point);
            // A size below one pixel would make the ratio meaningless, so it counts as not full
            // screen.
            if (((float) point.x) < 1.0f || ((float) point.y) < 1.0f) {
                return false;
            }
            float width = (float) point.x;
            float height = (float) point.y;
            // Swapping puts the longer side in width, so the result is the same in either
            // orientation. Example: 1080 by 2340 gives 2340 / 1080 ≈ 2.17, true; 1080 by 1920
            // gives about 1.78, false.
            if (width < height) {
                float temp = width;
                width = height;
                height = temp;
            }
            // Long side at least twice the short side counts as full screen
            return (width / height >= 2.0f);
        }
    }

    /**
     * {@code dp} in pixels by the context's display density, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        // Example: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, cast to 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * {@code dp} in pixels by the view's context.
     */
    public static int dip2px(View view, float dp) {
        return dip2px(view.getContext(), dp);
    }
}
