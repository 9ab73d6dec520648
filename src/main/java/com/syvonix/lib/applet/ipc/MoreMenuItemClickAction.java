package com.syvonix.lib.applet.ipc;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppClient;

import f.k.c.i;
import f.k.c.j;

/**
 * Deferred more-menu click handler. It carries appletId and the item index unchanged to the applet
 * handler.
 */
public final class MoreMenuItemClickAction extends j implements f.k.b.b_2 {
    public final String appletId;
    public final int index;

    /**
     * A null Context ends the call by throwing, and no click is reported.
     */
    public final void handle(Context context) {
        if (context == null) {
            i.a("$receiver");
            throw null;
        }
        FinAppClient.INSTANCE.getAppletHandler().onRegisteredMoreMenuItemClicked(appletId, index);
    }

    public MoreMenuItemClickAction(String appletId, int index) {
        super(1);
        this.appletId = appletId;
        this.index = index;
    }

    @Override
    public final Object invoke(Object obj) {
        handle((Context) obj);
        return f.i.a;
    }
}
