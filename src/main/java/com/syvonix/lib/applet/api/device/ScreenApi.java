/*
 * Serves four screen calls for the applet: setting and reading this activity window's brightness,
 * toggling keep-screen-on, and registering callbacks for screenshots. invoke matches each event by
 * hash code, then by equals, and returns without answering for unknown events. Between onCreate
 * and onDestroy, an observer on the media store's external images checks each change for a
 * screenshot and answers every registered capture callback with null. The window calls cast the
 * context to Activity, so an activity must be passed in.
 */
package com.syvonix.lib.applet.api.device;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONException;
import org.json.JSONObject;

public final class ScreenApi extends BaseApi {
    private static final String API_SET_SCREEN_BRIGHTNESS = "setScreenBrightness";
    private static final String API_SET_SCREEN = "setKeepScreenOn";
    private static final String API_GET_SREEN_BRIGHTNESS = "getScreenBrightness";
    private static final String API_ON_USER_CAPTURE_SCREEN = "onUserCaptureScreen";

    /**
     * The "onUserCaptureScreen" callbacks, each answered at every screenshot while the observer is
     * registered.
     */
    private final Set<ICallback> captureCallbacks = new HashSet<ICallback>();

    /**
     * Watches the media store's images for new screenshots.
     */
    private final ContentObserver screenshotObserver = new ContentObserver(HANDLER) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (isScreenshot(uri)) {
                for (ICallback callback : captureCallbacks) {
                    callback.onSuccess(null);
                }
            }
        }
    };

    public ScreenApi(Activity activity) {
        super(activity);
        // A null activity has already reached the base constructor by this point; the Kotlin check
        // then throws.
        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "mActivity");
        }
    }

    @Override
    public String[] apis() {
        return new String[]{API_SET_SCREEN_BRIGHTNESS, API_GET_SREEN_BRIGHTNESS, API_SET_SCREEN,
            API_ON_USER_CAPTURE_SCREEN};
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Passing true for descendants means changes to individual image URIs under the table also
        // reach onChange.
        getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                screenshotObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. After this, no capture callback is answered,
        // and the set is emptied.
        getContext().getContentResolver().unregisterContentObserver(screenshotObserver);
        captureCallbacks.clear();
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if (event == null) {
            Intrinsics.checkParameterIsNotNull(event, "event");
        }
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }
        // Each case constant is compared with event.hashCode(), and equals confirms the name,
        // since different strings can share a hash. A new event needs its own case.
        switch (event.hashCode()) {
        case -1350947233:
            if (event.equals(API_SET_SCREEN_BRIGHTNESS)) {
                setScreenBrightness(param, callback);
                return;
            }
            return;
        case -1225644142:
            if (event.equals(API_SET_SCREEN)) {
                setKeepScreenOn(param, callback);
                return;
            }
            return;
        case 192780627:
            if (event.equals(API_GET_SREEN_BRIGHTNESS)) {
                getScreenBrightness(param, callback);
                return;
            }
            return;
        case 1819162920:
            if (event.equals(API_ON_USER_CAPTURE_SCREEN)) {
                onUserCaptureScreen(param, callback);
                return;
            }
            return;
        default:
            // Unknown events leave the callback unanswered.
            return;
        }
    }

    /**
     * "value" from 0 to 1 becomes this window's brightness; a missing value fails.
     */
    private final void setScreenBrightness(JSONObject param, ICallback callback) {
        if (!param.has("value")) {
            callback.onFail();
            return;
        }
        Window window = ((Activity) getContext()).getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // optDouble gives NaN for a non-numeric value, and the value is not clamped. Android
        // treats a negative screenBrightness as following the system setting, 0 to 1 as a fixed
        // level, and 1 as full.
        attributes.screenBrightness = (float) param.optDouble("value");
        window.setAttributes(attributes);
        callback.onSuccess(null);
    }

    /**
     * The window's own brightness, or the system's (0 to 255) as a fraction while the window
     * follows it.
     */
    private final void getScreenBrightness(JSONObject param, ICallback callback) {
        float value = ((Activity) getContext()).getWindow().getAttributes().screenBrightness;
        // A negative value means the window follows the system setting, so the system level from 0
        // to 255 is read instead and scaled. For example, 128 gives 128/255 ≈ 0.502, and 255 is
        // the fallback when the setting is not found.
        if (value < 0) {
            value = Settings.System.getInt(getContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        try {
            // put throws JSONException on NaN or infinite values, which turns into onFail.
            callback.onSuccess(new JSONObject().put("value", value));
        } catch (JSONException e) {
            callback.onFail();
        }
    }

    /**
     * "keepScreenOn" sets or clears the window's keep-screen-on flag; a missing value fails.
     */
    private final void setKeepScreenOn(JSONObject param, ICallback callback) {
        if (!param.has("keepScreenOn")) {
            callback.onFail();
            return;
        }
        Window window = ((Activity) getContext()).getWindow();
        if (param.optBoolean("keepScreenOn")) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        callback.onSuccess(null);
    }

    private final void onUserCaptureScreen(JSONObject param, ICallback callback) {
        // The callback is stored until onDestroy and gets no answer now. Each later screenshot
        // answers it again.
        captureCallbacks.add(callback);
    }

    /**
     * Whether the newest image under uri has "screenshot" (any case) in its display name or path.
     */
    private boolean isScreenshot(Uri uri) {
        // Sorting by DATE_ADDED descending makes moveToFirst land on the newest image.
        Cursor cursor = getContext().getContentResolver().query(uri,
                new String[]{MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return false;
        }
        try {
            // Lowercasing with Locale.ROOT keeps the match independent of the device language. For
            // example, display name "Screenshot_01.png" matches, and so does any path containing
            // "screenshots".
            return cursor.moveToFirst() && (cursor.getString(0) + "/" + cursor.getString(1))
                    .toLowerCase(Locale.ROOT).contains("screenshot");
        } finally {
            cursor.close();
        }
    }

    public static final class Companion {

        public Companion() {
        }

    }
}
