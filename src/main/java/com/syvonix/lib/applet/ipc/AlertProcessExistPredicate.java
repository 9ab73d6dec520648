/*
 * takeUntil condition for the alert polling: on each tick it looks up the app id in the process
 * pool and ends the poll once a process is registered.
 */
package com.syvonix.lib.applet.ipc;

import io.reactivex.functions.Predicate;

final class AlertProcessExistPredicate implements Predicate<Long> {
    private final String appId;

    public final boolean test(Long index) {
        return FinAppProcessPool.INSTANCE.getFinAppProcess(appId) != null;
    }

    public AlertProcessExistPredicate(String appId) {
        this.appId = appId;
    }
}
