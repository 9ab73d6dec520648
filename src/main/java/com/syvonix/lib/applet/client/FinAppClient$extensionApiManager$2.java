package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.impl.ExtensionApiManagerImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Factory behind FinAppClient.extensionApiManager$delegate. Each invoke builds a new
 * ExtensionApiManagerImpl and keeps no reference to it.
 */
public final class FinAppClient$extensionApiManager$2 extends Lambda<ExtensionApiManagerImpl> implements Function0<ExtensionApiManagerImpl> {

    public static final FinAppClient$extensionApiManager$2 INSTANCE;

    public FinAppClient$extensionApiManager$2() {
        super(0);
    }

    @Override
    public final ExtensionApiManagerImpl invoke() {
        return new ExtensionApiManagerImpl();
    }

    static {
        FinAppClient$extensionApiManager$2 instance = new FinAppClient$extensionApiManager$2();
        INSTANCE = instance;
    }
}
