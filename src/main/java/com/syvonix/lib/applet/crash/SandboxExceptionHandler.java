/*
 * Installs a process-wide uncaught-exception handler that records crashes whose stack passes
 * through applet code, then passes each exception to the previously installed handler, or logs it
 * when there was none. Class initialization captures the previous default handler first and then
 * registers INSTANCE, so callers only need to trigger that loading through init(). When an
 * activity has been stored through setActivity, the crash goes through that activity's AIDL server
 * call with its app id, version, sequence and gray flag. Without one, it goes to the event
 * recorder with empty app data.
 */
package com.syvonix.lib.applet.crash;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppBaseActivity;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.statusbar.NumberUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

public final class SandboxExceptionHandler implements Thread.UncaughtExceptionHandler {
    public static final SandboxExceptionHandler INSTANCE = new SandboxExceptionHandler();

    /**
     * Has no body: reaching it through INSTANCE forces class initialization, which runs the static
     * block that installs the handler, and later calls add nothing.
     */
    public final void init() {
    }

    /**
     * Static initializers run in textual order, so this reads the default before the static block
     * replaces it and holds the earlier handler; if the block ran first this would be INSTANCE
     * itself and uncaughtException would call itself without end.
     */
    public static final Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();

    static {
        Thread.setDefaultUncaughtExceptionHandler(INSTANCE);
        FinAppTrace.d("ExceptionHandler", "init");
    }

    /**
     * Shared static slot for the current applet activity, assigned only by setActivity and read by
     * handleException to attach app info and to reach the AIDL server.
     */
    public static FinAppBaseActivity activity;

    public final void setActivity(FinAppBaseActivity finAppBaseActivity) {
        Intrinsics.checkParameterIsNotNull(finAppBaseActivity, "activity");
        activity = finAppBaseActivity;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        Intrinsics.checkParameterIsNotNull(e, "e");
        handleException(e);
        // Recording runs first so the crash is stored before the previous handler, which may end
        // the process, gets control.
        Thread.UncaughtExceptionHandler defaultHandler = SandboxExceptionHandler.defaultHandler;
        if (defaultHandler == null) {
            FinAppTrace.e("ExceptionHandler", getStackTraceString(e));
        } else {
            defaultHandler.uncaughtException(t, e);
        }
    }

    private final String getStackTraceString(Throwable e) {
        Writer stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        e.printStackTrace(printWriter);
        // Closing flushes the PrintWriter into the StringWriter before its text is read.
        printWriter.close();
        return stringWriter.toString();
    }

    private final void handleException(Throwable e) {
        FinAppTrace.d("ExceptionHandler", "handleException");
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        // A throwable with no frames cannot be tied to applet code, so nothing is recorded.
        if (stackTraceElements.length == 0) {
            FinAppTrace.d("ExceptionHandler", "handleException stackTraceElements is empty");
            return;
        }

        // Only crashes whose stack passes through applet code are recorded
        StackTraceElement firstAppletElement = null;
        StackTraceElement[] elements = stackTraceElements;
        int count = stackTraceElements.length;

        for (int index = 0; index < count; ++index) {
            StackTraceElement stackTraceElement = elements[index];
            Intrinsics.checkExpressionValueIsNotNull(stackTraceElement, "stackTraceElement");
            String className = stackTraceElement.getClassName();
            // Case-sensitive substring match on the package prefix; a null class name yields null,
            // which is not equal to true, so that frame is skipped, and the first match ends the
            // search.
            if (Intrinsics.areEqual(className != null ? StringsKt.contains(className, "com.syvonix.lib.applet", false) : null, true)) {
                firstAppletElement = stackTraceElement;
                break;
            }
        }
        if (firstAppletElement == null) {
            FinAppTrace.d("ExceptionHandler", "handleException firstAppletElement is null");
            return;
        }

        String stackTraceString = getStackTraceString(e);
        FinAppTrace.d("ExceptionHandler", "handleException " + stackTraceString);
        FinAppBaseActivity activity = SandboxExceptionHandler.activity;
        if (activity == null) {
            // Without an activity the crash is still recorded, with empty app id and version,
            // sequence 0 and gray flag false.
            Singletons.getEventRecorder().recordSandboxCrash("", "", 0, false, stackTraceString, System.currentTimeMillis());
        } else {
            FinAppInfo ainfo = activity.getAppInfo();
            String infoAppId = ainfo != null ? ainfo.getAppId() : null;
            final String appId = infoAppId != null ? infoAppId : "";
            String infoAppVersion = ainfo != null ? ainfo.getAppVersion() : null;
            final String appVersion = infoAppVersion != null ? infoAppVersion : "";
            // A missing app info or a null sequence gives 0.
            final int sequence = NumberUtils.orZero(ainfo != null ? ainfo.getSequence() : null);
            // A null app info or a null gray flag counts as false.
            final boolean isGrayVersion = Intrinsics.areEqual(ainfo != null ? ainfo.isGrayVersion() : null, true);
            // The static field is read again here; the callback sends the captured final values,
            // and its timestamp is taken when the callback runs.
            FinAppBaseActivity currentActivity = SandboxExceptionHandler.activity;
            if (currentActivity != null) {
                currentActivity.invokeAidlServerApi("recordSandboxCrashEvent", new Function1() {
                    @Override
                    public Object invoke(Object o) {
                        FinAppAidlServer receiver = (FinAppAidlServer) o;
                        Intrinsics.checkParameterIsNotNull(receiver, "$receiver");
                        receiver.trackEvent(appId, appVersion, sequence, isGrayVersion, stackTraceString, System.currentTimeMillis());
                        return Unit.INSTANCE;
                    }
                });
            }
        }
    }
}
