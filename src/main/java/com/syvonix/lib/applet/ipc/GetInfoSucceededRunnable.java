package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Second hop of notifyAppletInfo. Here appId holds the appInfo string and flag holds
 * isTabBarApplet.
 */
final class GetInfoSucceededRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final String appId;

    private final boolean flag;

    private final void doInvoke() {
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.notifyAppState(process, appId, flag);
        }
    }

    public GetInfoSucceededRunnable(FinAppProcess finAppProcess, String appInfo, boolean flag) {
        super(0);
        this.process = finAppProcess;
        this.appId = appInfo;
        this.flag = flag;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
