/*
 * Immutable value grouping an element's box geometry, font settings, text alignment, colors,
 * bottom margin and four corner radii.
 */
package com.syvonix.lib.applet.model

/**
 * The four radius parameters are nullable but default to 0f, so omitting one yields 0f while
 * passing null keeps null.
 */
data class Style(val width: Float,
                 val height: Float,
                 val left: Float,
                 val top: Float,
                 val fontFamily: String,
                 val fontSize: Float,
                 val fontWeight: String,
                 val color: String,
                 val backgroundColor: String,
                 val marginBottom: Float,
                 val textAlign: String,
                 val borderTopLeftRadius: Float? = 0f,
                 val borderTopRightRadius: Float? = 0f,
                 val borderBottomLeftRadius: Float? = 0f,
                 val borderBottomRightRadius: Float? = 0f)
