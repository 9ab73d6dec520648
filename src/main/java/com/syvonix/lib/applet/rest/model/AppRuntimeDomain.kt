/*
 * Groups the service, business and whitelist domain settings read by Gson; a section missing from
 * the JSON stays null.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class AppRuntimeDomain(
    @SerializedName("service")
    val service: ServiceDomain?,
    @SerializedName("business")
    val business: BusinessDomain?,
    @SerializedName("whitelist")
    val whitelist: WhitelistDomain?
)
