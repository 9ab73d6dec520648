/*
 * Checks that SandboxExceptionHandler records a sandbox_crash event only for crashes whose stack
 * passes through the SDK package. After launching demo, the test marks a report as just sent, so
 * new events are stored rather than sent. It then kills two threads with exceptions whose
 * one-frame stacks point outside and inside the SDK, and loads the events recorded since just
 * before the crashes.
 */
package com.syvonix.lib.applet.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.apm.PrivateReporter;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.device.Singletons;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SandboxExceptionHandlerTest {

    /** A crash whose stack passes through the SDK is recorded for the running applet; others are not. */
    @Test
    public void crashOfTheApplet() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            h.launch("demo");
            // A report went out just now, so the next events are kept for the next batch.
            PrivateReporter reporter = (PrivateReporter) Singletons.getEventRecorder().eventReporterDelegate.getValue();
            PrivateReporter.updateLastReportTime(reporter, System.currentTimeMillis());
            reporter.reporting = false;
            // Taken before the crashes so that loadEventsAfter returns only the events they
            // caused, not the launch's.
            long before = System.currentTimeMillis();

            crash(new StackTraceElement("java.util.concurrent.ThreadPoolExecutor", "runWorker", "ThreadPoolExecutor.java", 1136), "elsewhere");
            crash(new StackTraceElement("com.syvonix.lib.applet.pagehost.PageView", "onLayout", "PageView.java", 420), "in the applet");

            List<ReportEvent> events = Singletons.getEventRecorder().loadEventsAfter(before);
            // One event: the ThreadPoolExecutor frame lies outside com.syvonix.lib.applet, so that
            // crash is not recorded.
            assertEquals(1, events.size());
            ReportEvent event = events.get(0);
            assertEquals("sandbox_crash", event.getEventType());
            assertEquals("demo", event.getAppletId());
            assertEquals("1.0.0", event.getAppletVersion());
            // The payload holds the exception message and the frame written as class simple name
            // and method.
            assertTrue(event.getPayload().contains("in the applet"));
            assertTrue(event.getPayload().contains("PageView.onLayout"));
        }
    }

    /** A thread dying of an exception thrown at frame. */
    private static void crash(StackTraceElement frame, String message) throws InterruptedException {
        IllegalStateException crash = new IllegalStateException(message);
        // A single-frame stack bases the decision on that frame alone, not on where the lambda
        // really runs.
        crash.setStackTrace(new StackTraceElement[]{frame});
        Thread thread = new Thread(() -> {
            throw crash;
        });
        thread.start();
        // join returns only after the thread has died, and an uncaught-exception handler runs on
        // the dying thread, so the event is stored before the assertions.
        thread.join();
    }
}
