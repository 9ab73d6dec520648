/*
 * Handles the "setEnableDebug" call by switching WebView remote debugging on or off. The flag is
 * read from the parameters on the calling thread, and the switch itself is posted to the UI thread
 * through the context. The callback then succeeds without waiting for the switch to run.
 */
package com.syvonix.lib.applet.api.debug;

import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;

import com.tencent.smtt.sdk.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.jetbrains.anko.AsyncKt;

import org.json.JSONObject;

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
        // A missing "enableDebug" reads as false, so a call without it turns debugging off.
        final boolean enableDebug = param.optBoolean("enableDebug");
        AsyncKt.runOnUiThread(getContext(), new Function1<Context, Unit>() {
            @Override
            public Unit invoke(Context context) {
                WebView.setWebContentsDebuggingEnabled(enableDebug);
                return null;
            }
        });
        // Success is reported right after handing the block over, not after it has run.
        callback.onSuccess(null);
    }
}
