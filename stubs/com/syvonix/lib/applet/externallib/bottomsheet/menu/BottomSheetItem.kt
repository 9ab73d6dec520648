// Stand-in for the BottomSheet library (com.kennyc:bottomsheet), which no registry serves: its menu
// item (upstream BottomSheetMenuItem), under the name this SDK imports.
package com.syvonix.lib.applet.externallib.bottomsheet.menu

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.appcompat.view.menu.ActionMenuItem

/**
 * A [android.view.MenuItem] for a bottom sheet: its id, its title and an optional icon.
 */
class BottomSheetItem(context: Context, id: Int, title: CharSequence, icon: Drawable?) :
    ActionMenuItem(context, 0, id, 0, 0, title) {

    init {
        setIcon(icon)
    }
}
