// Stand-in for the BottomSheet library (com.kennyc:bottomsheet), which no registry serves: its
// sheet and builder, under the name this SDK imports. A plain dialog at the bottom of the screen
// listing the item titles.
package com.syvonix.lib.applet.externallib.bottomsheet

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView

private const val DISMISS_EVENT_CANCELED = 0

private const val DISMISS_EVENT_ITEM_SELECTED = 1

/**
 * Lists [items]. A tap reports the item to [listener] and then dismisses the sheet; every
 * dismissal, by a tap or a cancel, is reported after it.
 */
class BottomSheet private constructor(
    context: Context,
    private val items: List<MenuItem>,
    private val listener: BottomSheetListener?
) : Dialog(context) {

    private var dismissEvent = DISMISS_EVENT_CANCELED

    init {
        val list = ListView(context)
        list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, items.map { it.title })
        list.setOnItemClickListener { _, _, position, _ ->
            dismissEvent = DISMISS_EVENT_ITEM_SELECTED
            listener?.onSheetItemSelected(this, items[position], null)
            dismiss()
        }
        setContentView(list)
        window?.setGravity(Gravity.BOTTOM)
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        setOnShowListener { listener?.onSheetShown(this, null) }
        setOnDismissListener { listener?.onSheetDismissed(this, null, dismissEvent) }
    }

    class Builder(private val context: Context) {

        private var items: List<MenuItem> = emptyList()

        private var listener: BottomSheetListener? = null

        fun setMenuItems(items: List<MenuItem>): Builder {
            this.items = items
            return this
        }

        fun setListener(listener: BottomSheetListener): Builder {
            this.listener = listener
            return this
        }

        /** Builds the sheet and shows it. */
        fun show(): BottomSheet {
            val sheet = BottomSheet(context, items, listener)
            sheet.show()
            return sheet
        }
    }
}
