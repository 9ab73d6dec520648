/*
 * First hop of showAlert: it holds the dialog title and message until runWhenProcessReady finds
 * the app's process, then passes all three to onGetAppletInfoFailure, which waits for the service
 * connection.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class GetInfoFailedConsumer extends Lambda implements Function1 {
    private final String title;

    private final String message;

    public final void acceptGetInfoFailure(FinAppProcess finAppProcess) {
        FinAppAidlRouter.instance.onGetAppletInfoFailure(finAppProcess, title, message);
    }

    public final Object invoke(Object obj) {
        acceptGetInfoFailure((FinAppProcess) obj);
        return Unit.INSTANCE;
    }

    public GetInfoFailedConsumer(String title, String message) {
        super(1);
        this.title = title;
        this.message = message;
    }
}
