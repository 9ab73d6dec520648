/*
 * Report request wrapping one PrivateReportRecord with a default PrivateReportExp; construction
 * runs initData to stamp timestamp, uuid and sign.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.modules.report.model.PrivateReportRecord
import com.syvonix.lib.applet.network.RequestUtilsKt.signParams
import java.util.UUID

data class PrivateReportReq(
    val data: PrivateReportRecord,
    val exp: PrivateReportExp = PrivateReportExp()
) : BaseReq() {

    init {
        initData()
    }

    /**
     * Each call replaces timestamp, uuid and sign with fresh values.
     */
    fun initData() {
        timestamp = System.currentTimeMillis() / 1000L
        uuid = UUID.randomUUID().toString()
        sign = signParams("timestamp=$timestamp", "uuid=$uuid")
    }
}
