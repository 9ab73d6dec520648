/*
 * Stateless first hop of notifyDownloadSuccess: runWhenProcessReady hands it the registered
 * process, and it forwards that process to onDownloadAppletSuccess, which waits for the service
 * connection; invoke casts its argument to FinAppProcess.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class DownloadSucceededConsumer extends Lambda implements Function1 {
    public static final DownloadSucceededConsumer INSTANCE = new DownloadSucceededConsumer();

    DownloadSucceededConsumer() {
        super(1);
    }

    public final void acceptDownloadSuccess(FinAppProcess finAppProcess) {
        FinAppAidlRouter.instance.onDownloadAppletSuccess(finAppProcess);
    }

    public final Object invoke(Object obj) {
        acceptDownloadSuccess((FinAppProcess) obj);
        return Unit.INSTANCE;
    }
}
