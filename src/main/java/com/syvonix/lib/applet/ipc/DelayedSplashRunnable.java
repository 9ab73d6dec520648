/*
 * Completion action for launchApplet's wait for an existing process to reach its splash activity.
 * run checks only that a process is still registered for the app id, then calls splashToHome with
 * the stored info and flag.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppInfo;

import io.reactivex.functions.Action;

final class DelayedSplashRunnable implements Action {
    private final String appId;

    private final FinAppInfo info;

    private final boolean flag;

    public DelayedSplashRunnable(String appId, FinAppInfo finAppInfo, boolean flag) {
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
