/*
 * Sends one batch request and routes its outcome. The call is subscribed on the IO scheduler and
 * observed on the Android main thread; on completion the shared ReportCleanupAction runs, and on
 * error ReportRequestErrorHandler picks between one retry and cleanup. Each doInvoke call makes a
 * new subscription, which is how that handler retries. When the request is skipped, the rows and
 * the last report time are left as they are, so the same events can be picked up by a later check.
 */
package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.network.ApiClientHolder;
import com.syvonix.lib.applet.network.RequestUtilsKt;
import com.syvonix.lib.applet.network.api.ReportApiProvider;
import com.syvonix.lib.applet.rest.model.PrivateReportReq;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class ReportRequestAction extends Lambda implements Function0 {
    public final PrivateReportReq req;
    public final ReportCleanupAction cleanup;
    public final Ref.IntRef retryCount;

    public final void doInvoke() {
        Completable observable = ReportApiProvider.getApi().reportPrivate(this.req);
        // Rebuilt from the current base URL on each call, and used only for the tracking check and
        // for failure reporting.
        String url = ApiClientHolder.INSTANCE.getBaseUrl() + "runtime/data-report/apm/private";
        // With tracking off and a non-config URL, no request is made and only the reporting flag is
        // released.
        if (!RequestUtilsKt.isTrackingEnabled() && !RequestUtilsKt.isConfigInfoPath(url)) {
            observable = null;
        }
        if (observable != null) {
            // Callbacks run on the main thread, so cleanup, including the database delete, happens
            // there.
            Completable observed = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            Action onComplete = new Action() {
                @Override
                public final void run() {
                    FinAppTrace.d("PrivateReporter", "report success");
                    ReportRequestAction.this.cleanup.doInvoke();
                }
            };
            ReportRequestErrorHandler onError = new ReportRequestErrorHandler<>(url, this);
            observed.subscribe(onComplete, onError);
        } else {
            PrivateReporter.updateReporting(this.cleanup.reporter, false);
        }
    }


    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public ReportRequestAction(PrivateReportReq req, ReportCleanupAction cleanup, Ref.IntRef retryCount) {
        super(0);
        this.req = req;
        this.cleanup = cleanup;
        this.retryCount = retryCount;
    }

}
