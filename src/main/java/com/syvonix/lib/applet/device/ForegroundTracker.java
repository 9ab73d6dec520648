/*
 * Tracks whether the app is in the foreground and keeps weak references to live activities, with
 * all state in static fields shared with LifecycleCallbacks and ForegroundDispatchTask. register
 * builds the main-thread Handler and installs the lifecycle callbacks; resumes set paused to true,
 * and pauses post a 500 ms check that clears it and notifies onBackground. The static accessors
 * take the tracker instance but ignore it and touch the fields directly.
 */
package com.syvonix.lib.applet.device;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AsyncKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class ForegroundTracker {
    /**
     * Set only by ForegroundHandlerInitializer; getHandler throws while it is still null, so the
     * UI-thread initializer posted by register must run before the first activity pause.
     */
    public static Handler handler;
    /**
     * Filled in onActivityCreated and pruned in onActivityDestroyed; entries whose activity has
     * been collected stay here with a null referent.
     */
    public static final List<WeakReference<Activity>> activityRefs = new ArrayList<>();
    /**
     * Copy-on-write, so a listener added during a dispatch loop does not disturb the snapshot
     * being iterated.
     */
    public static final CopyOnWriteArrayList<ForegroundListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * True from an activity resume until ForegroundDispatchTask reports the background transition.
     */
    public static boolean paused;
    /**
     * Set false on each resume and true on each pause; the delayed check acts only while it is
     * true.
     */
    public static boolean backgroundAllowed = true;
    public static Runnable pendingCheck;

    public static final ForegroundTracker INSTANCE = new ForegroundTracker();

    private ForegroundTracker() {
    }

    public interface ForegroundListener {
        void onForeground();

        void onBackground();
    }

    public final void register(Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");

        ForegroundHandlerInitializer initializer = ForegroundHandlerInitializer.INSTANCE;
        AsyncKt.runOnUiThread(application, initializer);
        application.registerActivityLifecycleCallbacks(new LifecycleCallbacks());
    }

    public final void addListener(ForegroundListener foregroundListener) {
        Intrinsics.checkParameterIsNotNull(foregroundListener, "listener");

        listeners.add(foregroundListener);
    }

    public final void finishActivities(Function1<? super Activity, Boolean> filter) {
        Intrinsics.checkParameterIsNotNull(filter, "filter");

        Iterator<WeakReference<Activity>> it = activityRefs.iterator();
        while (it.hasNext()) {
            WeakReference<Activity> weakReference = it.next();
            // The filter receives null for references already cleared; only a non-null activity is
            // finished.
            if (filter.invoke(weakReference.get()).booleanValue()) {
                Activity activity = weakReference.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    public static final List<WeakReference<Activity>> getActivityRefs(ForegroundTracker tracker) {
        return activityRefs;
    }

    public static final void setHandler(ForegroundTracker tracker, Handler handler) {
        ForegroundTracker.handler = handler;
    }

    public static final void setPendingCheck(ForegroundTracker tracker, Runnable pendingCheck) {
        ForegroundTracker.pendingCheck = pendingCheck;
    }

    public static final void recordActivity(ForegroundTracker tracker, WeakReference<Activity> reference) {
    }

    public static final void setPaused(ForegroundTracker tracker, boolean paused) {
        ForegroundTracker.paused = paused;
    }

    public static final Runnable getPendingCheck(ForegroundTracker tracker) {
        return pendingCheck;
    }

    public static final void setBackgroundAllowed(ForegroundTracker tracker, boolean backgroundAllowed) {
        ForegroundTracker.backgroundAllowed = backgroundAllowed;
    }

    public static final boolean isPaused(ForegroundTracker tracker) {
        return paused;
    }

    public static final Handler getHandler(ForegroundTracker tracker) {
        Handler handler = ForegroundTracker.handler;
        if (handler == null) {
            Intrinsics.throwUninitializedPropertyAccessException("handler");
            throw null;
        }
        return handler;
    }

    public static final CopyOnWriteArrayList<ForegroundListener> getListeners(ForegroundTracker tracker) {
        return listeners;
    }

    public static final boolean isBackgroundAllowed(ForegroundTracker tracker) {
        return backgroundAllowed;
    }
}
