/*
 * Function taking a FinAppAidlServer, passed from the background listener in AppDataSource; it
 * reports the stored appId as paused and then as destroyed, in that order.
 */
package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.ipc.FinAppAidlServer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PauseEventAction extends Lambda implements Function1 {
    public final String appId;

    public final void sendAppPause(FinAppAidlServer server) {
        server.onAppPaused(appId);
        server.onAppDestroyed(appId);
    }

    public PauseEventAction(String str) {
        super(1);
        this.appId = str;
    }

    @Override
    public Object invoke(Object server) {
        sendAppPause((FinAppAidlServer) server);
        return Unit.INSTANCE;
    }
}
