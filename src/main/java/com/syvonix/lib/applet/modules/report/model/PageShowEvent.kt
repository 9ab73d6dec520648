/*
 * A page_show event whose type and name are fixed from the constants, carrying a
 * PageShowEventPayload, the same class toEvent picks for page_show rows.
 */
package com.syvonix.lib.applet.modules.report.model

data class PageShowEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: PageShowEventPayload
) : Event<EventPayload>(
    REPORT_EVENT_TYPE_PAGE_SHOW,
    REPORT_EVENT_NAME_PAGE_SHOW,
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
