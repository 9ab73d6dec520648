/*
 * Intent helpers for adding flags only when a condition holds, starting an intent from any kind of
 * context, and setting the flags that bring an existing activity back to the top.
 */
package com.syvonix.lib.applet.statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class IntentUtils {
    /**
     * The predicate is evaluated once per call; the same intent is changed and returned so calls
     * can be chained.
     */
    public static final Intent addFlagsIf(Intent intent, int flags, Function0<Boolean> predicate) {
        Intrinsics.checkParameterIsNotNull(intent, "$this$addFlagsIf");
        Intrinsics.checkParameterIsNotNull(predicate, "predicate");
        if (predicate.invoke().booleanValue()) {
            intent.addFlags(flags);
        }
        return intent;
    }

    public static final void startBy(Intent intent, Context context) {
        Intrinsics.checkParameterIsNotNull(intent, "$this$startBy");
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A non-activity context needs a new task to start an activity
        context.startActivity(addFlagsIf(intent, Intent.FLAG_ACTIVITY_NEW_TASK, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                // Evaluated at start time against the context passed in.
                return !(context instanceof Activity);
            }
        }));
    }

    public static final Intent singleTask(Intent intent) {
        Intrinsics.checkParameterIsNotNull(intent, "$this$singleTask");
        // Together these flags reuse an existing instance of the target and finish the activities
        // above it, instead of stacking a new instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
}
