package com.syvonix.lib.applet.device;

import android.content.Context;
import android.os.Handler;

import f.k.c.i;
import f.k.c.j;

/**
 * Creates the tracker's Handler on the calling thread. The thread must have a Looper, normally the
 * main thread.
 */
public final class ForegroundHandlerInitializer extends j implements f.k.b.b_2<Context, f.i> {

    public static final ForegroundHandlerInitializer INSTANCE = new ForegroundHandlerInitializer();

    @Override
    public f.i invoke(Context context) {
        initHandler(context);
        return f.i.a;
    }

    public ForegroundHandlerInitializer() {
        super(1);
    }

    public final void initHandler(Context context) {
        if (context == null) {
            i.a("$receiver");
            throw null;
        }
        ForegroundTracker.setHandler(ForegroundTracker.INSTANCE, new Handler());
    }
}
