/*
 * Holds a menu entry's id, drawable icon resource, title and enabled flag, which defaults to true.
 */
package com.syvonix.lib.applet.page.view.moremenu

import androidx.annotation.DrawableRes

data class MoreMenuItem (
    val id: Int,
    @DrawableRes val icon: Int,
    val title: String,
    val isEnable: Boolean = true)
