/*
 * Error callback for fetchLicenseConfig: it reports the failure against the config-info URL it was
 * built with and logs the message under the LicenseConfigManager tag, leaving the current config
 * untouched.
 */
package com.syvonix.lib.applet.device;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.network.RequestUtilsKt;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

public final class LicenseFetchErrorHandler<T> implements Consumer<Throwable> {

    private final String configInfoPath;

    public LicenseFetchErrorHandler(String url) {
        this.configInfoPath = url;
    }

    @Override
    public final void accept(Throwable throwable) {
        String url = this.configInfoPath;
        Intrinsics.checkExpressionValueIsNotNull((Object) throwable, "throwable");
        RequestUtilsKt.reportFailure(url, throwable);
        FinAppTrace.e("LicenseConfigManager", "getLicenseConfig : " + throwable.getLocalizedMessage());
    }
}
