/*
 * Batch request body of per-app config lists; construction fills the inherited timestamp, uuid and
 * sign fields.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.network.RequestUtilsKt.signParams
import java.util.UUID

data class GrayAppletVersionBatchReq(
    val reqList: List<GrayAppletVersionBatchReqListItem>,
    val exp: Exp
) : BaseReq() {
    init {
        timestamp = System.currentTimeMillis() / 1000L
        uuid = UUID.randomUUID().toString()
        // Signed over timestamp and uuid only.
        sign = signParams("timestamp=$timestamp", "uuid=$uuid")
    }
}
