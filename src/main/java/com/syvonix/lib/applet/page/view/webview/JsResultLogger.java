/*
 * Logs the string result of an evaluateJavascript call under the "Page" trace tag, and holds no
 * state, so the single INSTANCE serves every caller.
 */
package com.syvonix.lib.applet.page.view.webview;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.tencent.smtt.sdk.ValueCallback;

public final class JsResultLogger<T> implements ValueCallback<String> {
    public static final JsResultLogger INSTANCE = new JsResultLogger();

    public JsResultLogger() {
    }

    @Override
    public final void onReceiveValue(String value) {
        FinAppTrace.d("Page", "onReceiveValue : " + value);
    }
}
