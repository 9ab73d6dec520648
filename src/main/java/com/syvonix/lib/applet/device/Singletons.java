/*
 * Holds three process-wide values, each built on first use through a Kotlin lazy holder fed by a
 * factory singleton; the default lazy mode synchronizes initialization, so concurrent first reads
 * build each value once.
 */
package com.syvonix.lib.applet.device;

import com.syvonix.lib.applet.apm.EventRecorder;
import com.google.gson.Gson;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class Singletons {

    public static final Lazy gsonLazy = LazyKt.lazy(GsonFactory.INSTANCE);
    public static final Lazy androidVersionLazy = LazyKt.lazy(AndroidVersionFactory.INSTANCE);
    public static final Lazy eventRecorderLazy = LazyKt.lazy(EventRecorderFactory.INSTANCE);

    /**
     * Reads through the lazy holder, which builds the value on first read.
     */
    public static final Gson getGson() {
        return (Gson) gsonLazy.getValue();
    }

    public static final String getAndroidSystemVersion() {
        // The label is computed once and then fixed for the process.
        return (String) androidVersionLazy.getValue();
    }

    public static final EventRecorder getEventRecorder() {
        return (EventRecorder) eventRecorderLazy.getValue();
    }
}
