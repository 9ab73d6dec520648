package com.syvonix.lib.applet.service;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.syvonix.lib.applet.api.ApiContext;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.model.Event;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;

import kotlin.io.FilesKt;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The applet's logic layer: a hidden web view running the framework pack's service page with the
 * applet's logic script (app-service.js) added. Its invoke calls go to the page host (routes and
 * page UI) or to the API registry and are answered through invokeCallbackHandler; its publish calls
 * go to the pages; page events and host events reach it through sendEvent (subscribeHandler).
 */
public class AppService implements IBridge {
    private static final String TAG = "AppService";

    private final FinWebView webView;
    private final ApiContext apiContext;
    private final OnEventListener listener;
    private boolean launchCalled;

    public AppService(Context context, ApiContext apiContext, OnEventListener listener) {
        this.apiContext = apiContext;
        this.listener = listener;
        webView = new FinWebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setJsHandler(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                AppService.this.listener.onServiceReady();
            }
        });
    }

    /**
     * Loads frameworkDir/service.html with appSourcePath/app-service.js added after it. Relative
     * links in the service page resolve in the framework dir.
     */
    public void load(File frameworkDir, String appSourcePath) {
        listener.onServiceLoading();
        String html = FilesKt.readText(new File(frameworkDir, "service.html"), Charsets.UTF_8)
                + "<script src=\"" + Uri.fromFile(new File(appSourcePath, "app-service.js")) + "\"></script>";
        webView.loadDataWithBaseURL(Uri.fromFile(frameworkDir) + File.separator, html, "text/html", "UTF-8", null);
    }

    public void sendEvent(String event, String params, int viewId) {
        sendEvent(event, params, viewId, null);
    }

    /**
     * The callback receives what the logic layer's subscribeHandler returns. The first route sent
     * is the app launch.
     */
    public void sendEvent(String event, String params, int viewId, ValueCallback<String> callback) {
        FinAppTrace.d(TAG, String.format("subscribeHandler('%s',%s,%s)", event, params, viewId));
        evaluateJavascript(String.format("javascript:FinChatJSBridge.subscribeHandler('%s',%s,%s)",
                event, TextUtils.isEmpty(params) ? "{}" : params, viewId), callback);
        if ("onAppRoute".equals(event) && !launchCalled) {
            launchCalled = true;
            listener.onLaunchCalled();
        }
    }

    public void evaluateJavascript(String js, ValueCallback<String> callback) {
        webView.evaluateJavascript(js, callback);
    }

    public void destroy() {
        webView.destroy();
    }

    // ======================== Calls from the logic layer ======================== //

    @Override
    public void invoke(String event, String params, String callbackId) {
        FinAppTrace.d(TAG, String.format("invoke(), event=%s, params=%s, callbackId=%s", event, params, callbackId));
        if ("applyUpdate".equals(event)) {
            listener.onApplyUpdate();
            callback(callbackId, result(event));
        } else if (listener.onPageEvent(event, params)) {
            callback(callbackId, result(event));
        } else {
            apiContext.invoke(new Event(event, params, callbackId), this);
        }
    }

    @Override
    public void publish(String event, String params, String viewIds) {
        listener.notifyPageSubscribeHandler(event, params, toViewIds(viewIds));
    }

    @Override
    public void webInvoke(String event, String params, String callbackId) {
        invoke(event, params, callbackId);
    }

    @Override
    public void webPublish(String event, String params, String viewIds) {
        listener.notifyWebSubscribeHandler(event, params, toViewIds(viewIds));
    }

    @Override
    public void callback(String callbackId, String result) {
        evaluateJavascript(String.format("javascript:FinChatJSBridge.invokeCallbackHandler(%s,%s)", callbackId, result), null);
    }

    @Override
    public void webCallback(String callbackId, String result) {
        callback(callbackId, result);
    }

    private static String result(String event) {
        try {
            return new JSONObject().put("errMsg", event + ":ok").toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    /**
     * viewIds is a JSON array of web view ids, e.g. "[3,5]"; anything else gives no ids.
     */
    private static int[] toViewIds(String viewIds) {
        try {
            JSONArray array = new JSONArray(viewIds);
            int[] ids = new int[array.length()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = array.getInt(i);
            }
            return ids;
        } catch (Exception e) {
            return new int[0];
        }
    }
}
