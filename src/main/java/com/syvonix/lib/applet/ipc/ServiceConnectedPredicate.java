/*
 * Shared takeUntil condition for runWhenServiceConnected: it ignores the tick and ends polling as
 * soon as the volatile connection flag reads true.
 */
package com.syvonix.lib.applet.ipc;

import io.reactivex.functions.Predicate;

final class ServiceConnectedPredicate implements Predicate<Long> {
    public static final ServiceConnectedPredicate INSTANCE = new ServiceConnectedPredicate();

    ServiceConnectedPredicate() {
    }

    public final boolean test(Long index) {
        return FinAppAidlRouter.serviceConnected;
    }
}
