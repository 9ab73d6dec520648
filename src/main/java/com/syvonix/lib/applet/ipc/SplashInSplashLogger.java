/*
 * Per-tick handler of launchApplet's wait for an existing process to reach splash; it writes one
 * debug line per tick and ignores the index.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class SplashInSplashLogger implements Consumer<Long> {
    public static final SplashInSplashLogger INSTANCE = new SplashInSplashLogger();

    SplashInSplashLogger() {
    }

    public final void accept(Long index) {
        Log.d("FinAppAIDLRouter", "splashToHome checking whether the process is in splash...");
    }
}
