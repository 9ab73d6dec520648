/*
 * Hides the soft keyboard for an activity's focused view, or shows it for a given EditText, using
 * the InputMethodManager system service.
 */
package com.syvonix.lib.applet.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object SoftInputUtils {

    /**
     * 隐藏键盘
     *
     * @param context
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    fun hideKeyboard(context: Context) {
        // Contexts that are not activities, and activities without a focused view, are ignored.
        if (context is Activity && context.currentFocus != null) {
            try {
                // If focus disappears between the check and this call, the thrown exception is
                // caught and printed, so the call does nothing.
                context.currentFocus?.let { currentFocus ->
                    val inputMethodManager =
                        currentFocus.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

                    currentFocus.clearFocus()
                    inputMethodManager.hideSoftInputFromWindow(
                        currentFocus.windowToken,
                        0
                    )
                } ?: throw NullPointerException()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 显示键盘
     *
     * @param et
     */
    @JvmStatic
    @SuppressLint("WrongConstant")
    fun showKeyboard(et: EditText) {
        // The field is made focusable first because requestFocus fails on a view that cannot take
        // focus, and showSoftInput needs the view focused.
        et.isFocusable = true
        et.isFocusableInTouchMode = true
        et.requestFocus()
        val inputMethodManager =
            et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.showSoftInput(et, 0)
    }
}
