/*
 * Requests a single location through the SmartLocation library's Google Play Services provider
 * with a 30-second timeout, and reverse-geocodes a location into one address string.
 * requestLocation stores the callback, starts location updates and a geofence with this object as
 * listener, and arms the timer. Whichever of onLocationUpdated or the timer runs first stops
 * updates and reports through callback, and onLocationUpdated also disposes the timer.
 * stopLocation cancels both without reporting, and the host has to forward onActivityResult so the
 * current provider receives it.
 */
package com.syvonix.lib.applet.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;

import io.nlopez.smartlocation.OnGeofencingTransitionListener;
import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.OnReverseGeocodingListener;
import io.nlopez.smartlocation.SmartLocation;
import io.nlopez.smartlocation.geofencing.model.GeofenceModel;
import io.nlopez.smartlocation.geofencing.utils.TransitionGeofence;
import io.nlopez.smartlocation.location.providers.LocationGooglePlayServicesProvider;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

final public class SmartLocationManager implements OnLocationUpdatedListener, OnGeofencingTransitionListener {

  /**
   * callback is set only by requestLocation and read by onLocationUpdated and notifyTimeout, which
   * skip reporting while it is null.
   */
  public LocationCallback callback;
  public LocationGooglePlayServicesProvider locationProvider;
  /**
   * timeoutDisposable belongs to the latest request; disposing it keeps its timer from reporting a
   * failure.
   */
  public Disposable timeoutDisposable;
  public final Context context;
  public SmartLocationManager(Context context) {
    Intrinsics.checkParameterIsNotNull(context, "context");
    this.context = context;
    // Reads and logs the cached location; the returned Location is discarded.
    this.getCachedLocation();
  }

  public final void reverseGeocode(Location location, Function1<? super String, Unit> reversedLocation) {
    Intrinsics.checkParameterIsNotNull(reversedLocation, "reversedLocation");
    // A null location answers null at once; otherwise the result arrives later through
    // ReverseGeocodeListener, which calls back only when at least one address is found.
    if (location == null) {
      reversedLocation.invoke(null);
    } else {
      SmartLocation.with(this.context).geocoding().reverse(location, new SmartLocationManager.ReverseGeocodeListener(reversedLocation));
    }

  }

  /**
   * Each call replaces the stored callback and creates a new locationProvider, which
   * onActivityResult then forwards to.
   */
  public final void requestLocation(LocationCallback callback) {
    Intrinsics.checkParameterIsNotNull(callback, "callback");
    if (this.timeoutDisposable != null) {
      // Disposing the previous timer keeps an older request's timeout from failing this one.
      this.timeoutDisposable.dispose();
    }
    this.callback = (LocationCallback) callback;
    this.locationProvider = new LocationGooglePlayServicesProvider();
    LocationGooglePlayServicesProvider provider = this.locationProvider;
    if (provider != null) {
      // Asks the provider to check the device location settings before requesting updates.
      provider.setCheckLocationSettings(true);
    }

    SmartLocation.Builder builder = new SmartLocation.Builder(this.context);
    // logging(true) turns on the library's own logging for this instance.
    SmartLocation smartLocation = builder.logging(true).build();
    // Updates arrive in onLocationUpdated because this object is the listener.
    smartLocation.location(this.locationProvider).start(this);
    // Fixed geofence with id "1"; its events only reach the log in onGeofenceTransition.
    GeofenceModel geofence = (new GeofenceModel.Builder("1")).setTransition(1).setLatitude(39.47453120000001D).setLongitude(-0.358065799999963D).setRadius(500.0F).build();
    smartLocation.geofencing().add(geofence).start(this);
    // fails the request when no location arrives within 30 seconds
    this.timeoutDisposable = Single.timer(30000L,TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
      @Override
      public final void accept(Long tick) {
        SmartLocationManager.getCompanion();
        FinAppTrace.e("SmartLocationManager", "onLocationUpdatedTimeoutDisposable");
        // The timer firing and the timer failing end the same way: updates stop and callback gets
        // onFailure.
        SmartLocationManager.handleTimeout(SmartLocationManager.this);
      }
    }, new Consumer<Throwable>() {
      @Override
      public final void accept(Throwable it) {
        SmartLocationManager.getCompanion();
        Intrinsics.checkExpressionValueIsNotNull(it, "it");
        String message = "onLocationUpdatedTimeoutDisposable " + it.getLocalizedMessage();
        FinAppTrace.e("SmartLocationManager", message);
        SmartLocationManager.handleTimeout(SmartLocationManager.this);
      }
    });
  }

  /**
   * Logs geofence events; the appended id is "null" when the geofence is missing.
   */
  @Override
  public void onGeofenceTransition(TransitionGeofence event) {
    String msg = "";
    if (event == null) {
      msg = "Null geofence";
    } else {
      StringBuilder msgBuilder = new StringBuilder();
      msgBuilder.append("Transition ");
      msgBuilder.append(this.transitionName(event.getTransitionType()));
      msgBuilder.append(" for Geofence with id = ");
      GeofenceModel geofence = event.getGeofenceModel();
      msgBuilder.append(geofence != null ? geofence.toGeofence().getRequestId() : null);
      msg = msgBuilder.toString();
    }
    FinAppTrace.d("SmartLocationManager", msg);
  }

  /**
   * Maps 1 to enter and 2 to exit; every other value, e.g. 4, reads as dwell.
   */
  private final String transitionName(int transition) {
    String result = null;
    switch (transition) {
      case 1:
        result = "enter";
        break;
      case 2:
        result = "exit";
        break;
      default:
        result = "dwell";
    }
    return result;
  }

  /**
   * Logs the cached location with six decimals, e.g. latitude 12.3456789 as 12.345679; returns
   * null and logs nothing when no location is cached.
   */
  private final Location getCachedLocation() {
    Location location = SmartLocation.with(this.context).location().getLastLocation();
    if (location != null) {
      String log = String.format("[From Cache] Latitude %.6f, Longitude %.6f", Arrays.copyOf(new Object[]{location.getLatitude(), location.getLongitude()}, 2));
      Intrinsics.checkExpressionValueIsNotNull(log, "java.lang.String.format(format, *args)");
      FinAppTrace.d("SmartLocationManager", log);
    }
    return location;
  }


  /**
   * Updates are stopped before the failure is reported; with no stored callback nobody is told.
   */
  private final void notifyTimeout() {
    FinAppTrace.d("SmartLocationManager", "onLocationUpdatedTimeout");
    this.stopLocationUpdates();
    LocationCallback callback = this.callback;
    if (callback != null) {
      callback.onFailure();
    }
  }

  /**
   * Stops both the location() request and the geofencing() request that requestLocation started.
   */
  private final void stopLocationUpdates() {
    SmartLocation.with(this.context).location().stop();
    SmartLocation.with(this.context).geofencing().stop();
  }

  /**
   * Cancels the timer and stops updates without notifying callback.
   */
  public final void stopLocation() {
    if (this.timeoutDisposable != null) {
      this.timeoutDisposable.dispose();
    }
    this.stopLocationUpdates();
  }

  final static public class ReverseGeocodeListener implements OnReverseGeocodingListener {
    public final Function1 callback;

    @Override
    public final void onAddressResolved(Location location, List<Address> locations) {
      if (locations.size() > 0) {
          Address result = (Address)locations.get(0);
          StringBuilder sb = new StringBuilder();
          List strArr = new ArrayList();
          int index = 0;
          Intrinsics.checkExpressionValueIsNotNull(result, "result");
          int maxAddressLineIndex = result.getMaxAddressLineIndex();
          if (maxAddressLineIndex >= 0) {
              while (true) {
                  strArr.add(result.getAddressLine(index));
                  if (index == maxAddressLineIndex) {
                    break;
                  }
                  index += 1;
              }
          }
          String ret = TextUtils.join(", ", strArr);

          StringBuilder str = sb.append(ret);
          callback.invoke(str.toString());

      }
    }

    public ReverseGeocodeListener(Function1 callback) {
      this.callback = callback;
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
   * Forwards only once requestLocation has created a locationProvider.
   */
  public final void onActivityResult(int requestCode, int resultCode, Intent data, ICallback resultCallback) {
    LocationGooglePlayServicesProvider provider = this.locationProvider;
    if (provider != null) {
      provider.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onLocationUpdated(Location location) {
    // The timer is disposed first so the pending timeout no longer fires after this result.
    Disposable disposable = this.timeoutDisposable;
    if (disposable != null) {
      disposable.dispose();
    }
    this.stopLocationUpdates();
    // Both outcomes go to the same stored callback; a null location counts as failure.
    if (location == null) {
      LocationCallback failureCallback = this.callback;
      if (failureCallback != null) {
        failureCallback.onFailure();
      }
    } else {
      LocationCallback successCallback = this.callback;
      if (successCallback != null) {
          successCallback.onLocation(location);
      }
    }
  }

  /**
   * Static entry point the timer's anonymous consumers use to reach the private notifyTimeout.
   */
  public static final void handleTimeout(SmartLocationManager manager) {
    manager.notifyTimeout();
  }

  @Deprecated
  public static final Companion companion = new Companion((DefaultConstructorMarker)null);

  public static final Companion getCompanion() {
    return companion;
  }
}
