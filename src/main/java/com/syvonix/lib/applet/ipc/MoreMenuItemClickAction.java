/*
 * Main-thread task posted by AppletIpcService when a registered more-menu item is tapped: invoke
 * receives the Context, checks it and forwards the captured applet id and item index to the applet
 * handler.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class MoreMenuItemClickAction extends Lambda implements Function1 {
    public final String appletId;
    public final int index;

    public final void handle(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$receiver");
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
        return Unit.INSTANCE;
    }
}
