/*
 * Supplies the factory that EventRecorder's Lazy delegate runs to build its PrivateReporter from
 * the client Application. If that Application is not set yet, invoke throws a NullPointerException
 * instead of returning a reporter.
 */
package com.syvonix.lib.applet.apm;

import android.app.Application;

import com.syvonix.lib.applet.client.FinAppClient;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EventReporterInitializer extends Lambda<PrivateReporter> implements Function0<PrivateReporter> {
    public static final EventReporterInitializer INSTANCE = new EventReporterInitializer();

    public EventReporterInitializer() {
        super(0);
    }

    @Override
    public final PrivateReporter invoke() {
        Application application = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (application != null) {
            return new PrivateReporter(application);
        }
        Intrinsics.throwNpe();
        throw null;
    }
}
