/*
 * Immutable holder of the options for showing a text area, compared by value as a data class; only
 * selectionStart and selectionEnd may be left out, and both then default to -1.
 */
package com.syvonix.lib.applet.model

data class ShowTextAreaParams(
    val maxLength: Int,
    val style: Style,
    val data: String,
    val placeholder: String,
    val placeholderStyle: PlaceholderStyle,
    val adjustPosition: Boolean,
    val holdKeyboard: Boolean,
    val disableDefaultPadding: Boolean,
    val fixed: Boolean,
    val showConfirmBar: Boolean,
    val autoHeight: Boolean,
    val defaultValue: String,
    val cursor: Int,
    val selectionStart: Int = -1,
    val selectionEnd: Int = -1,
)
