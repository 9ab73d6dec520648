/*
 * Answers the "getSystemInfo" call with the device, screen and window description built by a
 * SystemInfoHandler, which is created once from the context. Events are matched by hash code and
 * then by equals, and any other event returns without calling the callback. When the handler
 * yields no object, the callback is cancelled rather than failed.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class SystemInfoApi extends BaseApi {
    public final SystemInfoHandler systemInfoHandler;

    public SystemInfoApi(Context context) {
        super(context);
        if (context == null) {
            Intrinsics.checkParameterIsNotNull(context, "context");
        }
        // Built once per API object. The handler keeps the context and fixes values such as brand,
        // density and status bar height at this point.
        this.systemInfoHandler = new SystemInfoHandler(context);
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
        // The event's hash code picks the case, and equals confirms the name before dispatch.
        switch (event.hashCode()) {
        case 344806259:
            if (event.equals("getSystemInfo")) {
                handleGetSystemInfo(callback);
                return;
            }
            return;
        default:
            return;
        }
    }

    private final void handleGetSystemInfo(ICallback callback) {
        JSONObject systemInfo = this.systemInfoHandler.getSystemInfo();
        if (systemInfo == null) {
            // The handler returns null only when assembling its JSON throws a JSONException.
            callback.onCancel();
        } else {
            callback.onSuccess(systemInfo);
        }
    }

    @Override
    public String[] apis() {
        return new String[]{"getSystemInfo"};
    }

    public static final class Companion {

        public Companion() {
        }

    }
}
