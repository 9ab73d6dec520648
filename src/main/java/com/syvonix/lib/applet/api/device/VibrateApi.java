/*
 * Vibrates the device for the "vibrateShort" and "vibrateLong" calls, for 15 ms and 400 ms, then
 * reports success. Events are matched by hash code and then by equals, and any other event returns
 * without answering the callback. The constructor applies the Kotlin null check to the activity
 * only after the base constructor has received it.
 */
package com.syvonix.lib.applet.api.device;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class VibrateApi extends BaseApi {
    private static final String API_TYPE_SHORT = "vibrateShort";
    private static final String API_TYPE_LONG = "vibrateLong";

    public VibrateApi(Activity activity) {
        super(activity);
        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "mActivity");
        }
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
        // The event's hash code picks the case, and equals confirms the name, so a hash collision
        // with another string does nothing.
        switch (event.hashCode()) {
        case -1360764789:
            if (event.equals(API_TYPE_LONG)) {
                vibrateLong(param, callback);
                return;
            }
            return;
        case 772222029:
            if (event.equals(API_TYPE_SHORT)) {
                vibrateShort(param, callback);
                return;
            }
            return;
        default:
            // Unknown events leave the callback unanswered.
            return;
        }
    }

    @Override
    public String[] apis() {
        return new String[]{API_TYPE_SHORT, API_TYPE_LONG};
    }

    private final void vibrateShort(JSONObject param, ICallback callback) {
        vibrate(15L, callback);
    }

    private final void vibrateLong(JSONObject param, ICallback callback) {
        vibrate(400L, callback);
    }

    /**
     * Uses the single-duration vibrate call, which needs the VIBRATE permission. Success is
     * reported as soon as the request is handed to the system, not when the vibration ends.
     */
    private final void vibrate(long milliseconds, ICallback callback) {
        ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(milliseconds);
        callback.onSuccess(null);
    }

    public static final class Companion {

        public Companion() {
        }

    }
}
