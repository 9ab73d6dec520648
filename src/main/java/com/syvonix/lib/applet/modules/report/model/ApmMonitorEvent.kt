/*
 * Carries an APM monitoring event whose type and name come from the caller instead of being fixed.
 */
package com.syvonix.lib.applet.modules.report.model

import com.google.gson.JsonObject

/**
 * The payload is a raw Gson JsonObject, so Event is typed with JsonObject and the fields pass
 * through unchanged.
 */
data class ApmMonitorEvent(
    override val event_type: String,
    override val event_name: String,
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: JsonObject
) : Event<JsonObject>(
    event_type,
    event_name,
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
