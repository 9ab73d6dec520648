package com.syvonix.lib.applet.modules.report.model

/**
 * 应用信息
 */
data class AppInfo(
    val app_id: String,
    val name: String,
    val app_version: String,
    val sdk_key: String,
    val sdk_version: String
)
