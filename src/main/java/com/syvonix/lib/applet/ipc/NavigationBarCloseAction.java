/*
 * Main-thread task posted by AppletIpcService for a navigation bar close click; invoke casts its
 * argument to Context, checks it and passes the captured applet id to the applet handler.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppClient;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class NavigationBarCloseAction extends Lambda implements Function1 {
    public final String appletId;

    public final void handle(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$receiver");
        FinAppClient.INSTANCE.getAppletHandler().onNavigationBarCloseButtonClicked(appletId);
    }

    public NavigationBarCloseAction(String appletId) {
        super(1);
        this.appletId = appletId;
    }

    @Override
    public final Object invoke(Object obj) {
        handle((Context) obj);
        return Unit.INSTANCE;
    }
}
