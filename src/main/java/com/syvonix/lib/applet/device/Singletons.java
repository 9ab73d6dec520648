package com.syvonix.lib.applet.device;

import com.syvonix.lib.applet.apm.EventRecorder;
import com.google.gson.Gson;

import d.b.a.a.c.f.p;

/**
 * Process-wide shared objects, each built by its factory singleton through a holder.
 */
public final class Singletons {

    public static final f.c_2 gsonLazy = p.a(GsonFactory.INSTANCE);
    public static final f.c_2 androidVersionLazy = p.a(AndroidVersionFactory.INSTANCE);
    public static final f.c_2 eventRecorderLazy = p.a(EventRecorderFactory.INSTANCE);

    /**
     * Reads through the holder cast to f.e_2; a holder of another type fails with
     * ClassCastException.
     */
    public static final Gson getGson() {
        return (Gson) ((f.e_2) gsonLazy).a();
    }

    public static final String getAndroidSystemVersion2() {
        return (String) ((f.e_2) androidVersionLazy).a();
    }

    public static final EventRecorder getEventRecorder2() {
        return (EventRecorder) ((f.e_2) eventRecorderLazy).a();
    }
}
