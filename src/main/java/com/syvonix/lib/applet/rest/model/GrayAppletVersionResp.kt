/*
 * Result for one app: its appId and the version number as Int.
 */
package com.syvonix.lib.applet.rest.model

data class GrayAppletVersionResp(
    val appId: String,
    val version: Int
)
