/*
 * A page_hide event whose type and name are fixed from the constants, carrying a
 * PageHideEventPayload, the same class toEvent picks for page_hide rows.
 */
package com.syvonix.lib.applet.modules.report.model

data class PageHideEvent(
    override val timestamp: Long,
    override val applet_id: String,
    override val applet_ver: String,
    override val applet_sequence: Int,
    override val is_gray: Boolean,
    override val payload: PageHideEventPayload
) : Event<EventPayload>(
    REPORT_EVENT_TYPE_PAGE_HIDE,
    REPORT_EVENT_NAME_PAGE_HIDE,
    timestamp,
    applet_id,
    applet_ver,
    applet_sequence,
    is_gray,
    payload
)
