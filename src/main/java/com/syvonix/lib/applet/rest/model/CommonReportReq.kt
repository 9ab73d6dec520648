/*
 * Wraps a report record and its extra data in a BaseReq whose timestamp, uuid and signature are
 * all set when the object is built.
 */
package com.syvonix.lib.applet.rest.model

import com.syvonix.lib.applet.modules.report.model.CommonReportRecord
import com.syvonix.lib.applet.network.RequestUtilsKt as RequestUtils

import java.util.UUID

data class CommonReportReq(val data: CommonReportRecord, val exp: CommonReportExp = CommonReportExp()) :
    BaseReq() {
    init {
        // The timestamp is in whole seconds, so 1500 ms becomes 1.
        timestamp = System.currentTimeMillis() / 1000
        uuid = UUID.randomUUID().toString()
        // This runs last because the signature covers the timestamp and uuid set just above.
        sign = RequestUtils.signParams("timestamp=${this.timestamp}", "uuid=${this.uuid}")
    }
}
