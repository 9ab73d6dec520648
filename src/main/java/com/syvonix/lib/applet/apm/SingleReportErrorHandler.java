/*
 * Handles a failed single-event send: it reports the failure for the URL, logs it, and on the
 * first failure refreshes the request with initData before sending again.
 */
package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.network.RequestUtilsKt;

import io.reactivex.functions.Consumer;

public final class SingleReportErrorHandler<T> implements Consumer<Throwable> {
    public final String url;
    public final SingleReportAction action;


    // Retries the request once
    @Override
    public final void accept(Throwable throwable) {
        RequestUtilsKt.reportFailure(this.url, throwable);
        FinAppTrace.e("PrivateReporter", "singleReport error : " + throwable.getLocalizedMessage());
        // The counter starts at 0 in reportSingle, so only the first error enters here; a later
        // failure is only logged and the event is lost.
        if (this.action.retryCount.element < 1) {
            this.action.req.initData();
            this.action.doInvoke();
            this.action.retryCount.element++;
        }
    }

    public SingleReportErrorHandler(String url, SingleReportAction action) {
        this.url = url;
        this.action = action;
    }


}
