/*
 * Gathers device and location attributes into one static map and turns them into gray-release
 * version configs for an applet. initParams fills model, system version, runtime version and
 * network type, then starts location: with permission granted LocationFetchTask requests a fix,
 * otherwise a permission activity may be launched. The location and province callbacks later write
 * coordinates and province into this class's static fields. getGrayVersionConfigs refreshes the
 * network type and joins the map with configs supplied by the host.
 */
package com.syvonix.lib.applet.modules.grayversion;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.device.NetworkManager;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.location.CoordinateTransform;
import com.syvonix.lib.applet.location.LocationHelper;
import com.syvonix.lib.applet.location.ProvinceResolver;
import com.syvonix.lib.applet.modules.permission.PermissionKt;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class GrayVersionManager {

    public static final KProperty[] propertyDelegates;
    public static final GrayVersionManager INSTANCE;
    /**
     * Stays null until ProvinceCallback receives a reverse-geocode result.
     */
    public static String province;
    public static LocationHelper locationHelper;
    /**
     * Insertion-ordered, so configs come out in the order their keys were first added; putting an
     * existing key replaces its value in place.
     */
    public static final Map<String, Object> params;
    public static final Lazy coordinateConverterLazy$delegate;

    static {
        PropertyReference1Impl coordinateConverterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(GrayVersionManager.class), "coordinateConverter", "getCoordinateConverter()Lcom/syvonix/lib/applet/modules/location/CoordinateConverter;");
        Reflection.property1(coordinateConverterProperty);
        propertyDelegates = new KProperty[]{coordinateConverterProperty};
        INSTANCE = new GrayVersionManager();
        params = new LinkedHashMap();
        // Kotlin's default lazy mode is synchronized, so concurrent first reads still create a
        // single transform.
        coordinateConverterLazy$delegate = LazyKt.lazy((Function0) CoordinateConverterFactory.INSTANCE);
    }

    private final CoordinateTransform resolveCoordinateConverter() {
        return (CoordinateTransform) ((Lazy) coordinateConverterLazy$delegate).getValue();
    }

    /**
     * These accessors ignore the manager argument and read or write the static fields directly.
     */
    public static final CoordinateTransform access$resolveCoordinateConverter(GrayVersionManager manager) {
        return manager.resolveCoordinateConverter();
    }

    public static final void access$setLocationHelper$p(GrayVersionManager manager, LocationHelper helper) {
        locationHelper = helper;
    }

    public static final void access$setProvince$p(GrayVersionManager manager, String value) {
        province = value;
    }

    public static final Map access$getParams$p(GrayVersionManager manager) {
        return params;
    }

    public static final LocationHelper access$getLocationHelper$p(GrayVersionManager manager) {
        return locationHelper;
    }

    public static final String access$getProvince$p(GrayVersionManager manager) {
        return province;
    }

    public final List<GrayAppletVersionConfig> getGrayVersionConfigs(String str) {
        Intrinsics.checkParameterIsNotNull(str, "appId");
        // Refreshes netType first, so a network change since initParams shows up.
        putNetworkType();
        Map<String, Object> map = params;
        // Each map entry becomes one config. For example, after initParams with a network type
        // present, four configs come out (phoneModels, aSysVer, aRunTimeVer, netType), plus
        // longitude and latitude once a fix has arrived.
        Collection arraylist = new ArrayList(map.size());
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            arraylist.add(new GrayAppletVersionConfig(entry.getKey(), entry.getValue()));
        }
        List<GrayAppletVersionConfig> mutableList = CollectionsKt.toMutableList(arraylist);
        // Host configs are appended after the map's own; a null result counts as empty, and
        // duplicate keys are not merged.
        List grayAppletVersionConfigs = FinAppClient.INSTANCE.getAppletHandler().getGrayAppletVersionConfigs(str);
        if (grayAppletVersionConfigs == null) {
            grayAppletVersionConfigs = CollectionsKt.emptyList();
        }
        mutableList.addAll(grayAppletVersionConfigs);
        FinAppTrace.d("GrayVersionManager", "grayAppletVersionConfigs : " + mutableList);
        return mutableList;
    }

    /**
     * A null network type leaves any earlier netType in place; a null application throws
     * NullPointerException.
     */
    private final void putNetworkType() {
        Application app = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (app != null) {
            String networkType = NetworkManager.getNetworkType(app);
            if (networkType != null) {
                params.put("netType", networkType);
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    @SuppressLint({"CheckResult"})
    public final void requestLocationPermission() {
        Application app = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (app == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        // With permission already granted, the fix is requested at once and no activity is shown.
        if (PermissionKt.isPermissionGranted(app, "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION")) {
            LocationFetchTask.INSTANCE.fetchLocation();
            return;
        }
        FinAppConfig finAppConfig = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
        // A missing config, or one that disables permission requests, leaves location unrequested.
        // NEW_TASK is needed because the activity starts from the application context.
        if (finAppConfig != null && !finAppConfig.isDisableRequestPermissions()) {
            Intent intent = new Intent(app, RequestLocationPermissionsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
        }
    }

    /**
     * Province may still be null if no reverse-geocode result has arrived yet.
     */
    public final String getProvinceName() {
        String str = province;
        String resolve = ProvinceResolver.resolve(str);
        FinAppTrace.d("GrayVersionManager", "province : " + resolve);
        return resolve;
    }

    /**
     * Order matters: fixed device fields come first, then network type, then the location request.
     * Its callbacks add coordinates and province later, so configs built before that lack them.
     */
    public final void initParams() {
        Map<String, Object> map = params;
        String str = Build.MODEL;
        Intrinsics.checkExpressionValueIsNotNull(str, "Build.MODEL");
        map.put("phoneModels", str);
        params.put("aSysVer", Singletons.getAndroidSystemVersion());
        params.put("aRunTimeVer", "2.12.39");
        putNetworkType();
        requestLocationPermission();
    }
}
