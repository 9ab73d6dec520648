/*
 * Supplies the lazy initializer behind Singletons.getGson, building one default-configured Gson
 * that LicenseConfigManager uses to parse decoded license JSON.
 */
package com.syvonix.lib.applet.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class GsonFactory extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonFactory INSTANCE = new GsonFactory();

    public GsonFactory() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new GsonBuilder().create();
    }
}
