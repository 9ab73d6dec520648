/*
 * Single-app request; construction stamps the inherited timestamp, uuid and sign fields.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.network.RequestUtilsKt.signParams
import java.util.UUID

data class GrayAppletVersionReq(
    val appId: String,
    val confList: List<GrayAppletVersionConfig>,
    val exp: Exp
) : BaseReq() {
    init {
        timestamp = System.currentTimeMillis() / 1000L
        uuid = UUID.randomUUID().toString()
        // Unlike the batch request, appId is part of the signed parameters.
        sign = signParams("appId=$appId", "timestamp=$timestamp", "uuid=$uuid")
    }
}
