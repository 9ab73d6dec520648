/*
 * Maps the JSON key configCiphertext to configCipherText through Gson's SerializedName.
 */
package com.syvonix.lib.applet.rest.model

import com.google.gson.annotations.SerializedName

data class LicenseConfigCipherText(
    @SerializedName("configCiphertext") val configCipherText: String = ""
)
