/*
 * Per-tick handler of launchApplet's wait for a process to register; it logs one debug line per
 * 100 ms tick and ignores the tick index.
 */
package com.syvonix.lib.applet.ipc;

import android.util.Log;

import io.reactivex.functions.Consumer;

final class SplashProcessLogger implements Consumer<Long> {
    public static final SplashProcessLogger INSTANCE = new SplashProcessLogger();

    SplashProcessLogger() {
    }

    public final void accept(Long index) {
        Log.d("FinAppAIDLRouter", "splashToHome checking whether the process is null...");
    }
}
