/*
 * Stateless step queued by initProcesses during router init: after the pool count is refreshed and
 * the service connects, invoke calls the service's notifyAllCallbacks, skipping the call when no
 * proxy is held.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SyncProcessesRunnable extends Lambda implements Function0 {
    public static final SyncProcessesRunnable INSTANCE = new SyncProcessesRunnable();

    SyncProcessesRunnable() {
        super(0);
    }

    private final void doInvoke() {
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.notifyAllCallbacks();
        }
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
