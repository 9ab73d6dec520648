/*
 * takeUntil condition for launchApplet's first wait: on each tick it ends the 100-tick poll once
 * the process pool holds a process for the app id.
 */
package com.syvonix.lib.applet.ipc;

import io.reactivex.functions.Predicate;

final class SplashProcessExistPredicate implements Predicate<Long> {
    private final String appId;

    public final boolean test(Long index) {
        return FinAppProcessPool.INSTANCE.getFinAppProcess(appId) != null;
    }

    public SplashProcessExistPredicate(String appId) {
        this.appId = appId;
    }
}
