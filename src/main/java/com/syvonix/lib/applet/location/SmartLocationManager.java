package com.syvonix.lib.applet.location;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.text.TextUtils;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.d.h.h.SmartLocation;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.google.android.gms.location.internal.ParcelableGeofence;

import e.a.a0.b_2;
import e.a.c0.f_2;
import e.a.u;

import f.k.c.i;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Gets one location through SmartLocation with a 30 second timeout, and logs geofence transitions
 * and the cached location.
 */
final public class SmartLocationManager implements com.syvonix.lib.applet.d.h.h.c_2, com.syvonix.lib.applet.d.h.h.b_2 {

  public LocationCallback callback;
  public com.syvonix.lib.applet.d.h.h.i.e.a_2 geofenceListener;
  public b_2 timeoutDisposable;
  public final Context context;
  public SmartLocationManager(Context context) {
    if (context == null) i.a("context");
    this.context = context;
    // Only logs the cached location, if any; the returned value is not kept.
    this.getCachedLocation();
  }

  /**
   * A null location yields null at once. Otherwise the first address's lines, joined by ", ", are
   * passed on.
   */
  public final void reverseGeocode(Location location, f.k.b.b_2<? super String, f.i> reversedLocation) {
    if (reversedLocation == null) i.a("reversedLocation");
    if (location == null) {
      reversedLocation.invoke(null);
    } else {
      SmartLocation.with(this.context).a().a(location, new SmartLocationManager.ReverseGeocodeListener(reversedLocation));
    }

  }

  /**
   * Each call replaces the stored callback and creates a new geofenceListener, which
   * onActivityResult then forwards to.
   */
  public final void requestLocation(LocationCallback callback) {
    if (callback == null) i.a("callback");
    this.callback = (LocationCallback) callback;
    this.geofenceListener = new com.syvonix.lib.applet.d.h.h.i.e.a_2();
    com.syvonix.lib.applet.d.h.h.i.e.a_2 provider = this.geofenceListener;
    if (provider != null) {
      provider.a(true);
    }

    SmartLocation.b_2 builder = new SmartLocation.b_2(this.context);
    SmartLocation smartLocation = builder.a(true).a();
    smartLocation.a(this.geofenceListener).a(this);
    // Fixed geofence with id "1"; its events only reach the log in a(event).
    com.syvonix.lib.applet.d.h.h.h.c.a_2 geofence = (new com.syvonix.lib.applet.d.h.h.h.c.a_2.b_2("1")).b(1).a(39.47453120000001D).b(-0.358065799999963D).a(500.0F).a();
    smartLocation.b().a(geofence).a(this);
    // fails the request when no location arrives within 30 seconds
    this.timeoutDisposable = u.a(30000L,TimeUnit.MILLISECONDS).a((f_2)(new f_2<Long>() {
      @Override
      public final void accept(Long tick) {
        SmartLocationManager.getCompanion();
        FinAppTrace.e("SmartLocationManager", "onLocationUpdatedTimeoutDisposable");
        // Both the timeout and a timer error stop updates and report failure.
        SmartLocationManager.handleTimeout(SmartLocationManager.this);
      }
    }), (f_2)(new f_2<Throwable>() {
      @Override
      public final void accept(Throwable it) {
        SmartLocationManager.getCompanion();
        i.a(it, "it");
        String message = "onLocationUpdatedTimeoutDisposable " + it.getLocalizedMessage();
        FinAppTrace.e("SmartLocationManager", message);
        SmartLocationManager.handleTimeout(SmartLocationManager.this);
      }
    }));
  }

  /**
   * Logs geofence events; the appended id is "null" when the geofence or its parcel is missing.
   */
  @Override
  public void a(com.syvonix.lib.applet.d.h.h.h.d.a_2 event) {
    String msg = "";
    if (event == null) {
      msg = "Null geofence";
    } else {
      StringBuilder msgBuilder = new StringBuilder();
      msgBuilder.append("Transition ");
      msgBuilder.append(this.transitionName(event.b()));
      msgBuilder.append(" for Geofence with id = ");
      com.syvonix.lib.applet.d.h.h.h.c.a_2 geofence = event.a();
      ParcelableGeofence parcel = (ParcelableGeofence) (geofence != null ? geofence.h() : null);
      msgBuilder.append(parcel != null ? parcel.b_4 : null);
      msg = msgBuilder.toString();
    }
    FinAppTrace.d("SmartLocationManager", msg);
  }

  /**
   * 1 maps to enter, 2 to exit, and every other value to dwell.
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

  private final Location getCachedLocation() {
    Location location = SmartLocation.with(this.context).location().a();
    if (location != null) {
      String log = String.format("[From Cache] Latitude %.6f, Longitude %.6f", Arrays.copyOf(new Object[]{location.getLatitude(), location.getLongitude()}, 2));
      i.a(log, "java.lang.String.format(format, *args)");
      FinAppTrace.d("SmartLocationManager", log);
    }
    return location;
  }


  /**
   * Stops updates, then reports failure only if a callback has been set.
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
   * Stops both the location() request and the b() request that requestLocation started.
   */
  private final void stopLocationUpdates() {
    SmartLocation.with(this.context).location().b();
    SmartLocation.with(this.context).b().a();
  }

  public final void stopLocation() {
    this.stopLocationUpdates();
  }

  final static public class ReverseGeocodeListener implements com.syvonix.lib.applet.d.h.h.d_2 {
    public final f.k.b.b_2 callback;

    @Override
    public final void a(Location location, List<Address> locations) {
      // With no addresses, the callback is never invoked.
      if (locations.size() > 0) {
          Address result = (Address)locations.get(0);
          StringBuilder sb = new StringBuilder();
          List strArr = new ArrayList();
          int index = 0;
          i.a(result, "result");
          // getMaxAddressLineIndex is -1 when there are no lines, which gives an empty string;
          // lines "A" and "B" give "A, B".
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

    public ReverseGeocodeListener(f.k.b.b_2 callback) {
      this.callback = callback;
    }
  }

  final static public class Companion {

    public Companion() {
    }

    public Companion(f.k.c.f_2 marker) {
      this();
    }

  }

  /**
   * Forwards only once requestLocation has created a geofenceListener.
   */
  public final void onActivityResult(int requestCode, int resultCode, Intent data, ICallback resultCallback) {
    com.syvonix.lib.applet.d.h.h.i.e.a_2 provider = this.geofenceListener;
    if (provider != null) {
      provider.a(requestCode, resultCode, data);
    }
  }

  /**
   * Cancels the timeout first so it cannot report failure after this result; a null location is
   * reported as a failure.
   */
  @Override
  public void a(Location location) {
    b_2 disposable = this.timeoutDisposable;
    if (disposable != null) {
      disposable.dispose();
    }
    this.stopLocationUpdates();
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

  public static final void handleTimeout(SmartLocationManager manager) {
    manager.notifyTimeout();
  }

  @Deprecated
  public static final Companion companion = new Companion((f.k.c.f_2)null);

  public static final Companion getCompanion() {
    return companion;
  }
}
