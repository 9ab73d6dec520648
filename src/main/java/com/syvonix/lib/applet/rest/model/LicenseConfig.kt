/*
 * Wrapper holding a single LicenseConfigInfo under the config field.
 */
package com.syvonix.lib.applet.rest.model

data class LicenseConfig(
    val config: LicenseConfigInfo
)
