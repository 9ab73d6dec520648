package com.syvonix.lib.applet.api;

import android.app.Activity;
import android.content.Intent;

import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.interfaces.ICallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the callback ApiContext gives each bridge event it runs on an API.
 */
public final class WebApiInvoker {

    private WebApiInvoker() {
    }

    /**
     * Answers one event to the bridge it came from, under its callback id: a web page (webInvoke)
     * through bridge.webCallback, the logic layer and the page layer through bridge.callback. The
     * answer is the API's JSON (or {}) with errMsg "event:ok", "event:fail" or "event:cancel"; an
     * errMsg the API gave without that prefix is kept after it, e.g. "getImageInfo:fail no file".
     */
    public static class BridgeCallback implements ICallback {
        private final Activity activity;
        private final String event;
        private final String callbackId;
        private final IBridge bridge;
        private final boolean web;

        public BridgeCallback(Activity activity, String event, String callbackId, IBridge bridge, boolean web) {
            this.activity = activity;
            this.event = event;
            this.callbackId = callbackId;
            this.bridge = bridge;
            this.web = web;
        }

        public IBridge getBridge() {
            return bridge;
        }

        @Override
        public void onSuccess(JSONObject data) {
            answer(data, "ok");
        }

        @Override
        public void onCancel(JSONObject data) {
            answer(data, "cancel");
        }

        @Override
        public void onCancel() {
            answer(null, "cancel");
        }

        @Override
        public void onFail(JSONObject data) {
            answer(data, "fail");
        }

        @Override
        public void onFail() {
            answer(null, "fail");
        }

        @Override
        public void startActivityForResult(Intent intent, int code) {
            activity.startActivityForResult(intent, code);
        }

        @Override
        public void startActivity(Intent intent) {
            activity.startActivity(intent);
        }

        private void answer(JSONObject data, String status) {
            JSONObject result = data == null ? new JSONObject() : data;
            String prefix = event + ":";
            String errMsg = result.optString("errMsg");
            try {
                if (!errMsg.startsWith(prefix)) {
                    result.put("errMsg", prefix + status + (errMsg.isEmpty() ? "" : " " + errMsg));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (web) {
                bridge.webCallback(callbackId, result.toString());
            } else {
                bridge.callback(callbackId, result.toString());
            }
        }
    }
}
