package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.ipc.FinAppAidlServer;

import f.k.b.b_2;
import f.k.c.j;

/**
 * Sent to the AIDL server when the app goes to background. It calls onAppPause, then
 * onAppBackground, for the same appId.
 */
public final class PauseEventAction extends j implements b_2 {
    public final String appId;

    public final void sendAppPause(FinAppAidlServer server) {
        server.onAppPause(appId);
        server.onAppBackground(appId);
    }

    public PauseEventAction(String str) {
        super(1);
        this.appId = str;
    }

    @Override
    public Object invoke(Object server) {
        sendAppPause((FinAppAidlServer) server);
        return f.i.a;
    }
}
