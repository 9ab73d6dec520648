/*
 * Completion action of the alert polling. The interval also completes when its 100 ticks run out,
 * so run looks the process up again and calls the block only if one is now registered; otherwise
 * the notification is dropped.
 */
package com.syvonix.lib.applet.ipc;

import io.reactivex.functions.Action;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

final class AlertProcessRunnable implements Action {
    private final String appId;

    private final Function1<? super FinAppProcess, Unit> block;

    public AlertProcessRunnable(String appId, Function1<? super FinAppProcess, Unit> block) {
        this.appId = appId;
        this.block = block;
    }

    public final void run() {
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(appId);
        if (finAppProcess != null) {
            block.invoke(finAppProcess);
        }
    }
}
