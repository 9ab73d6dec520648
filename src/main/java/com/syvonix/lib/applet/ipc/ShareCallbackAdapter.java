/*
 * Bridges the applet handler's share result to a client's ApiCallback: cancel passes straight
 * through, while failure and success are forwarded with exceptions printed instead of thrown.
 * Success data is sent as its JSON text, or null when absent.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.sdk.api.IAppletHandler;

import org.json.JSONObject;

/**
 * 分享回调适配器，适配客户端的分享回调
 */
public final class ShareCallbackAdapter implements IAppletHandler.IAppletCallback {
    public final ApiCallback callback;

    public ShareCallbackAdapter(ApiCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        callback.onCancel();
    }

    @Override
    public void onFailure() {
        try {
            callback.onFailure();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(JSONObject data) {
        try {
            callback.onSuccess(data != null ? data.toString() : null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
