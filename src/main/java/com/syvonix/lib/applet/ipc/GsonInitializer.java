/*
 * Zero-argument function that builds a Gson with default settings; AppletIpcService passes
 * INSTANCE to lazy so each service creates one Gson.
 */
package com.syvonix.lib.applet.ipc;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GsonInitializer extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonInitializer INSTANCE = new GsonInitializer();

    public GsonInitializer() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new Gson();
    }
}
