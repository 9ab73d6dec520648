package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.impl.ExtensionWebApiManagerImpl;

import f.k.b.a_2;
import f.k.c.j;

/**
 * Factory behind FinAppClient.extensionWebApiManager$delegate. Each invoke builds a new
 * ExtensionWebApiManagerImpl and keeps no reference to it.
 */
public final class FinAppClient$extensionWebApiManager$2 extends j<ExtensionWebApiManagerImpl> implements a_2<ExtensionWebApiManagerImpl> {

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
