/*
 * Carries an update for the input identified by inputId; every other field is nullable.
 */
package com.syvonix.lib.applet.model

data class UpdateInputParams(
    val value: String?,
    val type: String?,
    val placeholderStyle: PlaceholderStyle?,
    val inputId: Long,
    val confirmType: String?,
    val confirmHold: Boolean?,
    val adjustPosition: Boolean?,
    val password: Boolean?,
    val style: Style?
)
