package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.api.impl.AppletApiManagerImpl;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Factory behind FinAppClient.appletApiManager$delegate. Each invoke builds a new
 * AppletApiManagerImpl and keeps no reference to it.
 */
public final class FinAppClient$appletApiManager$2 extends Lambda<AppletApiManagerImpl> implements Function0<AppletApiManagerImpl> {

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
