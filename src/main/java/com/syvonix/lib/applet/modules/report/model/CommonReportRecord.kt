package com.syvonix.lib.applet.modules.report.model

/**
 * 上报项
 */
data class CommonReportRecord(
    /**
     * 小程序信息
     */
    val app_info: CommonAppInfo,
    /**
     * 设备信息
     */
    val device_info: CommonDeviceInfo,
    /**
     * 环境信息
     */
    val env_info: EnvInfo,
    /**
     * 扩展信息
     */
    val extend_info: ExtendInfo = ExtendInfo()
)
