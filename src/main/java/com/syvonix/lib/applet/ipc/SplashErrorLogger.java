/*
 * Error handler for launchApplet's wait for a process to appear; it logs the Rx error's localized
 * message at error level under the splashToHome prefix.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class SplashErrorLogger implements Consumer<Throwable> {
    public static final SplashErrorLogger INSTANCE = new SplashErrorLogger();

    SplashErrorLogger() {
    }

    public final void accept(Throwable throwable) {
        Log.e("FinAppAIDLRouter", "splashToHome checking whether the process is null : " + throwable.getLocalizedMessage());
    }
}
