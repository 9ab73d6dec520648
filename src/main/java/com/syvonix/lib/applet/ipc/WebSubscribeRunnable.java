/*
 * Deferred dispatchWebSubscribeCallback call. It has the same fields as ServiceSubscribeRunnable
 * but forwards them to the service's requestApi instead of invokeApi, once runWhenServiceConnected
 * sees the connection.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class WebSubscribeRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final String apiName;

    private final String params;

    /**
     * Receives dispatchWebSubscribeCallback's viewId, passed unchanged as requestApi's int
     * argument.
     */
    private final int requestId;

    private final ApiCallback.ApiCallbackStub callback;

    private final void doInvoke() {
        // One read of the volatile proxy; when it is null, the request and its callback stub are
        // dropped without notice.
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.requestApi(process, apiName, params, requestId, callback);
        }
    }

    public WebSubscribeRunnable(FinAppProcess finAppProcess, String apiName, String params, int requestId,
                                ApiCallback.ApiCallbackStub apiCallbackStub) {
        super(0);
        this.process = finAppProcess;
        this.apiName = apiName;
        this.params = params;
        this.requestId = requestId;
        this.callback = apiCallbackStub;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
