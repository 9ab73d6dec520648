/*
 * Shared signing fields for request bodies, mirrored by AppletApi's signed GET queries.
 */
package com.syvonix.lib.applet.rest.model

/**
 * 签名请求的公共字段，由子类在初始化时赋值
 */
open class BaseReq {
    var timestamp: Long = 0
    var uuid: String = ""
    var sign: String = ""
}
