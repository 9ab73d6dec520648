/*
 * Factory for the router's lazy Gson: invoke builds a new default Gson, and the lazy wrapper calls
 * it only once.
 */
package com.syvonix.lib.applet.ipc;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonProvider extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonProvider INSTANCE = new GsonProvider();

    GsonProvider() {
        super(0);
    }

    public final Gson invoke() {
        return new Gson();
    }
}
