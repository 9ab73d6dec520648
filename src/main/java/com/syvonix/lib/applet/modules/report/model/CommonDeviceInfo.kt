package com.syvonix.lib.applet.modules.report.model

/**
 * 小程序数据上报通用结构
 */

/**
 * 设备信息
 */
data class CommonDeviceInfo(
    val device_id: String,
    val model: String,
    val os: String,
    val os_version: String
)
