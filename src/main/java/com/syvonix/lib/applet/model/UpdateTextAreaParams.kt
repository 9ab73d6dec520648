/*
 * Carries an update for the text area identified by inputId, which is the only non-nullable field;
 * the others may be null.
 */
package com.syvonix.lib.applet.model

data class UpdateTextAreaParams(
    val value: String?,
    val placeholderStyle: PlaceholderStyle?,
    val inputId: Long,
    val adjustPosition: Boolean?,
    val style: Style?,
    val holdKeyboard: Boolean?,
    val disableDefaultPadding: Boolean?,
    val fixed: Boolean?,
    val showConfirmBar: Boolean?,
    val autoHeight: Boolean?,
    val defaultValue: String?
)
