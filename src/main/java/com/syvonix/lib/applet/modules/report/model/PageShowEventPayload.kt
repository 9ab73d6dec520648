/*
 * Page id and path of the shown page; Gson also writes private fields.
 */
package com.syvonix.lib.applet.modules.report.model

data class PageShowEventPayload(
    /**
     * page id
     */
    private val page_id: String,
    /**
     * page 路径
     */
    private val path: String
) : EventPayload()
