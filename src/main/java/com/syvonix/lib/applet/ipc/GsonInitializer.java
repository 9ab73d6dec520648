package com.syvonix.lib.applet.ipc;

import d.b.b.k;

import f.k.c.j;

/**
 * Factory for the lazy field in AppletIpcService. Each invoke builds a new instance.
 */
public final class GsonInitializer extends j implements f.k.b.a_2<k> {
    public static final GsonInitializer INSTANCE = new GsonInitializer();

    public GsonInitializer() {
        super(0);
    }

    @Override
    public final k invoke() {
        return new k();
    }
}
