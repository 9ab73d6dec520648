/*
 * Second hop of notifyDownloadSuccess, run by runWhenServiceConnected once the connection is up:
 * it sends the process to the service's notifyProcessStopped, or does nothing when the service
 * proxy is null.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DownloadSucceededRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final void doInvoke() {
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.notifyProcessStopped(process);
        }
    }

    public DownloadSucceededRunnable(FinAppProcess finAppProcess) {
        super(0);
        this.process = finAppProcess;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
