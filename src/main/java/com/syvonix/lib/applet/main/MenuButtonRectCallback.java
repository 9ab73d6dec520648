/*
 * Logs the value evaluateJavascript returns after MeasureManager writes the menu button rect
 * global; the shared INSTANCE is passed as the callback.
 */
package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.client.FinAppTrace;

import com.tencent.smtt.sdk.ValueCallback;

public final class MenuButtonRectCallback<T> implements ValueCallback<String> {
    public static final MenuButtonRectCallback INSTANCE = new MenuButtonRectCallback();

    MenuButtonRectCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
        FinAppTrace.d("MeasureManager", "syncMenuButtonBoundingClientRect : " + str);
    }
}
