/*
 * Creates the Handler that ForegroundTracker uses for its delayed background checks; register
 * hands this function to Anko's runOnUiThread so it runs on the main thread.
 */
package com.syvonix.lib.applet.device;

import android.content.Context;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class ForegroundHandlerInitializer extends Lambda<Unit> implements Function1<Context, Unit> {

    public static final ForegroundHandlerInitializer INSTANCE = new ForegroundHandlerInitializer();

    @Override
    public Unit invoke(Context context) {
        initHandler(context);
        return Unit.INSTANCE;
    }

    public ForegroundHandlerInitializer() {
        super(1);
    }

    public final void initHandler(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "$receiver");
        // new Handler() binds to the calling thread's Looper, which is the main looper here
        // because this runs through runOnUiThread.
        ForegroundTracker.setHandler(ForegroundTracker.INSTANCE, new Handler());
    }
}
