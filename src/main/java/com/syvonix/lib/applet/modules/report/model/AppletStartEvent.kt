/*
 * Models one applet-start report event and passes the fixed type key "applet_start" and a fixed
 * display name to Event.
 */
package com.syvonix.lib.applet.modules.report.model

/**
 * The payload is narrowed to AppletStartEventPayload under the EventPayload superclass type.
 */
data class AppletStartEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: AppletStartEventPayload
) : Event<EventPayload>(
    "applet_start",
    "小程序启动",
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
