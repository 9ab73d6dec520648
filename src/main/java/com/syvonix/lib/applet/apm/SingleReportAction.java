package com.syvonix.lib.applet.apm;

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
 * Sends one oversized event directly. Nothing was stored for it, so success only logs, and there
 * is no cleanup or reporting flag to release.
 */
public final class SingleReportAction extends j implements f.k.b.a_2 {
    public final PrivateReportReq req;
    public final v retryCount;

    public final void invoke_2() {
        e.a.b_2 observable = ReportApiProvider.getApi().reportPrivate(this.req);
        String url = ApiClientHolder.INSTANCE.getBaseUrl() + "runtime/data-report/apm/private";
        // This is the same gate as the batch path: with tracking off and a non-config URL, the
        // request is not made.
        if (!RequestUtilsKt.isTrackingEnabled() && !RequestUtilsKt.isConfigInfoPath(url)) {
            observable = null;
        }
        if (observable != null) {
            t subscribeScheduler = e.a.g0.b_2.b();
            e.a.d0.b.b_2.a(subscribeScheduler, "scheduler is null");
            e.a.b_2 subscribed = p.a(new d_2(observable, subscribeScheduler));
            if (subscribed != null) {
                t observeScheduler = e.a.z.a.a_2.a();
                e.a.d0.b.b_2.a(observeScheduler, "scheduler is null");
                e.a.b_2 observed = p.a(new e.a.d0.e.a.c_2(subscribed, observeScheduler));
                if (observed != null) {
                    SingleReportSuccessAction onComplete = new SingleReportSuccessAction();
                    // Errors go to SingleReportErrorHandler, which invokes this same instance once
                    // more.
                    SingleReportErrorHandler onError = new SingleReportErrorHandler<>(url, this);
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

    public SingleReportAction(PrivateReportReq req, v retryCount) {
        super(0);
        this.req = req;
        this.retryCount = retryCount;
    }

}
