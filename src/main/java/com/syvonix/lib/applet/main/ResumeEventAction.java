/*
 * Function taking a FinAppAidlServer, passed from the foreground listener in AppDataSource; it
 * reports the stored appId as resumed and then as started, in that order.
 */
package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.ipc.FinAppAidlServer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ResumeEventAction extends Lambda implements Function1 {
    public final String appId;

    public final void sendAppResume(FinAppAidlServer server) {
        server.onAppResumed(appId);
        server.onAppStarted(appId);
    }

    public ResumeEventAction(String str) {
        super(1);
        this.appId = str;
    }

    @Override
    public Object invoke(Object server) {
        sendAppResume((FinAppAidlServer) server);
        return Unit.INSTANCE;
    }
}
