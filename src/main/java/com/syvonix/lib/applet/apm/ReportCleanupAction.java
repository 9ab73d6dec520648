/*
 * Ends a batch report: it stores the batch time as the new last report time, deletes the sent rows
 * through EventRecorder and clears the reporter's reporting flag. It runs after a successful send,
 * and after a retried send fails again.
 */
package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.device.Singletons;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.List;

public final class ReportCleanupAction extends Lambda implements Function0 {
    public final PrivateReporter reporter;
    public final List events;
    /**
     * Captured when the action is built, before the request starts, not when the send completes.
     */
    private final long batchTime = System.currentTimeMillis();


    public final void doInvoke() {
        PrivateReporter.updateLastReportTime(reporter, batchTime);
        Singletons.getEventRecorder().deleteEvents(events);
        PrivateReporter.updateReporting(reporter, false);
    }

    @Override
    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }

    public ReportCleanupAction(PrivateReporter reporter, List events) {
        super(0);
        this.reporter = reporter;
        this.events = events;
    }

}
