/*
 * Models a sandbox crash report event whose constructor values are forwarded unchanged to the
 * Event base.
 */
package com.syvonix.lib.applet.modules.report.model

/**
 * The base also receives the fixed type key "sandbox_crash" and an escaped label.
 */
data class SandboxCrashEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: SandboxCrashEventPayload
) : Event<EventPayload>("sandbox_crash", "\u5b89\u5168\u6c99\u7bb1\u5d29\u6e83",
    timestamp, applet_id, applet_ver, applet_sequence, is_gray, payload)
