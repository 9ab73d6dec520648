package com.syvonix.lib.applet.modules.report.model

/**
 * 设备信息
 */
data class DeviceInfo(
    val device_id: String,
    val os: String,
    val os_version: String,
    val brand: String,
    val model: String,
    val screen_size: String
)
