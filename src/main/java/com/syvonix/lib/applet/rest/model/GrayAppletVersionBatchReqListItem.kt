/*
 * Pairs one appId with its key/value config entries for a batch request.
 */
package com.syvonix.lib.applet.rest.model

data class GrayAppletVersionBatchReqListItem(
    val appId: String,
    val confList: List<GrayAppletVersionConfig>
)
