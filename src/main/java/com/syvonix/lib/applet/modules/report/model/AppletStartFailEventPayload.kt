/*
 * Payload for AppletStartFailEvent, carrying a nullable failure description string.
 */
package com.syvonix.lib.applet.modules.report.model

data class AppletStartFailEventPayload(
    private val event_desc: String?
) : EventPayload()
