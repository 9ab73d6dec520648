/*
 * Hosts a native multi-line EditText inside a FrameLayout overlay on a page. It is driven by JSON
 * parameter strings passed to showTextArea and updateTextArea, and it reports keyboard and text
 * events back through the page's subscribeToWebView. showTextArea builds a fresh EditText, stores
 * it as the current input and records a time-based id as pending. When the keyboard-height
 * callback later sees a nonzero height, it promotes the current input to previous and the pending
 * id to active; when the height drops to zero, it reports completion for the active id.
 * updateTextArea only acts on the input whose id matches the pending id.
 */
package com.syvonix.lib.applet.input

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.model.ShowTextAreaParams
import com.syvonix.lib.applet.model.UpdateTextAreaParams
import com.syvonix.lib.applet.pagehost.InputListener
import com.syvonix.lib.applet.pagehost.PageView
import com.syvonix.lib.applet.statusbar.NumberUtils
import com.syvonix.lib.applet.utils.ColorUtils
import com.syvonix.lib.applet.utils.SoftInputUtils
import com.google.gson.Gson

import org.jetbrains.anko.dip
import org.jetbrains.anko.px2dip

import org.json.JSONException
import org.json.JSONObject

/**
 * The page host calls onKeyboardHeightChanged through InputListener, which is what turns a
 * requested input into the active one.
 */
class TextAreaController(
    private val activity: Activity,
    private val page: PageView,
    private val inputLayout: FrameLayout
) : InputListener {

    companion object {

        /**
         * Event names passed as the action argument of subscribeToWebView.
         */
        private const val CUSTOM_EVENT_SET_KEYBOARD_VALUE = "custom_event_setKeyboardValue"
        private const val CUSTOM_EVENT_ON_KEYBOARD_COMPLETE = "custom_event_onKeyboardComplete"
        private const val CUSTOM_EVENT_ON_KEYBOARD_SHOW = "custom_event_onKeyboardShow"
        private const val CUSTOM_EVENT_ON_KEYBOARD_HEIGHT_CHANGE = "custom_event_onkeyboardheightchange"
        private const val CUSTOM_EVENT_ON_TEXTAREA_LINE_CHANGE = "custom_event_onTextareaLineChange"
    }

    private val mWindow by lazy { activity.window }
    private val mGson by lazy { Gson() }

    /**
     * The EditText whose keyboard was last shown; it is read when the keyboard closes. It starts
     * as a detached EditText so reads before any showTextArea call have an object to read.
     */
    private var mPreviousInput = EditText(activity)
    /**
     * The EditText most recently built by showTextArea; updateTextArea and the text watcher work
     * on this one.
     */
    private var mCurrentInput = EditText(activity)

    /**
     * Id whose keyboard has been shown; -1 means none yet.
     */
    private var mActiveInputId = -1L
    /**
     * Id returned by the latest showTextArea call; -1 until the first call.
     */
    private var mPendingInputId = -1L

    /**
     * Last line count the watcher saw; -1 makes the next change report at once instead of waiting
     * for layout.
     */
    private var mLineCount = -1

    /**
     * A height of 0 means the keyboard closed, so the height change and completion are reported
     * for the active id, using the previous input's cursor and text. A nonzero height reports a
     * show only while a request is pending.
     */
    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        if (height == 0) {
            if (mActiveInputId != -1L) {
                val text = mPreviousInput
                val cursor = text.selectionStart
                val value = text.text?.toString() ?: ""
                onKeyboardHeightChange(mActiveInputId, height, cursor, value)
                onKeyboardComplete(mActiveInputId, height, cursor, value)
            }
        } else if (mPendingInputId != -1L) {
            // A nonzero height while neither input has focus belongs to some other view, so no
            // show event is sent and no promotion happens.
            if (!hasFocusedInput()) {
                return
            }

            val text = mCurrentInput
            val cursor = text.selectionStart
            val value = text.text?.toString() ?: ""
            onKeyboardHeightChange(mPendingInputId, height, cursor, value)
            onKeyboardShow(mPendingInputId, height)

            // Promotion: the input and id that received the keyboard become the ones reported when
            // it later closes.
            mPreviousInput = mCurrentInput
            mActiveInputId = mPendingInputId
        }
    }

    private fun hasFocusedInput(): Boolean {
        return mCurrentInput.hasFocus() || mPreviousInput.hasFocus()
    }

    private fun onKeyboardHeightChange(inputId: Long, height: Int, cursor: Int, value: String) {
        emitEvent(CUSTOM_EVENT_ON_KEYBOARD_HEIGHT_CHANGE, inputId, height, cursor, value)
    }

    /**
     * The overlay is hidden before the event goes out.
     */
    private fun onKeyboardComplete(inputId: Long, height: Int, cursor: Int, value: String) {
        inputLayout.visibility = View.GONE
        emitEvent(CUSTOM_EVENT_ON_KEYBOARD_COMPLETE, inputId, height, cursor, value)
    }

    private fun onKeyboardShow(inputId: Long, height: Int) {
        inputLayout.visibility = View.VISIBLE
        // cursor and value are null here, and putOpt drops null values, so this event carries only
        // inputId and height.
        emitEvent(CUSTOM_EVENT_ON_KEYBOARD_SHOW, inputId, height, value = null)
    }

    /**
     * If an input is already active, its keyboard is hidden first. An empty or unparsable param
     * returns before page.callback, so the caller then gets no reply.
     */
    fun showTextArea(param: String?, callbackId: String?) {
        FinAppTrace.d("TextArea", "showTextArea $param, $callbackId")

        if (mActiveInputId != -1L) {
            SoftInputUtils.hideKeyboard(activity)
        }

        if (param.isNullOrEmpty()) {
            return
        }

        // The id is the wall-clock time in milliseconds; it becomes pending immediately, even if
        // parsing below fails.
        val inputId = System.currentTimeMillis()
        mPendingInputId = inputId
        FinAppTrace.d("TextArea", "showTextArea : $mActiveInputId & $mPendingInputId")

        val paramObj: ShowTextAreaParams? = try {
            mGson.fromJson(param, ShowTextAreaParams::class.java)
        } catch (e: Exception) {
            null
        }
        if (paramObj == null) {
            return
        }

        // true lets the window pan to keep the field visible; false leaves the window in place.
        if (paramObj.adjustPosition) {
            mWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            mWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }

        val currentInput = EditText(activity)
        currentInput.typeface = Typeface.SANS_SERIF
        currentInput.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // NO_EXTRACT_UI keeps the IME from showing its own full-screen editor in place of the
        // overlay.
        currentInput.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI or EditorInfo.IME_ACTION_NONE
        currentInput.setSingleLine(false)

        val holdKeyboard = paramObj.holdKeyboard

        val maxLength = paramObj.maxLength
        // A maxLength of 0 or less leaves the length unlimited.
        if (maxLength > 0) {
            currentInput.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        }

        // An empty placeholder becomes a single space, so the size span below always covers at
        // least one character.
        val hint = if (paramObj.placeholder.isEmpty()) {
            " "
        } else {
            paramObj.placeholder
        }

        val placeholderStyle = paramObj.placeholderStyle
        currentInput.setHintTextColor(ColorUtils.parseColor(placeholderStyle.color))
        val spannedHint = SpannableString(hint)
        // The size is taken in dp (the true flag) and truncated, so a fontSize of 14.8 gives 14
        // dp.
        spannedHint.setSpan(AbsoluteSizeSpan(placeholderStyle.fontSize.toInt(), true), 0, spannedHint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        currentInput.hint = spannedHint

        val defaultValue = paramObj.defaultValue
        currentInput.setText(defaultValue)
        // A negative cursor is clamped to 0 before setCursor, so a cursor of -1 here puts the
        // caret at the start, not the end.
        val cursor = maxOf(paramObj.cursor, 0)
        setCursor(
            currentInput,
            currentInput.text.length,
            paramObj.selectionStart,
            paramObj.selectionEnd,
            cursor
        )

        val style = paramObj.style
        val autoHeight = paramObj.autoHeight
        // Style values are in dp and are turned into pixels with dip. The overlay's own layout
        // params are edited in place, which requires its parent to give it
        // FrameLayout.LayoutParams.
        val lp = inputLayout.layoutParams as FrameLayout.LayoutParams
        lp.width = this.activity.dip(style.width)
        // With autoHeight, the overlay wraps its content, so it grows as lines are added and
        // style.height is ignored.
        lp.height = if (autoHeight) ViewGroup.LayoutParams.WRAP_CONTENT else this.activity.dip(style.height)
        lp.leftMargin = activity.dip(style.left)
        lp.topMargin = activity.dip(style.top)
        lp.bottomMargin = activity.dip(style.marginBottom)

        currentInput.setTextColor(ColorUtils.parseColor(style.color))
        applyBackground(currentInput, style.backgroundColor,
            (style.borderTopLeftRadius ?: 0f),
            (style.borderTopRightRadius ?: 0f),
            (style.borderBottomRightRadius ?: 0f),
            (style.borderBottomLeftRadius ?: 0f))
        setTextAlign(currentInput, style.textAlign)
        currentInput.setTextSize(style.fontSize)

        // Padding is zeroed so the text starts at the edge of the styled box.
        currentInput.setPadding(0, 0, 0, 0)

        // Reset so the first edit of this new input reports its line count immediately.
        mLineCount = -1

        val watcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            // Every edit sends the full text and the caret position. The watcher is attached after
            // setText, so defaultValue itself sends nothing, while later setText calls from
            // updateTextArea do.
            override fun afterTextChanged(s: Editable) {
                val value = s.toString()
                val data = JSONObject()
                try {
                    data.put("inputId", inputId)
                    data.put("value", value)
                    data.put("cursor", currentInput.selectionStart)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                sendCallback(CUSTOM_EVENT_SET_KEYBOARD_VALUE, data.toString())

                val preLineCount = mLineCount
                mLineCount = currentInput.lineCount
                if (preLineCount != mLineCount) {
                    // Heights are sent in dp and in rpx, with 750 rpx spanning the screen width.
                    // For example, if getScreenWidth returns 1080 and the view is 150 px tall,
                    // heightRpx is (750/1080*150).toInt() = 104.
                    val notify = {
                        val lineHeight = currentInput.lineHeight
                        val height = currentInput.height
                        // The screen width spans 750 rpx
                        val dp2px = 750.0f / com.syvonix.lib.applet.statusbar.DisplayUtils.getScreenWidth(activity)
                        val heightRpx = (dp2px * height).toInt()
                        val data = JSONObject()
                        data.put("inputId", inputId)
                        data.put("height", activity.px2dip(height).toInt())
                        data.put("heightRpx", heightRpx)
                        data.put("lineCount", mLineCount)
                        data.put("lineHeight", activity.px2dip(lineHeight).toInt())
                        sendCallback(CUSTOM_EVENT_ON_TEXTAREA_LINE_CHANGE, data.toString())
                        Log.d("TextArea", "$CUSTOM_EVENT_ON_TEXTAREA_LINE_CHANGE:$data")
                    }

                    // The first report is sent at once. Later reports wait for the next layout
                    // pass, so that height reflects the new line count. The listener removes
                    // itself, so each registration fires only once.
                    if (preLineCount == -1) {
                        notify()
                    } else {
                        currentInput.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                            override fun onLayoutChange(
                                view: View,
                                left: Int,
                                top: Int,
                                right: Int,
                                bottom: Int,
                                oldLeft: Int,
                                oldTop: Int,
                                oldRight: Int,
                                oldBottom: Int
                            ) {
                                view.removeOnLayoutChangeListener(this)
                                notify()
                            }
                        })
                    }
                }
            }
        }

        currentInput.addTextChangedListener(watcher)
        // The previous EditText is removed from the overlay, though mPreviousInput may still refer
        // to it until the next promotion.
        inputLayout.removeAllViews()
        mCurrentInput = currentInput
        inputLayout.addView(currentInput, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT))
        currentInput.isFocusable = true
        currentInput.isFocusableInTouchMode = true
        // Focus is taken now, and the keyboard is requested 200 ms later through a Handler bound
        // to the calling thread's Looper.
        currentInput.requestFocus()

        Handler().postDelayed({ SoftInputUtils.showKeyboard(currentInput) }, 200)

        // The reply carries the new inputId, which updateTextArea must send back to be accepted.
        val data = JSONObject()
        try {
            data.put("inputId", inputId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        page.callback(callbackId, data.toString())
    }

    fun updateTextArea(param: String?, callbackId: String) {
        // The whole update runs under the controller's monitor.
        synchronized(this@TextAreaController) {
            FinAppTrace.d("TextArea", "updateTextArea $param, $callbackId")

            if (param.isNullOrEmpty()) {
                return@synchronized
            }
            // The raw JSONObject is kept only to test which keys are present; Gson gives the typed
            // values. This tells an absent key apart from a null one: {"inputId":5,"value":null}
            // clears the text, while leaving "value" out keeps it.
            val paramRawObj: JSONObject? = try {
                JSONObject(param)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (paramRawObj == null) {
                return@synchronized
            }

            val paramObj: UpdateTextAreaParams? = try {
                mGson.fromJson(param, UpdateTextAreaParams::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
            if (paramObj == null) {
                return@synchronized
            }

            val inputId = paramObj.inputId

            // Only the input from the latest showTextArea can be updated; a stale id returns
            // without any callback.
            if (mPendingInputId != inputId) {
                return@synchronized
            }

            // A null adjustPosition leaves the current soft-input mode unchanged.
            if (paramObj.adjustPosition != null) {
                if (paramObj.adjustPosition == true) {
                    mWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
                } else {
                    mWindow.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
                }
            }

            val placeholderStyle = paramObj.placeholderStyle

            val holdKeyboard = paramObj.holdKeyboard

            val autoHeight = paramObj.autoHeight

            // Only the hint colour is applied here; the placeholder size set in showTextArea stays
            // as it was.
            if (placeholderStyle != null) {
                mCurrentInput.setHintTextColor(ColorUtils.parseColor(placeholderStyle.color))
            }

            if (paramRawObj.has("value")) {
                val value = paramObj.value ?: ""
                mCurrentInput.setText(value)
                // After the text is replaced, the caret goes to the end. The watcher also fires
                // and sends the new value.
                mCurrentInput.setSelection(mCurrentInput.text.length)
            }

            if (holdKeyboard != null) {
            }

            // Layout and look change only when "style" is present and non-null. An absent
            // autoHeight counts as false, so the height then comes from style.height.
            if (paramRawObj.has("style")) {
                val style = paramObj.style
                if (style != null) {
                    val lp = inputLayout.layoutParams as FrameLayout.LayoutParams
                    lp.width = this.activity.dip(style.width)
                    lp.height = if (autoHeight == true) {
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    } else {
                        this.activity.dip(style.height)
                    }
                    lp.leftMargin = this.activity.dip(style.left)
                    lp.topMargin = this.activity.dip(style.top)
                    lp.bottomMargin = this.activity.dip(style.marginBottom)

                    mCurrentInput.setTextColor(ColorUtils.parseColor(style.color))
                    applyBackground(mCurrentInput, style.backgroundColor,
                        (style.borderTopLeftRadius ?: 0f),
                        (style.borderTopRightRadius ?: 0f),
                        (style.borderBottomRightRadius ?: 0f),
                        (style.borderBottomLeftRadius ?: 0f))
                    setTextAlign(mCurrentInput, style.textAlign)
                    mCurrentInput.setTextSize(style.fontSize)
                    // A relayout is requested so the changed size and margins take effect.
                    mCurrentInput.requestLayout()
                }
            }

            val data = JSONObject()
            try {
                data.put("inputId", inputId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The reply is sent only after the id check passed.
            page.callback(callbackId, data.toString())
        }
    }

    // Applies selectionStart/selectionEnd, else the cursor, else places the cursor at the end
    private fun setCursor(et: EditText, length: Int, selectionStart: Int, selectionEnd: Int, cursor: Int) {
        // With text length 5: selectionStart -1 and cursor 3 places the caret at 3. The same call
        // with cursor 9 posts a move to 0. selectionStart 2 with selectionEnd 9 selects 2..5.
        // selectionStart -5 with selectionEnd 4 places the caret at 4. selectionStart 2 with
        // selectionEnd 4 selects 2..4.
        when {
            selectionStart < -1 -> {
                if (selectionEnd < -1 || selectionEnd < 0 || selectionEnd > length) {
                    return et.setSelection(length)
                }
                return et.setSelection(selectionEnd)
            }
            selectionStart < 0 -> {
                if (cursor < -1 || cursor < 0) {
                    return et.setSelection(length)
                }
                if (cursor > length) {
                    // Posted to the view's queue, so it runs after the current work; it places the
                    // caret at the start.
                    et.post { et.setSelection(0) }
                    return
                }
                return et.setSelection(cursor)
            }
            selectionStart > length -> {
                if (selectionEnd < -1 || selectionEnd < 0 || selectionEnd > length) {
                    return et.setSelection(length)
                }
                return et.setSelection(selectionEnd)
            }
            selectionEnd < -1 -> {
                return et.setSelection(length)
            }
            selectionEnd < 0 || selectionEnd > length -> {
                return et.setSelection(selectionStart, length)
            }
            else -> {
                return et.setSelection(selectionStart, selectionEnd)
            }
        }
    }

    /**
     * Unknown or null values fall back to start-top, the same as "left"; only "center" centres on
     * both axes.
     */
    private fun setTextAlign(editText: EditText, textAlign: String?) {
        when (textAlign) {
            "left" -> editText.gravity = Gravity.START or Gravity.TOP
            "center" -> editText.gravity = Gravity.CENTER
            "right" -> editText.gravity = Gravity.END or Gravity.TOP
            else -> editText.gravity = Gravity.START or Gravity.TOP
        }
    }

    /**
     * Corner radii arrive in dp. dip turns each one into whole pixels, so 8 dp at density 2.75
     * becomes 22 px. cornerRadii takes an x,y pair per corner in the order top-left, top-right,
     * bottom-right, bottom-left, which is why each value appears twice.
     */
    private fun applyBackground(
        view: EditText,
        backgroundColor: String,
        borderTopLeftRadius: Float,
        borderTopRightRadius: Float,
        borderBottomRightRadius: Float,
        borderBottomLeftRadius: Float
    ) {
        val color = ColorUtils.parseColor(backgroundColor)
        val btlRadius = activity.dip(NumberUtils.orZero(borderTopLeftRadius)).toFloat()
        val btrRadius = activity.dip(NumberUtils.orZero(borderTopRightRadius)).toFloat()
        val bbrRadius = activity.dip(NumberUtils.orZero(borderBottomRightRadius)).toFloat()
        val bblRadius = activity.dip(NumberUtils.orZero(borderBottomLeftRadius)).toFloat()
        val drawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                btlRadius, btlRadius,
                btrRadius, btrRadius,
                bbrRadius, bbrRadius,
                bblRadius, bblRadius
            )
            setColor(color)
        }
        view.background = drawable
    }

    private fun emitEvent(
        action: String,
        inputId: Long,
        height: Int,
        cursor: Int? = null,
        value: String? = null
    ) {
        // putOpt omits keys whose value is null, so cursor and value appear only when they are
        // given.
        val data = JSONObject()
        try {
            data.put("inputId", inputId)
            data.put("height", height)
            data.putOpt("cursor", cursor)
            data.putOpt("value", value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val json = data.toString()
        FinAppTrace.d("TextArea", "$action : $json")
        sendCallback(action, json)
    }

    /**
     * Every event, including value and line-change updates, reaches the page through
     * subscribeToWebView, with the action used as the event name.
     */
    private fun sendCallback(action: String, json: String) {
        page.subscribeToWebView(action, json)
    }
}
