package com.syvonix.lib.applet.rest.model

import com.google.gson.Gson
import com.google.gson.JsonParseException

data class Response<T>(val errcode: String, val error: String, val data: T?) {
    /**
     * True only if errcode is exactly "OK" and data is non-null.
     */
    fun isOk(): Boolean {
        return "OK" == errcode && data != null
    }
}

/**
 * Parses an error body into a Response, or null when the body is null or not JSON of that shape.
 */
fun getResponseError(body: String?): Response<*>? {
    return try {
        Gson().fromJson(body, Response::class.java)
    } catch (e: JsonParseException) {
        null
    }
}
