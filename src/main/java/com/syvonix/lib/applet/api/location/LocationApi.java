/*
 * Answers getLocation by starting a LocationHelper and building the JSON reply from a reported
 * Location. Latitude and longitude go through the lazily built CoordinateTransform's wgs84ToGcj02
 * first. Each request stops the previous helper and replaces locationProvider. Activity results
 * and onDestroy are forwarded only to that field, so they reach only the newest request's helper.
 */
package com.syvonix.lib.applet.api.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.location.Coordinate;
import com.syvonix.lib.applet.location.CoordinateTransform;
import com.syvonix.lib.applet.location.LocationCallback;
import com.syvonix.lib.applet.location.LocationHelper;

import kotlin.LazyKt;

import kotlin.Lazy;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * this module get the location info
 */
public final class LocationApi extends BaseApi {

    /**
     * One reflective descriptor for the converter property, filled once in the static block;
     * location handling never reads it.
     */
    public static final KProperty[] propertyDescriptors;

    /**
     * Built on the first getValue and cached, so every later location reuses the same transform
     * for this LocationApi.
     */
    public final Lazy coordinateConverterDelegate = LazyKt.lazy(CoordinateConverterFactory.INSTANCE);
    /**
     * Newest helper, or null before the first getLocation; it still holds the helper after that
     * helper is stopped.
     */
    public LocationHelper locationProvider;

    public LocationApi(Context context) {
        super(context);
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        switch (event.hashCode()) {
            case -316023509:
                // Only getLocation is handled here.
                if (event.equals("getLocation")) {
                    requestLocation(callback);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public String[] apis() {
        return new String[]{
                "getLocation"
        };
    }

    /**
     * get the location and transform coordinate system
     *
     * @param callback ICallBack
     */
    private void requestLocation(@NotNull ICallback callback) {
        // A fresh helper per request. An earlier helper that is still running is stopped before
        // this field is replaced.
        if (locationProvider != null) {
            locationProvider.stop();
        }
        locationProvider = new LocationHelper(getContext());
        locationProvider.requestLocation(new LocationCallback() {

            @Override
            public void onLocation(@NotNull Location location) {
                try {
                    JSONObject result = new JSONObject();
                    // Only latitude and longitude are converted; speed, accuracy and altitude are
                    // copied from the raw Location.
                    Coordinate kv = coordinateConverterOf(LocationApi.this).wgs84ToGcj02(location.getLatitude(), location.getLongitude());
                    double latitude = kv.getLatitude();
                    double longitude = kv.getLongitude();
                    result.put("latitude", latitude);
                    result.put("longitude", longitude);
                    result.put("speed", location.getSpeed());
                    result.put("accuracy", location.getAccuracy());
                    result.put("altitude", location.getAltitude());
                    // Both of these fields are sent as the literal 0, unlike accuracy above, which
                    // comes from the Location.
                    result.put("verticalAccuracy", 0);
                    result.put("horizontalAccuracy", 0);
                    callback.onSuccess(result);
                } catch (JSONException e) {
                    FinAppTrace.e("RequestLocationModule", "getLocation assemble result exception!");
                    callback.onFail();
                }
            }

            @Override
            public void onFailure() {
                callback.onFail();
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent, @NotNull ICallback callback) {
        // Base handling runs first, then the result goes to the current helper. Before any
        // getLocation there is no helper, and nothing more happens.
        super.onActivityResult(requestCode, resultCode, intent, callback);
        if (locationProvider != null) {
            locationProvider.onActivityResult(requestCode, resultCode, intent, callback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (locationProvider != null) {
            // Stops the helper; the field keeps the stopped instance.
            locationProvider.stop();
        }
    }

    /**
     * Static accessor through which the anonymous callback reaches the private lazy getter.
     */
    public static final CoordinateTransform coordinateConverterOf(LocationApi $receiver) {
        return $receiver.getCoordinateConverter();
    }

    private final CoordinateTransform getCoordinateConverter() {
        Lazy lazy = coordinateConverterDelegate;
        return (CoordinateTransform) lazy.getValue();
    }

    static {
        // Builds the one-element descriptor array and a Marker that is not kept; neither affects
        // location handling.
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(LocationApi.class), "coordinateConverter", "getCoordinateConverter()Lcom/syvonix/lib/applet/modules/location/CoordinateConverter;");
        Reflection.property1(property);
        properties[0] = property;
        propertyDescriptors = properties;
        new Marker(null);
    }

    public static final class Marker {
        public Marker() {
        }

        /**
         * The DefaultConstructorMarker argument is ignored.
         */
        public Marker(DefaultConstructorMarker marker) {
            this();
        }
    }
}
