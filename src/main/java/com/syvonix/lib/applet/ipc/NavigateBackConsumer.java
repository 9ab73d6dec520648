/*
 * First hop of navigateBack: it holds the caller's param string until runWhenProcessReady yields
 * the process, then calls onNavigateBackApp, which receives the string as its appId argument.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NavigateBackConsumer extends Lambda implements Function1 {
    private final String extra;

    public final void acceptNavigateBack(FinAppProcess finAppProcess) {
        FinAppAidlRouter.instance.onNavigateBackApp(finAppProcess, extra);
    }

    public final Object invoke(Object obj) {
        acceptNavigateBack((FinAppProcess) obj);
        return Unit.INSTANCE;
    }

    public NavigateBackConsumer(String extra) {
        super(1);
        this.extra = extra;
    }
}
