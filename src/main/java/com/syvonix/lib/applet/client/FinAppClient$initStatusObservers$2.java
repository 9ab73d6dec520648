package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.interfaces.FinCallback;

import f.k.b.a_2;
import f.k.c.j;

import java.util.ArrayList;

/**
 * Factory behind FinAppClient.initStatusObservers$delegate. Each invoke returns a new, empty list,
 * so observers only enter it through FinAppClient.
 */
public final class FinAppClient$initStatusObservers$2 extends j<ArrayList<FinCallback<Object>>>
        implements a_2<ArrayList<FinCallback<Object>>> {

    public static final FinAppClient$initStatusObservers$2 INSTANCE;

    public FinAppClient$initStatusObservers$2() {
        super(0);
    }

    @Override
    public final ArrayList<FinCallback<Object>> invoke() {
        return new ArrayList<FinCallback<Object>>();
    }

    static {
        FinAppClient$initStatusObservers$2 instance = new FinAppClient$initStatusObservers$2();
        INSTANCE = instance;
    }
}
