package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.impl.NativeViewRegistry;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Factory behind FinAppClient.nativeViewManager$delegate. Each invoke builds a new
 * NativeViewRegistry and keeps no reference to it.
 */
public final class FinAppClient$nativeViewManager$2 extends Lambda<NativeViewRegistry> implements Function0<NativeViewRegistry> {

    public static final FinAppClient$nativeViewManager$2 INSTANCE;

    public FinAppClient$nativeViewManager$2() {
        super(0);
    }

    @Override
    public final NativeViewRegistry invoke() {
        return new NativeViewRegistry();
    }

    static {
        FinAppClient$nativeViewManager$2 instance = new FinAppClient$nativeViewManager$2();
        INSTANCE = instance;
    }
}
