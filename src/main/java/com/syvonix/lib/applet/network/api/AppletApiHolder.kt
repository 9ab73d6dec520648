package com.syvonix.lib.applet.network.api

import com.syvonix.lib.applet.network.ApiClientHolder

/**
 * The one AppletApi. It is taken from ApiClientHolder's Retrofit on every read, so after
 * resetRetrofit the next call uses the current base URL and debug setting.
 */
object AppletApiHolder {
    @JvmStatic
    val appletApi: AppletApi
        get() = ApiClientHolder.INSTANCE.getRetrofit().create(AppletApi::class.java)

    // Java can't reach Kotlin's default arguments; these make the two Java calls with them.

    @JvmStatic
    fun getLicenseConfig() = appletApi.getLicenseConfig()

    @JvmStatic
    fun getLatestFrameworkInfo(sdkVer: String) = appletApi.getLatestFrameworkInfo(sdkVer = sdkVer)
}
