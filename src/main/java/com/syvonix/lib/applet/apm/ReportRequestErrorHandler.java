/*
 * Handles a failed batch send for ReportRequestAction, reporting the failure for the URL and
 * logging it. It shares the action's retry counter and cleanup, so a second failure still deletes
 * the batch rows and clears the reporting flag, and those events are not sent again.
 */
package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.network.RequestUtilsKt;

import io.reactivex.functions.Consumer;

public final class ReportRequestErrorHandler<T> implements Consumer<Throwable> {
    public final String url;
    public final ReportRequestAction action;


    // Retries the request once, then gives up and clears the reported events
    @Override
    public final void accept(Throwable throwable) {
        RequestUtilsKt.reportFailure(this.url, throwable);
        FinAppTrace.e("PrivateReporter", "report error : " + throwable.getLocalizedMessage());
        // initData refreshes the request before it is resent; the counter then rises to 1, so the
        // next error takes the cleanup branch.
        if (this.action.retryCount.element < 1) {
            this.action.req.initData();
            this.action.doInvoke();
            this.action.retryCount.element++;
        } else {
            this.action.cleanup.doInvoke();
        }
    }

    public ReportRequestErrorHandler(String url, ReportRequestAction action) {
        this.url = url;
        this.action = action;
    }


}
