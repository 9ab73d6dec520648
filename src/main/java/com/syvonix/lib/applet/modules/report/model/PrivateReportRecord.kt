/*
 * Groups app and device info, events and extra data into one report, stamped with report_time.
 */
package com.syvonix.lib.applet.modules.report.model

data class PrivateReportRecord(
    val app_info: AppInfo,
    val device_info: DeviceInfo,
    val events: List<Event<Any>>,
    val report_time: Long,
    val extend_info: Map<String, Any>
)
