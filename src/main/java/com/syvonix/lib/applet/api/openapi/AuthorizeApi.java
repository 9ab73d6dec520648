package com.syvonix.lib.applet.api.openapi;

import android.app.Activity;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class AuthorizeApi extends BaseApi {
    static {
        new Companion(null);
    }

    public AuthorizeApi(Activity activity) {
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

            if (event.hashCode() == 1475610601 && event.equals("authorize")) {
                authorize(param, callback);
            }
    }

    private final void authorize(JSONObject param, ICallback callback) {
    }

    @Override
    public String[] apis() {
        return new String[]{
                "authorize"
        };
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
