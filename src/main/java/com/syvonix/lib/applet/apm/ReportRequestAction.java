package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.network.ApiClientHolder;
import com.syvonix.lib.applet.network.RequestUtilsKt;
import com.syvonix.lib.applet.network.api.ReportApiProvider;
import com.syvonix.lib.applet.rest.model.PrivateReportReq;

import d.b.a.a.c.f.p;

import e.a.d0.d.i;
import e.a.d0.e.a.d_2;
import e.a.t;

import f.k.c.j;
import f.k.c.v;

/**
 * Sends one batch request and, on success, runs the cleanup that deletes the batch rows. The error
 * handler invokes the same instance again for its retry.
 */
public final class ReportRequestAction extends j implements f.k.b.a_2 {
    public final PrivateReportReq req;
    public final ReportCleanupAction cleanup;
    public final v retryCount;

    public final void invoke_2() {
        e.a.b_2 observable = ReportApiProvider.getApi().reportPrivate(this.req);
        String url = ApiClientHolder.INSTANCE.getBaseUrl() + "runtime/data-report/apm/private";
        // With tracking off and a non-config URL, no request is made and neither callback runs.
        if (!RequestUtilsKt.isTrackingEnabled() && !RequestUtilsKt.isConfigInfoPath(url)) {
            observable = null;
        }
        if (observable != null) {
            // The request is subscribed and its callbacks observed on the schedulers obtained
            // here.
            t subscribeScheduler = e.a.g0.b_2.b();
            e.a.d0.b.b_2.a(subscribeScheduler, "scheduler is null");
            e.a.b_2 subscribed = p.a(new d_2(observable, subscribeScheduler));
            if (subscribed != null) {
                t observeScheduler = e.a.z.a.a_2.a();
                e.a.d0.b.b_2.a(observeScheduler, "scheduler is null");
                e.a.b_2 observed = p.a(new e.a.d0.e.a.c_2(subscribed, observeScheduler));
                if (observed != null) {
                    e.a.c0.a_2 onComplete = new e.a.c0.a_2() {
                        @Override
                        public final void run() {
                            FinAppTrace.d("PrivateReporter", "report success");
                            ReportRequestAction.this.cleanup.invoke_2();
                        }
                    };
                    // Failures go to ReportRequestErrorHandler, which retries once and then runs
                    // the same cleanup.
                    ReportRequestErrorHandler onError = new ReportRequestErrorHandler<>(url, this);
                    e.a.d0.b.b_2.a(onError, "onError is null");
                    e.a.d0.b.b_2.a(onComplete, "onComplete is null");
                    observed.a(new i(onError, onComplete));
                }
            }
        }
    }


    @Override
    public Object invoke() {
        invoke_2();
        return f.i.a;
    }

    public ReportRequestAction(PrivateReportReq req, ReportCleanupAction cleanup, v retryCount) {
        super(0);
        this.req = req;
        this.cleanup = cleanup;
        this.retryCount = retryCount;
    }

}
