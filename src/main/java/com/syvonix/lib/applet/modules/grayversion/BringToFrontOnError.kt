package com.syvonix.lib.applet.modules.grayversion

import io.reactivex.functions.Consumer

/**
 * The error is not logged or rethrown; it only triggers the same action.
 */
internal class BringToFrontOnError(private val action: BringToFrontAction) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        action.invoke()
    }
}
