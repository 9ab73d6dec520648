/*
 * Deferred step of moveAppToFront, used by openApplet when the app's process is past its splash
 * activity: invoke serializes the app info to JSON with the router's shared Gson and sends it,
 * with the process, to the service's notifyAppInfo.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MoveAppToFrontRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final FinAppInfo info;

    private final void doInvoke() {
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.notifyAppInfo(process, FinAppAidlRouter.instance.getGson().toJson(info));
        }
    }

    public MoveAppToFrontRunnable(FinAppProcess finAppProcess, FinAppInfo finAppInfo) {
        super(0);
        this.process = finAppProcess;
        this.info = finAppInfo;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
