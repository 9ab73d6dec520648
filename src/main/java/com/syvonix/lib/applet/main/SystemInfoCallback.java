/*
 * Logs the value evaluateJavascript returns after MeasureManager writes the system info global;
 * the shared INSTANCE is passed as the callback.
 */
package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.client.FinAppTrace;

import com.tencent.smtt.sdk.ValueCallback;

public final class SystemInfoCallback<T> implements ValueCallback<String> {
    public static final SystemInfoCallback INSTANCE = new SystemInfoCallback();

    SystemInfoCallback() {
    }

    @Override
    public final void onReceiveValue(String str) {
        FinAppTrace.d("MeasureManager", "syncSystemInfo : " + str);
    }
}
