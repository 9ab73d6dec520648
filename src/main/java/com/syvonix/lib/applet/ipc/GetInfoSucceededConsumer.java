package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

/**
 * First hop of notifyAppletInfo. It keeps the info string and isTabBarApplet until the process
 * registers.
 */
final class GetInfoSucceededConsumer extends Lambda implements Function1 {
    private final String appInfo;

    private final boolean flag;

    public final void acceptGetInfoSuccess(FinAppProcess finAppProcess) {
        FinAppAidlRouter.instance.onGetAppletInfoSuccess(finAppProcess, appInfo, flag);
    }

    public final Object invoke(Object obj) {
        acceptGetInfoSuccess((FinAppProcess) obj);
        return Unit.INSTANCE;
    }

    public GetInfoSucceededConsumer(String appInfo, boolean flag) {
        super(1);
        this.appInfo = appInfo;
        this.flag = flag;
    }
}
