/*
 * Gson model of an app's descriptive data: texts, previews, source files, homepage, runtime
 * domains and an extra config kept as a raw JsonObject.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonObject

/**
 * Every field is nullable, so absent keys come back null and callers must check each one.
 */
data class CustomData(
    @SerializedName("detailDescription")
    val detailDescription: String?,
    @SerializedName("preview")
    val preview: List<String>?,
    @SerializedName("sourceFile")
    val sourceFile: List<SourceFile>?,
    @SerializedName("versionDescription")
    val versionDescription: String?,
    @SerializedName("homepage")
    val homepage: String?,
    @SerializedName("appRuntimeDomain")
    val appRuntimeDomain: AppRuntimeDomain?,
    @SerializedName("extConfig")
    val extConfig: JsonObject?
)
