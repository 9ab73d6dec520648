package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.impl.ExtensionWebApiManagerImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Factory behind FinAppClient.extensionWebApiManager$delegate. Each invoke builds a new
 * ExtensionWebApiManagerImpl and keeps no reference to it.
 */
public final class FinAppClient$extensionWebApiManager$2 extends Lambda<ExtensionWebApiManagerImpl> implements Function0<ExtensionWebApiManagerImpl> {

    public static final FinAppClient$extensionWebApiManager$2 INSTANCE;

    public FinAppClient$extensionWebApiManager$2() {
        super(0);
    }

    @Override
    public final ExtensionWebApiManagerImpl invoke() {
        return new ExtensionWebApiManagerImpl();
    }

    static {
        FinAppClient$extensionWebApiManager$2 instance = new FinAppClient$extensionWebApiManager$2();
        INSTANCE = instance;
    }
}
