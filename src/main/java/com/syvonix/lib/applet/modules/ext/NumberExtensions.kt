package com.syvonix.lib.applet.modules.ext

import com.syvonix.lib.applet.statusbar.NumberUtils

/**
 * Kotlin extension forms of [NumberUtils], typed so that the zero matches the receiver.
 */
fun <T : Number> T?.orDefault(number: T): T = NumberUtils.orDefault(this, number)

fun Int?.orZero(): Int = orDefault(0)

fun Long?.orZero(): Long = orDefault(0L)

fun <T : Number> stringEquals(value: T?, number: T): Boolean = NumberUtils.stringEquals(value, number)

fun Int?.greaterThan(number: Int): Boolean = NumberUtils.greaterThan(this, number)

fun Int?.lessThan(number: Int): Boolean = NumberUtils.lessThan(this, number)
