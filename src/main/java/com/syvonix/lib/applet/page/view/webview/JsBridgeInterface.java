/*
 * Exposes four methods that page JavaScript can call, and forwards each call with its three
 * strings unchanged to the matching IBridge method. Every method first logs the call, then posts
 * the forwarding to the main Looper, so bridge methods always run on the UI thread in the order
 * the calls were posted. The JavaScript caller returns before the bridge runs, so no result can be
 * handed back from here.
 */
package com.syvonix.lib.applet.page.view.webview;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.IBridge;

public class JsBridgeInterface {

    /**
     * Bound to the main Looper; every forwarded call is queued through this handler rather than
     * run on the calling thread.
     */
    public Handler mainHandler;
    /**
     * Read when each queued task runs, not when the JavaScript call arrives, so a bridge nulled in
     * between silently drops calls still in the queue.
     */
    public IBridge bridge;

    public JsBridgeInterface(IBridge bridge) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.bridge = bridge;
    }

    @JavascriptInterface
    public void invokeHandler(final String event, final String params, final String callbackId) {
        FinAppTrace.d("JSInterface", String.format("invokeHandler is called! event=%s, params=%s, callbackId=%s", event, params, callbackId));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bridge != null) {
                    bridge.invoke(event, params, callbackId);
                }
            }
        });
    }

    @JavascriptInterface
    public void publishHandler(final String event, final String params, final String viewIds) {
        FinAppTrace.d("JSInterface", String.format("publishHandler is called! event=%s, params=%s, viewIds=%s", event, params, viewIds));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bridge != null) {
                    bridge.publish(event, params, viewIds);
                }
            }
        });
    }

    @JavascriptInterface
    public void webInvokeHandler(final String event, final String params, final String callbackId) {
        FinAppTrace.d("JSInterface", String.format("webInvokeHandler is called! event=%s, params=%s, callbackId=%s", event, params, callbackId));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bridge != null) {
                    bridge.webInvoke(event, params, callbackId);
                }
            }
        });
    }

    @JavascriptInterface
    public void webPublishHandler(final String event, final String params, final String viewIds) {
        FinAppTrace.d("JSInterface", String.format("webPublishHandler is called! event=%s, params=%s, viewIds=%s", event, params, viewIds));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (bridge != null) {
                    bridge.webPublish(event, params, viewIds);
                }
            }
        });
    }

}
