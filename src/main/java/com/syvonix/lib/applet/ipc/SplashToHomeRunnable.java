/*
 * Deferred body of splashToHome, run after runWhenServiceConnected sees the connection: it
 * serializes the app info with the router's shared Gson and passes the JSON, the process and the
 * flag to the service's setAppFlag.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppInfo;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SplashToHomeRunnable extends Lambda implements Function0 {
    private final FinAppProcess process;

    private final FinAppInfo info;

    /**
     * Carries launchApplet's isEntryPath value through splashToHome unchanged.
     */
    private final boolean flag;

    private final void doInvoke() {
        FinAppAIDLService aidl = FinAppAidlRouter.aidlService;
        if (null != aidl) {
            aidl.setAppFlag(process, FinAppAidlRouter.instance.getGson().toJson(info), flag);
        }
    }

    public SplashToHomeRunnable(FinAppProcess finAppProcess, FinAppInfo finAppInfo, boolean flag) {
        super(0);
        this.process = finAppProcess;
        this.info = finAppInfo;
        this.flag = flag;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
