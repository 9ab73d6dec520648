/*
 * Run by runWhenServiceConnected after the connection flag is set, it forwards the process, the
 * info string and hasNewVersion to the service's notifyAppState.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Second hop of notifyAppletInfo.
 */
final class GetInfoSucceededRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final String appInfo;

    private final boolean hasNewVersion;

    private final void doInvoke() {
        // A single read of the volatile field keeps the null check and the call on one reference;
        // with no proxy, the update is dropped.
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.notifyAppState(process, appInfo, hasNewVersion);
        }
    }

    public GetInfoSucceededRunnable(FinAppProcess finAppProcess, String appInfo, boolean hasNewVersion) {
        super(0);
        this.process = finAppProcess;
        this.appInfo = appInfo;
        this.hasNewVersion = hasNewVersion;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
