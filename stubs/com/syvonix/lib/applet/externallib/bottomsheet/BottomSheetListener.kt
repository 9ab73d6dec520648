// Stand-in for the BottomSheet library (com.kennyc:bottomsheet), which no registry serves: its
// listener, under the name this SDK imports.
package com.syvonix.lib.applet.externallib.bottomsheet

import android.view.MenuItem

/**
 * Told when a [BottomSheet] is shown, when one of its items is chosen and, after that or after a
 * cancel, when it is dismissed. [tag] is the sheet's tag object, null here.
 */
interface BottomSheetListener {

    fun onSheetShown(bottomSheet: BottomSheet, tag: Any?)

    fun onSheetItemSelected(bottomSheet: BottomSheet, item: MenuItem, tag: Any?)

    fun onSheetDismissed(bottomSheet: BottomSheet, tag: Any?, dismissEvent: Int)
}
