package com.syvonix.lib.applet.statusbar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import f.k.b.a_2;
import f.k.c.i;

public final class IntentUtils {
    /**
     * The predicate is invoked once; flags are added to this intent only when it returns true, and
     * the same intent is returned for chaining.
     */
    public static final Intent addFlagsIf(Intent $this$addFlagsIf, int flags, a_2<Boolean> predicate) {
        if ($this$addFlagsIf == null) {
            i.a("$this$addFlagsIf");
            throw null;
        }
        if (predicate == null) {
            i.a("predicate");
            throw null;
        }
        if (predicate.invoke().booleanValue()) {
            $this$addFlagsIf.addFlags(flags);
        }
        return $this$addFlagsIf;
    }

    public static final void startBy(Intent $this$startBy, Context context) {
        if ($this$startBy == null) {
            i.a("$this$startBy");
            throw null;
        }
        if (context == null) {
            i.a("context");
            throw null;
        }
        // A non-activity context needs a new task to start an activity
        context.startActivity(addFlagsIf($this$startBy, 268435456, new a_2<Boolean>() {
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
        if ($this$singleTask == null) {
            i.a("$this$singleTask");
            throw null;
        }
        $this$singleTask.addFlags(268435456);
        $this$singleTask.addFlags(536870912);
        $this$singleTask.addFlags(67108864);
        return $this$singleTask;
    }
}
