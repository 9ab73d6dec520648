/*
 * Error handler for launchApplet's second wait, in which an existing process is polled until it
 * reports a splash activity; it only logs the error's localized message.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class SplashInSplashErrorLogger implements Consumer<Throwable> {
    public static final SplashInSplashErrorLogger INSTANCE = new SplashInSplashErrorLogger();

    SplashInSplashErrorLogger() {
    }

    public final void accept(Throwable throwable) {
        Log.e("FinAppAIDLRouter", "splashToHome checking whether the process is in splash : " + throwable.getLocalizedMessage());
    }
}
