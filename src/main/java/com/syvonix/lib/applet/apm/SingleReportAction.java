/*
 * Sends one oversized single-event request to the same endpoint as the batch path, without
 * touching the database or the reporting flag. The call runs on the IO scheduler and is observed
 * on the main thread; success only logs through SingleReportSuccessAction, and
 * SingleReportErrorHandler may call doInvoke once more. When tracking is off and the URL is not a
 * config-info path, the event is dropped: it was never stored, so no later batch carries it.
 */
package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.network.ApiClientHolder;
import com.syvonix.lib.applet.network.RequestUtilsKt;
import com.syvonix.lib.applet.network.api.ReportApiProvider;
import com.syvonix.lib.applet.rest.model.PrivateReportReq;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;

public final class SingleReportAction extends Lambda implements Function0 {
    public final PrivateReportReq req;
    public final Ref.IntRef retryCount;

    public final void doInvoke() {
        Completable observable = ReportApiProvider.getApi().reportPrivate(this.req);
        String url = ApiClientHolder.INSTANCE.getBaseUrl() + "runtime/data-report/apm/private";
        if (!RequestUtilsKt.isTrackingEnabled() && !RequestUtilsKt.isConfigInfoPath(url)) {
            observable = null;
        }
        if (observable != null) {
            Completable observed = observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            SingleReportSuccessAction onComplete = new SingleReportSuccessAction();
            SingleReportErrorHandler onError = new SingleReportErrorHandler<>(url, this);
            observed.subscribe(onComplete, onError);
        }
    }


    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public SingleReportAction(PrivateReportReq req, Ref.IntRef retryCount) {
        super(0);
        this.req = req;
        this.retryCount = retryCount;
    }

}
