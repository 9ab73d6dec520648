/*
 * Zero-argument Kotlin function returning a new empty HashMap, used as the lazy initializer for
 * AppletUpdateNotifier's pending update-status map.
 */
package com.syvonix.lib.applet.main;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class StatusMapFactory extends Lambda<HashMap<String, Boolean>> implements Function0<HashMap<String, Boolean>> {
    public static final StatusMapFactory INSTANCE = new StatusMapFactory();

    public StatusMapFactory() {
        super(0);
    }

    @Override
    public HashMap<String, Boolean> invoke() {
        return new HashMap<String, Boolean>();
    }
}
