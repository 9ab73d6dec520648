/*
 * takeUntil condition for launchApplet's second wait: it is true only when a process is registered
 * for the app id and reports isSplashActivity, ending the 50-tick poll early.
 */
package com.syvonix.lib.applet.ipc;

import io.reactivex.functions.Predicate;

final class SplashInSplashPredicate implements Predicate<Long> {
    private final String appId;

    public final boolean test(Long index) {
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(appId);
        return finAppProcess != null && finAppProcess.isSplashActivity();
    }

    public SplashInSplashPredicate(String appId) {
        this.appId = appId;
    }
}
