package com.syvonix.lib.applet.page.view.webview;

import android.content.Context;
import android.util.AttributeSet;

import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.main.AppDataSource;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * The TBS WebView every applet web view builds on: JavaScript, DOM storage and file access on, the
 * host's custom user agent appended, the bridge to native code added for page scripts, and scroll
 * changes passed to one listener.
 */
public class FinWebView extends WebView {

    /**
     * The name page scripts reach the bridge by, e.g.
     * window.FinChatJSInterface.webInvokeHandler(event, params, callbackId); answers come back
     * through the page's own FinChatJSBridge object.
     */
    public static final String JS_INTERFACE_NAME = "FinChatJSInterface";

    private OnScrollListener onScrollListener;

    public FinWebView(Context context) {
        super(context);
        initSettings(context);
    }

    public FinWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettings(context);
    }

    private void initSettings(Context context) {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        String userAgent = AppDataSource.INSTANCE.getWebViewUserAgent(context);
        if (!userAgent.isEmpty()) {
            settings.setUserAgentString(settings.getUserAgentString() + " " + userAgent);
        }
    }

    /**
     * Log tag of this web view; each subclass names itself.
     */
    public String tag() {
        return "FinWebView";
    }

    /**
     * Page scripts' invoke/publish/webInvoke/webPublish calls reach bridge on the main thread.
     */
    public void setJsHandler(IBridge bridge) {
        addJavascriptInterface(new JsBridgeInterface(bridge), JS_INTERFACE_NAME);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollListener != null) {
            onScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * Runs a script such as "javascript:FinChatJSBridge.subscribeHandler(...)" in the page; the
     * result is only logged.
     */
    public void loadJavaScript(String js) {
        evaluateJavascript(js, JsResultLogger.INSTANCE);
    }

    public interface OnScrollListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
