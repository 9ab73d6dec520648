/*
 * Stateless first hop of notifyDownloadFailure: runWhenProcessReady hands it the registered
 * process, and it forwards that process to onDownloadAppletFailure, which waits for the service
 * connection; invoke casts its argument to FinAppProcess.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DownloadFailedConsumer extends Lambda implements Function1 {
    public static final DownloadFailedConsumer INSTANCE = new DownloadFailedConsumer();

    DownloadFailedConsumer() {
        super(1);
    }

    public final void acceptDownloadFailure(FinAppProcess finAppProcess) {
        FinAppAidlRouter.instance.onDownloadAppletFailure(finAppProcess);
    }

    public final Object invoke(Object obj) {
        acceptDownloadFailure((FinAppProcess) obj);
        return Unit.INSTANCE;
    }
}
