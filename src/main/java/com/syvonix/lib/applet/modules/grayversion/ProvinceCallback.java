/*
 * One-argument Kotlin function given to LocationHelper.reverseGeocode; it stores the resolved
 * province in GrayVersionManager.province, overwriting any earlier value, and logs it.
 */
package com.syvonix.lib.applet.modules.grayversion;

import com.syvonix.lib.applet.client.FinAppTrace;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ProvinceCallback extends Lambda implements Function1 {
    public static final ProvinceCallback INSTANCE = new ProvinceCallback();

    public ProvinceCallback() {
        super(1);
    }

    public final void onProvinceResolved(String str) {
        GrayVersionManager.province = str;
        FinAppTrace.d("GrayVersionManager", "reverseLocation : " + GrayVersionManager.province);
    }

    @Override
    public Object invoke(Object obj) {
        // The cast expects a String or null; any other argument type throws ClassCastException.
        onProvinceResolved((String) obj);
        return Unit.INSTANCE;
    }
}
