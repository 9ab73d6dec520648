/*
 * Describes one file entry that Gson builds from JSON, with all four fields nullable.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

/**
 * uploadDate is read from a JSON number into a Long, and is null when the key is missing.
 */
data class SourceFile(
    @SerializedName("name")
    val name: String?,
    @SerializedName("url")
    val url: String?,
    @SerializedName("uploadDate")
    val uploadDate: Long?,
    @SerializedName("fileMd5")
    val fileMd5: String?
)
