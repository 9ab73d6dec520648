/*
 * Deferred closeApplet step, run once the service is connected: it passes the process to the bound
 * service's notifyProcessStarted and does nothing when no service proxy is held.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CloseAppletRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final void doInvoke() {
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.notifyProcessStarted(process);
        }
    }

    public CloseAppletRunnable(FinAppProcess finAppProcess) {
        super(0);
        this.process = finAppProcess;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
