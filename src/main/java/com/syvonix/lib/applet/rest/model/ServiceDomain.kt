/*
 * Gson reads four JSON arrays of strings into these lists, one list per annotated key.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

/**
 * A list stays null, not empty, when its key is absent from the JSON.
 */
data class ServiceDomain(

        @SerializedName("download")
        val download: List<String>?,

        @SerializedName("request")
        val request: List<String>?,

        @SerializedName("socket")
        val socket: List<String>?,

        @SerializedName("upload")
        val upload: List<String>?
)
