package com.syvonix.lib.applet.device;

import com.syvonix.lib.applet.apm.EventRecorder;

import f.k.c.j;

/**
 * Every invoke returns a new EventRecorder; only the holder in Singletons decides sharing.
 */
public final class EventRecorderFactory extends j<EventRecorder> implements f.k.b.a_2<EventRecorder> {
    public static final EventRecorderFactory INSTANCE = new EventRecorderFactory();

    public EventRecorderFactory() {
        super(0);
    }

    @Override
    public final EventRecorder invoke() {
        return new EventRecorder();
    }
}
