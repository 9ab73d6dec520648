/*
 * Error handler of runWhenServiceConnected's polling; it logs the caller's tag with the error's
 * localized message, so each failing operation can be told apart in the log.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class ServiceConnectedErrorLogger implements Consumer<Throwable> {
    private final String tag;

    public ServiceConnectedErrorLogger(String tag) {
        this.tag = tag;
    }

    public final void accept(Throwable throwable) {
        Log.e("FinAppAIDLRouter", tag + " : " + throwable.getLocalizedMessage());
    }
}
