package com.syvonix.lib.applet.rest.model

data class Response<T>(val errcode: String, val error: String, val data: T?) {
    /**
     * True only if errcode is exactly "OK" and data is non-null.
     */
    fun isOk(): Boolean {
        return "OK" == errcode && data != null
    }
}
