/*
 * Completion callback for single-event sends; it only logs, since no stored rows exist to remove.
 */
package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Action;

public final class SingleReportSuccessAction implements Action {

    @Override
    public final void run() {
        FinAppTrace.d("PrivateReporter", "singleReport success");
    }
}
