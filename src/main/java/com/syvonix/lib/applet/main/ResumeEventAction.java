package com.syvonix.lib.applet.main;

import com.syvonix.lib.applet.ipc.FinAppAidlServer;

import f.k.b.b_2;
import f.k.c.j;

/**
 * Sent to the AIDL server when the app returns to foreground. It calls onAppResume, then
 * onAppForeground, for the same appId.
 */
public final class ResumeEventAction extends j implements b_2 {
    public final String appId;

    public final void sendAppResume(FinAppAidlServer server) {
        server.onAppResume(appId);
        server.onAppForeground(appId);
    }

    public ResumeEventAction(String str) {
        super(1);
        this.appId = str;
    }

    @Override
    public Object invoke(Object server) {
        sendAppResume((FinAppAidlServer) server);
        return f.i.a;
    }
}
