package com.syvonix.lib.applet.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import f.k.c.j;

/**
 * Produces a Gson with default settings, with no custom adapters or naming policy.
 */
public final class GsonFactory extends j<Gson> implements f.k.b.a_2<Gson> {
    public static final GsonFactory INSTANCE = new GsonFactory();

    public GsonFactory() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new GsonBuilder().create();
    }
}
