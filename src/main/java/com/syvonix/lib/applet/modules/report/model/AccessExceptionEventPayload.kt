package com.syvonix.lib.applet.modules.report.model

/**
 * payload
 */
data class AccessExceptionEventPayload(
    private val url: String,
    private val event_desc: String
): EventPayload()
