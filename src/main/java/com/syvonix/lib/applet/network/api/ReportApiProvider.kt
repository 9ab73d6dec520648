package com.syvonix.lib.applet.network.api

/**
 * The APM private report call (AppletApi.reportPrivate) for apm's report actions.
 */
object ReportApiProvider {
    @JvmStatic
    fun getApi(): AppletApi = AppletApiHolder.appletApi
}
