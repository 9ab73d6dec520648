package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.client.FinAppTrace;

/**
 * Only logs, because a directly sent event has no database row to delete.
 */
public final class SingleReportSuccessAction implements e.a.c0.a_2 {

    @Override
    public final void run() {
        FinAppTrace.d("PrivateReporter", "singleReport success");
    }
}
