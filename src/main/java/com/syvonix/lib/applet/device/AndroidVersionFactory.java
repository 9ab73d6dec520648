/*
 * Supplies the lazy initializer for Singletons.getAndroidSystemVersion, producing a label such as
 * "Android 13" from the device's release string; the lazy holder calls it once per process.
 */
package com.syvonix.lib.applet.device;

import android.os.Build;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class AndroidVersionFactory extends Lambda<String> implements Function0<String> {
    public static final AndroidVersionFactory INSTANCE = new AndroidVersionFactory();

    public AndroidVersionFactory() {
        super(0);
    }

    @Override
    public final String invoke() {
        StringBuilder sb = new StringBuilder();
        sb.append("Android ");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }
}
