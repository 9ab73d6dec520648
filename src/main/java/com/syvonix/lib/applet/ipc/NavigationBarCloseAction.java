package com.syvonix.lib.applet.ipc;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppClient;

import f.k.c.i;
import f.k.c.j;

/**
 * Deferred close-button handler. It captures appletId so the click reaches the applet handler once
 * invoked with a Context.
 */
public final class NavigationBarCloseAction extends j implements f.k.b.b_2 {
    public final String appletId;

    /**
     * A null Context ends the call by throwing, and no close is reported.
     */
    public final void handle(Context context) {
        if (context == null) {
            i.a("$receiver");
            throw null;
        }
        FinAppClient.INSTANCE.getAppletHandler().onNavigationBarCloseButtonClicked(appletId);
    }

    public NavigationBarCloseAction(String appletId) {
        super(1);
        this.appletId = appletId;
    }

    @Override
    public final Object invoke(Object obj) {
        handle((Context) obj);
        return f.i.a;
    }
}
