/*
 * Bundles app id and version strings, used as CommonReportRecord's app_info.
 */
package com.syvonix.lib.applet.modules.report.model

data class CommonAppInfo(
    val app_id: String,
    val base_library_version: String,
    val sdk_version: String
)
