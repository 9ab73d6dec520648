/*
 * Per-tick handler for the alert polling in runWhenProcessReady; it writes one debug trace each
 * time the interval emits and ignores the tick index.
 */
package com.syvonix.lib.applet.ipc;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.functions.Consumer;

final class AlertProcessLogger implements Consumer<Long> {
    public static final AlertProcessLogger INSTANCE = new AlertProcessLogger();

    AlertProcessLogger() {
    }

    public final void accept(Long index) {
        FinAppTrace.d("FinAppAIDLRouter", "alert checking whether the process is null...");
    }
}
