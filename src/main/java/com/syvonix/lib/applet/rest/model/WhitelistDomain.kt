/*
 * Gson reads the domains array here and leaves domains null when the key is missing.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class WhitelistDomain(

        @SerializedName("domains")
        val domains: List<String>?
)
