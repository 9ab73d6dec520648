package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.impl.AppletApiManagerImpl;

import f.k.c.j;

/**
 * Factory behind FinAppClient.appletApiManager$delegate. Each invoke builds a new
 * AppletApiManagerImpl and keeps no reference to it.
 */
public final class FinAppClient$appletApiManager$2 extends j<AppletApiManagerImpl> implements f.k.b.a_2<AppletApiManagerImpl> {

    public static final FinAppClient$appletApiManager$2 INSTANCE;

    public FinAppClient$appletApiManager$2() {
        super(0);
    }

    @Override
    public final AppletApiManagerImpl invoke() {
        return new AppletApiManagerImpl();
    }

    static {
        FinAppClient$appletApiManager$2 instance = new FinAppClient$appletApiManager$2();
        INSTANCE = instance;
    }
}
