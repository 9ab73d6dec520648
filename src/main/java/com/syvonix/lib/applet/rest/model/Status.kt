/*
 * Unlike PublishedStatus and UnpublishedStatus, this record also carries a value string beside the
 * same three Gson-filled fields.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class Status(
    @SerializedName("lastUpdated")
    val lastUpdated: Long?,
    @SerializedName("modifiedBy")
    val modifiedBy: String?,
    @SerializedName("reason")
    val reason: String?,
    @SerializedName("value")
    val value: String?
)
