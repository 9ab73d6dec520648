/*
 * Serves the applet "authorize" call by mapping a scope name to Android runtime permissions and
 * requesting them from the hosting activity through PermissionKt.checkPermissions. The grant
 * callback reports success with a null result. Unknown scopes, refusals and requests the config
 * disables all call onFail, and events other than "authorize" get no answer.
 */
package com.syvonix.lib.applet.api.openapi;

import android.Manifest;
import android.app.Activity;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.modules.permission.PermissionKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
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
            // checkParameterIsNotNull throws for a null value and names the parameter in the
            // message, so a null activity stops construction here.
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

            // The hash test only narrows the match, and equals decides it; any other event returns
            // without calling the callback.
            if (event.hashCode() == 1475610601 && event.equals("authorize")) {
                authorize(param, callback);
            }
    }

    /**
     * Asks for the Android permissions of "scope"; a missing or unknown scope fails.
     */
    private final void authorize(JSONObject param, final ICallback callback) {
        // optString gives "" for a missing scope, which reaches the default branch and returns
        // null, so a missing scope fails the same way as an unknown one.
        String[] permissions = permissionsOf(param.optString("scope"));
        if (permissions == null) {
            callback.onFail();
            return;
        }
        // A refusal and a request the config disables both fail.
        Function0<Unit> fail = new Function0<Unit>() {
            @Override
            public Unit invoke() {
                callback.onFail();
                return null;
            }
        };
        // The cast relies on getContext() being the Activity handed to the constructor.
        PermissionKt.checkPermissions((Activity) getContext(), permissions,
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        callback.onSuccess(null);
                        return null;
                    }
                },
                null,
                new Function1<Activity, Unit>() {
                    @Override
                    public Unit invoke(Activity it) {
                        PermissionKt.onPermissionDenied(it);
                        return null;
                    }
                },
                fail, fail);
    }

    private static String[] permissionsOf(String scope) {
        switch (scope) {
            case "scope.userLocation":
                // The location scope asks for both fine and coarse location in one request.
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case "scope.camera":
                return new String[]{Manifest.permission.CAMERA};
            case "scope.writePhotosAlbum":
                return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            default:
                return null;
        }
    }

    @Override
    public String[] apis() {
        // Lists the single event name this class answers.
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
