package com.syvonix.lib.applet.modules.report.model

/**
 * payload
 */
data class AppletStartEventPayload(
    private val load_time: Long,
    private val event_desc: String?,
    private val province: String?
): EventPayload()
