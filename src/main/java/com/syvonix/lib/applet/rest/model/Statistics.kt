/*
 * Wraps a single nullable count that Gson reads from the ownerships key.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class Statistics(
    @SerializedName("ownerships")
    val ownerships: Int?
)
