package com.syvonix.lib.applet.modules.grayversion

import e.a.c0.f_2

/**
 * The Long value is ignored; any call brings the task forward.
 */
internal class BringToFrontOnTimer(private val action: BringToFrontAction) : f_2<Long> {
    override fun accept(t: Long) {
        action.invoke()
    }
}
