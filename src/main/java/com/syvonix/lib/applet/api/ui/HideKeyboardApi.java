/*
 * Handles the hideKeyboard event by hiding the soft keyboard of the host activity and reporting
 * success. invoke checks that its three arguments are not null, matches the event name and calls
 * hideKeyboard; any other name gets no callback.
 */
package com.syvonix.lib.applet.api.ui;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.utils.SoftInputUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class HideKeyboardApi extends BaseApi {

    /**
     * Kept in addition to the base class copy so it can be handed to SoftInputUtils, which takes
     * the activity itself.
     */
    public final FinAppHomeActivity activity;

    static {
        new Companion(null);
    }

    @Override
    public String[] apis() {
        return new String[]{"hideKeyboard"};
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
        if (((event.hashCode() == 1065964361) && event.equals("hideKeyboard"))) {
            hideKeyboard(callback);
        }
    }

    private final void hideKeyboard(ICallback callback) {
        SoftInputUtils.hideKeyboard(this.activity);
        // Success is reported right after the call with a null result; this method has no failure
        // path.
        callback.onSuccess(null);
    }

    public HideKeyboardApi(FinAppHomeActivity activity) {
        super(activity);

        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }
        this.activity = activity;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
