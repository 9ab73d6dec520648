/*
 * Completion action of launchApplet's first wait. The interval also completes after 100 ticks
 * without a process, so run repeats the pool lookup and calls splashToHome only when a process now
 * exists; otherwise the launch request is dropped.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppInfo;

import io.reactivex.functions.Action;

final class SplashStartRunnable implements Action {
    private final String appId;

    private final FinAppInfo info;

    private final boolean flag;

    public SplashStartRunnable(String appId, FinAppInfo finAppInfo, boolean flag) {
        this.appId = appId;
        this.info = finAppInfo;
        this.flag = flag;
    }

    public final void run() {
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(appId);
        if (finAppProcess != null) {
            FinAppAidlRouter.instance.splashToHome(finAppProcess, info, flag);
        }
    }
}
