/*
 * Runs as the delayed background check that LifecycleCallbacks.onActivityPaused posts on the
 * tracker's handler, and reports a background transition only if no activity resumed in the
 * meantime.
 */
package com.syvonix.lib.applet.device;

import java.util.concurrent.CopyOnWriteArrayList;

public final class ForegroundDispatchTask implements Runnable {
    public static final ForegroundDispatchTask INSTANCE = new ForegroundDispatchTask();

    public ForegroundDispatchTask() {
    }

    @Override
    public final void run() {
        // Both flags must hold: paused is still true from the last resume, and no later resume has
        // set backgroundAllowed back to false.
        if (ForegroundTracker.isPaused(ForegroundTracker.INSTANCE) && ForegroundTracker.isBackgroundAllowed(ForegroundTracker.INSTANCE)) {
            // Clearing paused first lets the next resume fire onForeground; each listener's
            // exception is swallowed so the rest still run.
            ForegroundTracker.setPaused(ForegroundTracker.INSTANCE, false);
            CopyOnWriteArrayList<ForegroundTracker.ForegroundListener> listeners = ForegroundTracker.getListeners(ForegroundTracker.INSTANCE);
            for (ForegroundTracker.ForegroundListener foregroundListener : listeners) {
                try {
                    foregroundListener.onBackground();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
