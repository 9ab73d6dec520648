package com.syvonix.lib.applet.client;

import com.syvonix.lib.applet.interfaces.FinCallback;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;

/**
 * Factory behind FinAppClient.initStatusObservers$delegate. Each invoke returns a new, empty list,
 * so observers only enter it through FinAppClient.
 */
public final class FinAppClient$initStatusObservers$2 extends Lambda<ArrayList<FinCallback<Object>>>
        implements Function0<ArrayList<FinCallback<Object>>> {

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
