/*
 * Error handler for the alert polling in runWhenProcessReady; it only logs the Rx error's
 * localized message at error level under the router's log tag.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

final class AlertErrorLogger implements Consumer<Throwable> {
    public static final AlertErrorLogger INSTANCE = new AlertErrorLogger();

    AlertErrorLogger() {
    }

    public final void accept(Throwable throwable) {
        FinAppTrace.e("FinAppAIDLRouter", "alert checking whether the process is null : " + throwable.getLocalizedMessage());
    }
}
