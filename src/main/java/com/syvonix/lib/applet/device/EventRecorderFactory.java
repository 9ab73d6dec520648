/*
 * Supplies the lazy initializer behind Singletons.getEventRecorder, so one EventRecorder is built
 * on first read and shared afterwards.
 */
package com.syvonix.lib.applet.device;

import com.syvonix.lib.applet.apm.EventRecorder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class EventRecorderFactory extends Lambda<EventRecorder> implements Function0<EventRecorder> {
    public static final EventRecorderFactory INSTANCE = new EventRecorderFactory();

    public EventRecorderFactory() {
        super(0);
    }

    @Override
    public final EventRecorder invoke() {
        return new EventRecorder();
    }
}
