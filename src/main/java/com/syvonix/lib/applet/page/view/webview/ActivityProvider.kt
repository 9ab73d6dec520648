/*
 * Turns the stored Context into the hosting FinAppHomeActivity by casting it, so it can serve as a
 * lazy initializer.
 */
package com.syvonix.lib.applet.page.view.webview

import android.content.Context
import com.syvonix.lib.applet.main.FinAppHomeActivity

internal class ActivityProvider(
    private val context: Context
) : () -> FinAppHomeActivity {

    override fun invoke(): FinAppHomeActivity {
        return context as FinAppHomeActivity
    }

}
