/*
 * Consumes every long click, so no other handler reacts to it.
 */
package com.syvonix.lib.applet.page.view.webview

import android.view.View

/**
 * 屏蔽长按事件
 */
internal object LongClickBlocker : View.OnLongClickListener {

    override fun onLongClick(view: View?) = true

}
