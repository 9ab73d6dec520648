/*
 * Holds the list of business domains; null when the key is absent.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class BusinessDomain(
    @SerializedName("domains")
    val domains: List<String>?
)
