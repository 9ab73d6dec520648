/*
 * Obtains a device location by trying location providers one after another, falling back to the
 * most accurate last known location. requestLocation checks permission, orders the matching
 * providers with the best one first, and hands them to a ProviderSearchTask. The task pops a
 * provider and polls it with single-update requests every 500 ms; all helper classes share its
 * lastLocation reference, and setting it stops the polling. When a provider ends without a
 * location or errors, the next one is tried; an exhausted list ends in onLocation or onFailure.
 */
package com.syvonix.lib.applet.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.permission.PermissionKt;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

final public class NormalLocationManager {


  @SuppressLint({"MissingPermission", "CheckResult"})
  public final void requestLocation(Context context, boolean altitudeRequired, final LocationCallback callback) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    // Without location permission the callback fails at once and no provider is queried.
    if (!hasLocationPermission(context)) {
      FinAppTrace.d("NormalLocationManager", "getLocation providers location permissions not granted!!!" );
      callback.onFailure();
    } else {
      // "location" is the LOCATION_SERVICE name; any other returned type is treated as no manager.
      Object locationManager = context.getSystemService("location");
      if (!(locationManager instanceof LocationManager)) {
        locationManager = null;
      }

      LocationManager manager = (LocationManager)locationManager;
      if (manager == null) {
        FinAppTrace.d("NormalLocationManager", "getLocation providers locationManager is null!!!" );
        callback.onFailure();
      } else {
        Criteria criteria = new Criteria();
        // 1 and 3 are Criteria.ACCURACY_FINE and Criteria.POWER_HIGH; altitude follows the caller,
        // while bearing and speed are not required.
        criteria.setAccuracy(1);
        criteria.setAltitudeRequired(altitudeRequired);
        criteria.setBearingRequired(false);
        criteria.setCostAllowed(true);
        criteria.setSpeedRequired(false);
        criteria.setPowerRequirement(3);
        // Only enabled providers are considered, and bestProvider can be null when none matches.
        final String bestProvider = manager.getBestProvider(criteria, true);
        FinAppTrace.d("NormalLocationManager", "getLocation bestProvider : " + bestProvider);
        List providers = manager.getProviders(criteria, true);
        FinAppTrace.d("NormalLocationManager", "getLocation providers 1 : " + providers );
        // the best provider is tried first
        if (providers.isEmpty()) {
          // With no matching providers the list holds only bestProvider, possibly null; search
          // skips a null or blank entry and goes straight to the last-known fallback.
          providers.add(bestProvider);
        } else {
          if (providers.contains(bestProvider)) {
            // Removing and reinserting at index 0 keeps bestProvider from appearing twice, e.g.
            // [network, gps] with best gps becomes [gps, network].
            providers.remove(bestProvider);
          }

          providers.add(0, bestProvider);
        }
        FinAppTrace.d("NormalLocationManager", "getLocation providers 2 : " + providers );

        // lastLocation is the one mutable slot shared by the task, ResultPredicate,
        // CompletionAction and the listener; null means no location yet.
        Ref.ObjectRef lastLocation = new Ref.ObjectRef();
        lastLocation.element = (Location) null;
        // Callbacks may arrive after requestLocation returns, since polling runs on an interval.
        new NormalLocationManager.ProviderSearchTask(this, providers, lastLocation, context, callback, manager).search();
      }
    }
  }

  /**
   * Picks, among enabled providers, the cached location with the smallest accuracy radius, e.g.
   * gps at 20 m beats network at 50 m; returns null without permission, manager, enabled providers
   * or any cached location.
   */
  @SuppressLint("MissingPermission")
  private final Location getLastKnownLocation(Context context) {
    if (hasLocationPermission(context)) {
      Object locationManager = context.getSystemService("location");
      if (!(locationManager instanceof LocationManager)) {
        locationManager = null;
      }

      LocationManager manager = (LocationManager)locationManager;
      if (manager == null) {
        return null;
      } else {
        List providers = manager.getProviders(true);
        if (providers != null && !providers.isEmpty()) {
          Location location = null;
          Iterator iterator = ((Iterable)providers).iterator();

          // keeps the most accurate of the last known locations
          while(true) {
            if (!iterator.hasNext()) {
              return location;
            }

            String provider = (String)iterator.next();
            Location lastKnownLocation = manager.getLastKnownLocation(provider);
            if (lastKnownLocation != null) {
              if (location == null || lastKnownLocation.getAccuracy() < location.getAccuracy()) {
                location = lastKnownLocation;
              }
            }
          }
        } else {
          return null;
        }
      }
    } else {
      return null;
    }
  }

  final static public class Companion {

    public Companion() {
    }

    public Companion(DefaultConstructorMarker marker) {
      this();
    }

  }

  /**
   * Runs when the 50 ticks are used up or takeUntil ends the sequence; only a still-empty
   * lastLocation moves the search on to the next provider.
   */
  public static final class CompletionAction implements Action {

    public final NormalLocationManager.ProviderSearchTask task;

    public CompletionAction(NormalLocationManager.ProviderSearchTask task) {
      this.task = task;
    }

    @Override
    public final void run() {
      if (this.task.lastLocation.element == null) {
        this.task.search();
      }

    }
  }


  private final boolean hasLocationPermission(Context context) {
    return PermissionKt.isPermissionGranted(context, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
  }

  /**
   * takeUntil checks this on every tick; once a location is stored, that tick is still delivered
   * and the sequence then completes.
   */
  public static final class ResultPredicate<T> implements Predicate<Long> {

    public final NormalLocationManager.ProviderSearchTask task;

    public ResultPredicate(NormalLocationManager.ProviderSearchTask task) {
      this.task = task;
    }

    @Override
    public final boolean test(Long it) {
      Intrinsics.checkParameterIsNotNull(it, "it");

      return this.task.lastLocation.element != null;
    }
  }

  /**
   * Holds the remaining providers, which search consumes from the front, plus everything needed to
   * report the result; as a Function0 its invoke simply calls search.
   */
  public static final class ProviderSearchTask extends Lambda implements Function0 {

    public final NormalLocationManager outer;

    public final List providers;

    public final Ref.ObjectRef lastLocation;

    public final Context context;

    public final LocationCallback callback;

    public final LocationManager locationManager;

    public ProviderSearchTask(NormalLocationManager outer, List providers, Ref.ObjectRef lastLocation, Context context, LocationCallback callback, LocationManager locationManager) {
      super(0);
      this.outer = outer;
      this.providers = providers;
      this.lastLocation = lastLocation;
      this.context = context;
      this.callback = callback;
      this.locationManager = locationManager;
    }

    @Override
    public Object invoke() {
      this.search();
      return Unit.INSTANCE;
    }

    public final void search() {
      String provider;
      // An exhausted list falls back to the last known location unless a provider has already
      // supplied one.
      if (this.providers.isEmpty()) {
        if (this.lastLocation.element == null) {
          this.lastLocation.element = NormalLocationManager.queryLastKnownLocation(this.outer, this.context);
        }

        NormalLocationManager.getCompanion();
        String message = "getLocation providers is empty location : " + (Location) this.lastLocation.element;
        FinAppTrace.d("NormalLocationManager", message);
        // With neither a fresh nor a cached location the request fails.
        if (this.lastLocation.element == null) {
          this.callback.onFailure();
        } else {
          LocationCallback callback = this.callback;
          Location location = (Location) this.lastLocation.element;
          if (location == null) {
            Intrinsics.throwNpe();
          }

          callback.onLocation(location);
        }
      } else {
        // remove(0) shrinks the shared list, so each provider is polled at most once per request.
        provider = (String)this.providers.remove(0);
        if (provider == null || StringsKt.isBlank(provider)) {
          // Null or blank names are skipped by recursing straight to the next entry.
          this.search();
          return;
        }

        // polls the provider until a location arrives, then moves on to the next provider
        final NormalLocationManager.ProviderSearchTask.SingleUpdateRequester requester = new NormalLocationManager.ProviderSearchTask.SingleUpdateRequester(this, provider);
        // intervalRange emits 50 ticks, the first at once and then every 500 ms, so one provider
        // is polled for about 24.5 seconds at most; observeOn makes each request run on the main
        // thread.
        Observable.intervalRange(0L, 50L, 0L, 500L, TimeUnit.MILLISECONDS).takeUntil(new NormalLocationManager.ResultPredicate(this)).observeOn(AndroidSchedulers.mainThread()).doFinally(new Action() {
          @Override
          public void run() {
            // doFinally runs on completion, error or disposal, so the provider's pending request
            // is withdrawn however polling ends.
            locationManager.removeUpdates(requester.listener);
          }
        }).subscribe(requester, new NormalLocationManager.ProviderSearchTask.IntervalErrorHandler(this), new NormalLocationManager.CompletionAction(this));
      }

    }

    /**
     * An error in the interval chain is logged and treated like an empty result: the next provider
     * is tried.
     */
    public static final class IntervalErrorHandler<T> implements Consumer<Throwable> {

      public final NormalLocationManager.ProviderSearchTask task;

      public IntervalErrorHandler(NormalLocationManager.ProviderSearchTask task) {
        this.task = task;
      }

      @Override
      public final void accept(Throwable error) {
        NormalLocationManager.getCompanion();
        Intrinsics.checkExpressionValueIsNotNull(error, "it");
        String message = "getLocation intervalRange : " + error.getLocalizedMessage();
        FinAppTrace.e("NormalLocationManager", message);
        this.task.search();
      }
    }


    /**
     * Each tick re-registers the same one-shot listener, which replaces any request still pending
     * for the provider.
     */
    public static final class SingleUpdateRequester<T> implements Consumer<Long> {

      public final String provider;

      public final NormalLocationManager.ProviderSearchTask task;

      /**
       * One listener per provider, reused by every tick and removed in doFinally.
       */
      public final LocationListener listener;

      public SingleUpdateRequester(NormalLocationManager.ProviderSearchTask task, String provider) {
        this.task = task;
        this.provider = provider;
        this.listener = new NormalLocationManager.ProviderSearchTask.SingleUpdateRequester.LocationUpdateListener(this);
      }

      @SuppressLint("MissingPermission")
      @Override
      public final void accept(Long tick) {
        NormalLocationManager.getCompanion();
        StringBuilder builder = new StringBuilder();
        builder.append("getLocation interval ");
        builder.append(tick);
        FinAppTrace.d("NormalLocationManager", builder.toString());
        // A null looper makes the system deliver onLocationChanged on the calling thread's looper,
        // here the main thread's.
        this.task.locationManager.requestSingleUpdate(this.provider, this.listener, null);
      }

      public static final class LocationUpdateListener implements LocationListener {

        public final NormalLocationManager.ProviderSearchTask.SingleUpdateRequester requester;

        @Override
        public void onLocationChanged(Location location) {
          // A null location skips straight to the next provider; only the first non-null location
          // is stored and reported, and later ones find lastLocation set and are dropped.
          if (location == null) {
            this.requester.task.search();
          } else if (this.requester.task.lastLocation.element == null) {
            // Setting lastLocation is what makes ResultPredicate end the interval and
            // CompletionAction do nothing.
            this.requester.task.lastLocation.element = location;
            LocationCallback callback = this.requester.task.callback;
            callback.onLocation(location);
            NormalLocationManager.getCompanion();
            String message = "getLocation onLocationChanged callback : " + location;
            FinAppTrace.d("NormalLocationManager", message);
          }
        }

        /**
         * Status and enable/disable events are only logged; they do not end polling.
         */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
          NormalLocationManager.getCompanion();
          String message = "getLocation onStatusChanged callback : " + provider + ", " + status;
          FinAppTrace.d("NormalLocationManager", message);
        }

        @Override
        public void onProviderEnabled(String provider) {
          NormalLocationManager.getCompanion();
          String message = "getLocation onProviderEnabled callback : " + provider;
          FinAppTrace.d("NormalLocationManager", message);
        }

        @Override
        public void onProviderDisabled(String provider) {
          NormalLocationManager.getCompanion();
          String message = "getLocation onProviderDisabled callback : " + provider;
          FinAppTrace.d("NormalLocationManager", message);
        }

        public LocationUpdateListener(NormalLocationManager.ProviderSearchTask.SingleUpdateRequester requester) {
          this.requester = requester;
        }
      }
    }
  }

  @Deprecated
  public static final Companion companion = new Companion((DefaultConstructorMarker) null);

  /**
   * Static access to the private getLastKnownLocation for ProviderSearchTask.
   */
  public static final Location queryLastKnownLocation(NormalLocationManager target, Context context) {
    return target.getLastKnownLocation(context);
  }

  public static final Companion getCompanion() {
        return companion;
    }
}
