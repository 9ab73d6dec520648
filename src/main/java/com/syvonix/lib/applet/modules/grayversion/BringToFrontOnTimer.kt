package com.syvonix.lib.applet.modules.grayversion

import io.reactivex.functions.Consumer

/**
 * The Long value is ignored; any call brings the task forward.
 */
internal class BringToFrontOnTimer(private val action: BringToFrontAction) : Consumer<Long> {
    override fun accept(t: Long) {
        action.invoke()
    }
}
