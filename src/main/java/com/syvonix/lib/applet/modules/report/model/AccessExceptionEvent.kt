/*
 * Models one access-exception report event and passes a fixed type key and a fixed display name to
 * Event.
 */
package com.syvonix.lib.applet.modules.report.model

/**
 * The payload is narrowed to AccessExceptionEventPayload, while the superclass type argument stays
 * EventPayload.
 */
data class AccessExceptionEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: AccessExceptionEventPayload
) : Event<EventPayload>(
    "access_exception",
    "无法访问业务内容",
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
