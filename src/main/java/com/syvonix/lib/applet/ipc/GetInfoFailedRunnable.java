/*
 * Second hop of showAlert, queued through runWhenServiceConnected: invoke asks the bound service
 * to showDialog for the process with the stored title and message.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GetInfoFailedRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final String title;

    private final String message;

    private final void doInvoke() {
        // The volatile field is read once, and the dialog request is skipped while it is null.
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.showDialog(process, title, message);
        }
    }

    public GetInfoFailedRunnable(FinAppProcess finAppProcess, String title, String message) {
        super(0);
        this.process = finAppProcess;
        this.title = title;
        this.message = message;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
