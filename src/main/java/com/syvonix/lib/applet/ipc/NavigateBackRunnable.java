/*
 * Second hop of navigateBack: once the service connection is up, invoke sends the process and the
 * stored string to the service's sendAppInfo. The string is navigateBack's param, carried through
 * under the name appId; nothing happens while the proxy is null.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NavigateBackRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final String appId;

    private final void doInvoke() {
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.sendAppInfo(process, appId);
        }
    }

    public NavigateBackRunnable(FinAppProcess finAppProcess, String appId) {
        super(0);
        this.process = finAppProcess;
        this.appId = appId;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
