package com.syvonix.lib.applet.statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class IntentUtils {
    /**
     * The predicate is invoked once; flags are added to this intent only when it returns true, and
     * the same intent is returned for chaining.
     */
    public static final Intent addFlagsIf(Intent $this$addFlagsIf, int flags, Function0<Boolean> predicate) {
        Intrinsics.checkParameterIsNotNull($this$addFlagsIf, "$this$addFlagsIf");
        Intrinsics.checkParameterIsNotNull(predicate, "predicate");
        if (predicate.invoke().booleanValue()) {
            $this$addFlagsIf.addFlags(flags);
        }
        return $this$addFlagsIf;
    }

    public static final void startBy(Intent $this$startBy, Context context) {
        Intrinsics.checkParameterIsNotNull($this$startBy, "$this$startBy");
        Intrinsics.checkParameterIsNotNull(context, "context");
        // A non-activity context needs a new task to start an activity
        context.startActivity(addFlagsIf($this$startBy, Intent.FLAG_ACTIVITY_NEW_TASK, new Function0<Boolean>() {
            @Override
            public Boolean invoke() {
                return !(context instanceof Activity);
            }
        }));
    }

    /**
     * Mutates and returns the same intent, adding three flags.
     */
    public static final Intent singleTask(Intent $this$singleTask) {
        Intrinsics.checkParameterIsNotNull($this$singleTask, "$this$singleTask");
        $this$singleTask.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        $this$singleTask.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        $this$singleTask.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return $this$singleTask;
    }
}
