/*
 * Once runWhenProcessReady supplies the registered process, invoke casts it and passes it, with
 * the stored values, to onGetAppletInfoSuccess, which defers the service call until the connection
 * is up.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * First hop of notifyAppletInfo. It keeps the info string and hasNewVersion until the process
 * registers.
 */
final class GetInfoSucceededConsumer extends Lambda implements Function1 {
    private final String appInfo;

    private final boolean hasNewVersion;

    public final void acceptGetInfoSuccess(FinAppProcess finAppProcess) {
        FinAppAidlRouter.instance.onGetAppletInfoSuccess(finAppProcess, appInfo, hasNewVersion);
    }

    /**
     * The cast expects a FinAppProcess; any other argument type throws ClassCastException.
     */
    public final Object invoke(Object obj) {
        acceptGetInfoSuccess((FinAppProcess) obj);
        return Unit.INSTANCE;
    }

    public GetInfoSucceededConsumer(String appInfo, boolean hasNewVersion) {
        super(1);
        this.appInfo = appInfo;
        this.hasNewVersion = hasNewVersion;
    }
}
