package com.syvonix.lib.applet.modules.grayversion

import e.a.c0.f_2

/**
 * The error is not logged or rethrown; it only triggers the same action.
 */
internal class BringToFrontOnError(private val action: BringToFrontAction) : f_2<Throwable> {
    override fun accept(t: Throwable) {
        action.invoke()
    }
}
