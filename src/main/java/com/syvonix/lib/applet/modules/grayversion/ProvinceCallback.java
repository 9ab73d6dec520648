package com.syvonix.lib.applet.modules.grayversion;

import com.syvonix.lib.applet.client.FinAppTrace;

import f.i;
import f.k.b.b_2;
import f.k.c.j;

public final class ProvinceCallback extends j implements b_2 {
    public static final ProvinceCallback INSTANCE = new ProvinceCallback();

    public ProvinceCallback() {
        super(1);
    }

    /**
     * Each result overwrites the shared province. Later getProvinceName calls resolve this value.
     */
    public final void onProvinceResolved(String str) {
        GrayVersionManager.province = str;
        FinAppTrace.d("GrayVersionManager", "reverseLocation : " + GrayVersionManager.province);
    }

    @Override
    public Object invoke(Object obj) {
        onProvinceResolved((String) obj);
        return i.a;
    }
}
