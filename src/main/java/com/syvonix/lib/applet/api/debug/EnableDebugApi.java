package com.syvonix.lib.applet.api.debug;

import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import d.c.a.b.a0;

import f.k.b.b_2;

import g.b.a.g_2;

import org.json.JSONObject;

/**
 * Bridges the "setEnableDebug" event to WebView remote debugging for the whole process.
 */
public class EnableDebugApi extends BaseApi {

    public EnableDebugApi(Context context) {
        super(context);
    }

    @Override
    public String[] apis() {
        return new String[]{"setEnableDebug"};
    }

    @Override
    public void invoke(String event, final JSONObject param, ICallback callback) {
        // A missing or non-boolean "enableDebug" reads as false, which switches debugging off.
        final boolean enableDebug = param.optBoolean("enableDebug");
        g_2.a(getContext(), new b_2<Context, f.i>() {
            @Override
            public f.i invoke(Context context) {
                a0.setWebContentsDebuggingEnabled(enableDebug);
                return null;
            }
        });
        // Success is reported right after handing the block to g_2.a, not after it has run.
        callback.onSuccess(null);
    }
}
