/*
 * Feeds ForegroundTracker from activity lifecycle events: creation and destruction maintain the
 * weak activity list, while resume and pause drive the foreground state. A pause posts
 * ForegroundDispatchTask 500 ms later and a resume within that window cancels it, so moving from
 * one activity to the next fires no events. Only the first resume after a completed background
 * check notifies onForeground.
 */
package com.syvonix.lib.applet.device;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        ForegroundTracker.getActivityRefs(ForegroundTracker.INSTANCE).add(new WeakReference<>(activity));
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Intrinsics.checkParameterIsNotNull(activity, "activity");

        ForegroundTracker.recordActivity(ForegroundTracker.INSTANCE, new WeakReference<>(activity));
        // isBgBefore is true when paused is false, which happens at the first resume or after the
        // delayed task reported background.
        boolean isBgBefore = true ^ ForegroundTracker.isPaused(ForegroundTracker.INSTANCE);
        ForegroundTracker.setBackgroundAllowed(ForegroundTracker.INSTANCE, false);
        ForegroundTracker.setPaused(ForegroundTracker.INSTANCE, true);
        // Cancels the check posted by the preceding pause. Example: A pauses at 0 ms and B resumes
        // at 200 ms; the check is removed before its 500 ms delay ends, paused stays true and no
        // listener is called.
        if (ForegroundTracker.getPendingCheck(ForegroundTracker.INSTANCE) != null) {
            ForegroundTracker.getHandler(ForegroundTracker.INSTANCE).removeCallbacks(ForegroundTracker.getPendingCheck(ForegroundTracker.INSTANCE));
        }
        if (isBgBefore) {
            CopyOnWriteArrayList<ForegroundTracker.ForegroundListener> listeners = ForegroundTracker.getListeners(ForegroundTracker.INSTANCE);
            for (ForegroundTracker.ForegroundListener foregroundListener : listeners) {
                try {
                    // A listener's exception is printed and skipped so the remaining listeners
                    // still run.
                    foregroundListener.onForeground();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        ForegroundTracker.setBackgroundAllowed(ForegroundTracker.INSTANCE, true);
        // Removes any earlier check so only one is pending; each pause restarts the 500 ms wait.
        if (ForegroundTracker.getPendingCheck(ForegroundTracker.INSTANCE) != null) {
            ForegroundTracker.getHandler(ForegroundTracker.INSTANCE).removeCallbacks(ForegroundTracker.getPendingCheck(ForegroundTracker.INSTANCE));
        }
        ForegroundTracker.setPendingCheck(ForegroundTracker.INSTANCE, ForegroundDispatchTask.INSTANCE);
        // getHandler throws if register's initializer has not set the handler yet, so this needs
        // the main-thread Handler in place.
        ForegroundTracker.getHandler(ForegroundTracker.INSTANCE).postDelayed(ForegroundTracker.getPendingCheck(ForegroundTracker.INSTANCE), 500);
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        List<WeakReference<Activity>> activityRefs = ForegroundTracker.getActivityRefs(ForegroundTracker.INSTANCE);
        // Compares each referent to the destroyed activity with equals; cleared references return
        // null, never match and so stay in the list.
        Function1<WeakReference<Activity>, Boolean> predicate = new Function1<WeakReference<Activity>, Boolean>() {
            @Override
            public Boolean invoke(WeakReference<Activity> activityWeakReference) {
                return matchesActivity(activityWeakReference);
            }

            private boolean matchesActivity(WeakReference<Activity> weakReference) {
                Intrinsics.checkParameterIsNotNull(weakReference, "ac");
                return Intrinsics.areEqual(weakReference.get(), activity);
            }
        };
        // The tracker's ArrayList is RandomAccess, so the in-place compaction branch runs for it;
        // the iterator branch covers other lists.
        if (!(activityRefs instanceof RandomAccess)) {
            Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
            while (iterator.hasNext()) {
                if (predicate.invoke(iterator.next())) {
                    iterator.remove();
                }
            }
        } else {
            // Compacts the kept references to the front, then trims the tail.
            int lastIndex = CollectionsKt.getLastIndex(activityRefs);
            // Example with [A, B, C] and B destroyed: A stays at 0, B is skipped, C is written to
            // 1, writeIndex ends at 2, so index becomes 2 and the trim removes position 2, leaving
            // [A, C].
            int index = 0;
            // An empty list has lastIndex -1, so index stays 0 and the trim below removes nothing.
            if (lastIndex >= 0) {
                int writeIndex = 0;
                while (true) {
                    WeakReference<Activity> element = activityRefs.get(index);
                    if (!predicate.invoke(element)) {
                        if (writeIndex != index) {
                            activityRefs.set(writeIndex, element);
                        }
                        writeIndex++;
                    }
                    if (index == lastIndex) {
                        index = writeIndex;
                        break;
                    }
                    index++;
                }
            }
            if (index < activityRefs.size()) {
                int removeIndex = CollectionsKt.getLastIndex(activityRefs);
                if (removeIndex >= index) {
                    while (true) {
                        // Removing from the end down to index means no remaining element shifts
                        // during the trim.
                        activityRefs.remove(removeIndex);
                        if (removeIndex == index) {
                            return;
                        }
                        removeIndex--;
                    }
                }
            }
        }
    }
}
