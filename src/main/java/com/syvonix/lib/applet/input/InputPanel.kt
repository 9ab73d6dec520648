/*
 * Lays a native EditText over a web page when the page asks for one, styles it from JSON
 * parameters, and reports keyboard and text events back to the page. showKeyBoard builds a fresh
 * input with a clock-based id, places it in inputLayout, focuses it and shows the keyboard after
 * 200 ms. updateInput restyles that input only while its id is still current. Keyboard height
 * changes arrive through InputListener and become show, height-change and complete events.
 * hiddenInput and previousInputId remember the input that last had the keyboard, so its final
 * cursor and text can be reported when the height drops to zero. Direct replies go through
 * page.callback, and events go through page.subscribeToWebView.
 */
package com.syvonix.lib.applet.input

import android.app.Activity
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout

import com.syvonix.lib.applet.statusbar.NumberUtils
import com.syvonix.lib.applet.client.FinAppTrace
import com.syvonix.lib.applet.pagehost.InputListener
import com.syvonix.lib.applet.pagehost.PageView
import com.syvonix.lib.applet.model.ShowKeyboardParams
import com.syvonix.lib.applet.model.UpdateInputParams
import com.syvonix.lib.applet.utils.ColorUtils
import com.syvonix.lib.applet.utils.SoftInputUtils

import com.google.gson.Gson

import org.jetbrains.anko.dip

import org.json.JSONException
import org.json.JSONObject

/**
 * Keeps one active input at a time. activity supplies the window and the dp-to-px conversion, page
 * receives replies and events, and inputLayout is the container whose layout params set the
 * input's position and size.
 */
internal class InputPanel(
    private val activity: Activity,
    private val page: PageView,
    private val inputLayout: FrameLayout
) : InputListener {

    /**
     * The window is read from the activity only when a soft input mode is first set.
     */
    private val windowLazy = lazy { activity.window }
    private val window: Window by windowLazy

    /**
     * Gson is created on the first parse of showKeyBoard or updateInput data.
     */
    private val gsonLazy = lazy { Gson() }
    private val gson: Gson by gsonLazy

    /**
     * The input whose keyboard was last shown, read when the keyboard height returns to zero.
     * Until then it is a detached placeholder that is never added to the layout.
     */
    private var hiddenInput: EditText = EditText(activity)
    /**
     * The latest input built by showKeyBoard. A later call replaces it, while hiddenInput may
     * still point at the old, removed view.
     */
    private var currentInput: EditText = EditText(activity)

    /**
     * -1 means no keyboard has been shown yet. Nothing shown here resets it to -1, so once it is
     * set, every showKeyBoard call hides the keyboard first.
     */
    private var previousInputId: Long = -1L

    /**
     * Set to the clock time of each showKeyBoard call. updateInput acts only on parameters
     * carrying this same id.
     */
    private var currentInputId: Long = -1

    /**
     * When true, the confirm key sends its event but leaves the keyboard open.
     */
    private var confirmHold = false

    @Synchronized
    fun updateInput(data: String?, callbackId: String) {
        FinAppTrace.d("Input", "updateInput $data, $callbackId")
        // Empty data returns without answering callbackId.
        if (data.isNullOrEmpty()) {
            return
        }

        // The data is parsed twice. The JSONObject only tests which keys are present, because a
        // present "value" or "style" key is acted on while an absent one leaves the input
        // unchanged. Gson supplies the typed values.
        val jsonObject = try {
            JSONObject(data)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return

        val updateInputParams = try {
            gson.fromJson(data, UpdateInputParams::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: return

        val inputId = updateInputParams.inputId
        // Updates for an older input are dropped with no reply. For example, after a second
        // showKeyBoard, an update carrying the first id is ignored.
        if (currentInputId != inputId) {
            return
        }

        val adjustPosition = updateInputParams.adjustPosition

        // A null adjustPosition leaves the current soft input mode unchanged.
        adjustPosition?.let {
            if (it) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            }
        }

        val placeholderStyle = updateInputParams.placeholderStyle
        val inputType = updateInputParams.type
        val confirmHold = updateInputParams.confirmHold
        val password = updateInputParams.password
        val confirmType = updateInputParams.confirmType

        // Only the placeholder colour is reapplied here. The hint's font size set in showKeyBoard
        // is left as it was.
        placeholderStyle?.let { ps ->
            ps.color.let { color ->
                currentInput.setHintTextColor(ColorUtils.parseColor(color))
            }
        }
        // A "value" key holding null clears the text. The cursor then moves to the end. setText
        // also fires the TextWatcher, so the page receives a setKeyboardValue event for this
        // change.
        if (jsonObject.has("value")) {
            updateInputParams.value.let {
                val value = it ?: ""
                currentInput.setText(value)
                currentInput.setSelection(currentInput.text.length)
            }
        }

        // A null confirmHold keeps the previous setting.
        confirmHold?.let {
            this.confirmHold = it
        }
        // Either field is enough to rebuild the type. For example, password=false with a null type
        // resets the input to plain text.
        if (password != null || inputType != null) {
            setInputType(currentInput, password, inputType)
        }
        confirmType?.let { setImeOptions(currentInput, it) }
        // The layout params are changed in place. Because the input fills inputLayout, this moves
        // and resizes the visible field.
        if (jsonObject.has("style")) {
            updateInputParams.style?.let { inputStyle ->
                val lp = inputLayout.layoutParams as FrameLayout.LayoutParams
                // Sizes arrive in dp and are converted to pixels with the activity's density.
                lp.width = activity.dip(inputStyle.width.toFloat())
                lp.height = activity.dip(inputStyle.height.toFloat())
                lp.leftMargin = activity.dip(inputStyle.left.toFloat())
                lp.topMargin = activity.dip(inputStyle.top.toFloat())
                lp.bottomMargin = activity.dip(inputStyle.marginBottom.toFloat())
                currentInput.setTextColor(ColorUtils.parseColor(inputStyle.color))
                applyBackground(
                    currentInput,
                    inputStyle.backgroundColor,
                    (inputStyle.borderTopLeftRadius ?: 0f),
                    (inputStyle.borderTopRightRadius ?: 0f),
                    (inputStyle.borderBottomRightRadius ?: 0f),
                    (inputStyle.borderBottomLeftRadius ?: 0f)
                )
                setTextAlign(currentInput, inputStyle.textAlign)
                currentInput.textSize = inputStyle.fontSize.toFloat()
                currentInput.requestLayout()
            }
        }

        // The reply echoes inputId only after every change has been applied.
        val resp = JSONObject()
        try {
            resp.put("inputId", inputId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        page.callback(callbackId, resp.toString())
    }

    /**
     * The layout is shown before the event is sent. The event carries only id and height, because
     * putOpt drops the null cursor and value.
     */
    private fun onKeyboardShow(inputId: Long, keyBoardHeight: Int) {
        inputLayout.visibility = View.VISIBLE
        sendKeyboardEvent("custom_event_onKeyboardShow", inputId, keyBoardHeight)
    }

    /**
     * Hides the overlay so the native field disappears along with the keyboard.
     */
    private fun onKeyboardComplete(
        inputId: Long, keyBoardHeight: Int, cursor: Int, value: String?
    ) {
        inputLayout.visibility = View.GONE
        sendKeyboardEvent(
            "custom_event_onKeyboardComplete", inputId, keyBoardHeight, cursor, value
        )
    }

    private fun onKeyboardHeightChange(
        inputId: Long, keyBoardHeight: Int, cursor: Int, value: String?
    ) {
        sendKeyboardEvent(
            "custom_event_onkeyboardheightchange",
            inputId,
            keyBoardHeight,
            cursor,
            value
        )
    }

    /**
     * Chooses the cursor or selection inside text of length maxLength. start < -1 selects end when
     * end is within 0..maxLength. start == -1 uses defaultCursor, posting a selection at 0 when
     * defaultCursor exceeds maxLength. start within 0..maxLength selects start..end, or
     * start..maxLength when end is -1 or too large. A larger start falls back to end. Otherwise
     * the cursor goes to maxLength. For text "hello", start=2 and end=-1 select 2..5.
     */
    private fun setCursorSelection(
        text: EditText, maxLength: Int, start: Int, end: Int, defaultCursor: Int
    ) {
        if (start < -1) {
            if (end >= -1 && end in 0..maxLength) {
                text.setSelection(end)
                return
            }
        } else if (start < 0) {
            if (defaultCursor >= -1) {
                when {
                    defaultCursor > maxLength -> {

                        text.post(object : Runnable {
                            override fun run() {
                                text.setSelection(0)
                            }
                        })

                        return
                    }
                    defaultCursor >= 0 -> {
                        text.setSelection(defaultCursor)
                        return
                    }
                }
            }
        } else if (start <= maxLength) {
            if (end >= -1) {
                if (end < 0 || end > maxLength) {
                    text.setSelection(start, maxLength)
                    return
                }
                text.setSelection(start, end)
                return
            }
        } else if (end >= -1 && end in 0..maxLength) {
            text.setSelection(end)
            return
        }
        text.setSelection(maxLength)
    }

    /**
     * password=true takes precedence over type. For example, password=true with type "number"
     * gives a text password field. "digit" allows a decimal point, "number" does not, and any
     * other type becomes plain text.
     */
    private fun setInputType(text: EditText, password: Boolean?, type: String?) {
        val value = when {
            password == true -> {
                InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            }
            type != null -> {
                when (type) {
                    "number" -> {
                        InputType.TYPE_CLASS_NUMBER
                    }
                    "digit" -> {
                        InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                    }
                    "text" -> {
                        InputType.TYPE_CLASS_TEXT
                    }
                    else -> {
                        InputType.TYPE_CLASS_TEXT
                    }
                }
            }
            else -> {
                InputType.TYPE_CLASS_TEXT
            }
        }

        text.inputType = value
    }

    /**
     * A null or unknown confirmType falls back to the done action.
     */
    private fun setImeOptions(text: EditText, confirmType: String?) {
        val imeOptions = when (confirmType) {
            "done" -> EditorInfo.IME_ACTION_DONE
            "next" -> EditorInfo.IME_ACTION_NEXT
            "search" -> EditorInfo.IME_ACTION_SEARCH
            "go" -> EditorInfo.IME_ACTION_GO
            "send" -> EditorInfo.IME_ACTION_SEND
            else -> EditorInfo.IME_ACTION_DONE
        }
        text.imeOptions = imeOptions
    }

    private fun applyBackground(
        text: EditText,
        backgroundColor: String,
        backgroundTopLeftRadius: Float,
        backgroundTopRightRadius: Float,
        backgroundBottomRightRadius: Float,
        backgroundBottomLeftRadius: Float
    ) {
        val bgColor: Int = ColorUtils.parseColor(backgroundColor)
        val topLeftRadius = activity.dip(
            (NumberUtils.orZero(backgroundTopLeftRadius).toFloat())
        )
        val topRightRadius = activity.dip(
            (NumberUtils.orZero(backgroundTopRightRadius).toFloat())
        )
        val bottomRightRadius = activity.dip(
            (NumberUtils.orZero(backgroundBottomRightRadius).toFloat())
        )
        val bottomLeftRadius = activity.dip(
            (NumberUtils.orZero(backgroundBottomLeftRadius).toFloat())
        )
        // cornerRadii takes an x and y radius pair per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, so each pixel radius appears twice.
        val gradientDrawable = GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            cornerRadii = floatArrayOf(
                topLeftRadius.toFloat(),
                topLeftRadius.toFloat(),
                topRightRadius.toFloat(),
                topRightRadius.toFloat(),
                bottomRightRadius.toFloat(),
                bottomRightRadius.toFloat(),
                bottomLeftRadius.toFloat(),
                bottomLeftRadius.toFloat()
            )
            setColor(bgColor)
        }
        text.background = gradientDrawable
    }

    /**
     * putOpt skips null values, so cursor and value appear in the payload only when they are
     * given.
     */
    private fun sendKeyboardEvent(
        event: String,
        inputId: Long,
        keyBoardHeight: Int,
        cursor: Int? = null,
        value: String? = null
    ) {
        val resp = JSONObject()
        try {
            resp.put("inputId", inputId)
            resp.put("height", keyBoardHeight)
            resp.putOpt("cursor", cursor)
            resp.putOpt("value", value)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        val data = resp.toString()
        FinAppTrace.d("Input", "$event : $data")
        notifyCallback(event, data)
    }

    /**
     * Null or unknown alignment falls back to START. The text is always centred vertically.
     */
    private fun setTextAlign(text: EditText, textAlign: String?) {
        var align: Int = Gravity.START
        when (textAlign) {
            "left" -> {
                align = Gravity.START
            }
            "center" -> {
                align = Gravity.CENTER
            }
            "right" -> {
                align = Gravity.END
            }
        }
        text.gravity = align or Gravity.CENTER_VERTICAL
    }

    /**
     * Events go to the page through subscribeToWebView, while direct replies use page.callback.
     */
    private fun notifyCallback(event: String, data: String) {
        page.subscribeToWebView(event, data)
    }

    /**
     * hiddenInput is included because, after a keyboard has been shown, it can still point at an
     * input that holds focus.
     */
    private fun isInputFocused() = currentInput.hasFocus() || hiddenInput.hasFocus()

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // Height 0 is treated as the keyboard closing. The last shown input reports a height
        // change and then completes, which hides the overlay.
        if (height == 0) {
            if (previousInputId != -1L) {
                hiddenInput.apply {
                    val cursor = selectionStart
                    val value = text?.toString() ?: ""
                    onKeyboardHeightChange(previousInputId, height, cursor, value)
                    onKeyboardComplete(previousInputId, height, cursor, value)
                }
            }
        } else {
            // 目前，设计内不支持在页面上有多个input的情况。
            if (this.currentInputId != -1L) {
                // Nonzero heights are ignored unless one of the inputs has focus.
                if (!isInputFocused()) {
                    return
                }
                // Runs on every nonzero height change, so the show event repeats each time the
                // keyboard resizes.
                currentInput.apply {
                    val cursor = selectionStart
                    val value = text?.toString() ?: ""
                    onKeyboardHeightChange(this@InputPanel.currentInputId, height, cursor, value)
                    onKeyboardShow(this@InputPanel.currentInputId, height)
                }
                // This input is recorded so that the next zero height reports its final cursor and
                // value.
                hiddenInput = currentInput
                previousInputId = this.currentInputId
            }
        }
    }

    fun showKeyBoard(data: String?, callbackId: String?) {
        FinAppTrace.d("Input", "showKeyBoard $data, $callbackId")
        // If an earlier keyboard was shown, it is hidden before anything else, even when data
        // turns out to be empty.
        if (previousInputId != -1L) {
            SoftInputUtils.hideKeyboard(activity)
        }

        if (data.isNullOrEmpty()) {
            return
        }

        // The id is the clock time in milliseconds, so two calls within the same millisecond share
        // an id.
        val inputId = System.currentTimeMillis()
        // The id is stored before parsing, so a parse failure still makes updates for the earlier
        // id stale. That failure returns without a reply.
        this.currentInputId = inputId

        FinAppTrace.d("Input", "showKeyBoard : $previousInputId & $currentInputId")

        val showKeyboardParams = try {
            gson.fromJson(data, ShowKeyboardParams::class.java)
        } catch (e: Exception) {
            null
        } ?: return

        showKeyboardParams.let {

            val adjustPosition = showKeyboardParams.adjustPosition

            if (adjustPosition) {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            } else {
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
            }

            // A new EditText is built on each call. The listeners attached to the old input stay
            // on the removed view.
            val input = EditText(activity).apply {
                typeface = Typeface.SANS_SERIF
            }

            it.apply {
                setInputType(input, password, type)
                setImeOptions(input, confirmType)
                // hold is captured here. After each confirm, the listener restores confirmHold to
                // hold, so a confirmHold sent through updateInput applies only to the next
                // confirm.
                val hold = this.confirmHold
                this@InputPanel.confirmHold = hold
                // Every editor action id sends the confirm event, and returning true consumes it.
                input.setOnEditorActionListener { _, _, _ ->
                    val resp = JSONObject()
                    try {
                        val value = input.text.toString()
                        resp.put("inputId", inputId)
                        resp.put("value", value)
                        resp.put("cursor", input.selectionStart)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    notifyCallback("custom_event_onKeyboardConfirm", resp.toString())
                    if (!this@InputPanel.confirmHold) {
                        SoftInputUtils.hideKeyboard(activity)
                    }
                    this@InputPanel.confirmHold = hold
                    true
                }

                // A maxLength of zero or less installs no length filter.
                maxLength.takeIf { it > 0 }?.let {
                    input.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(it))
                }

                // An empty or null placeholder becomes a single space.
                val hint =
                    placeholder.takeIf { !it.isNullOrEmpty() } ?: " "
                val placeholderStyle = placeholderStyle
                val placeholderColor = ColorUtils.parseColor(placeholderStyle.color)

                input.setHintTextColor(placeholderColor)

                val spanHint = SpannableString(hint)

                // The span sizes the hint in dp. The font size is truncated to Int, so 14.7
                // becomes 14.
                spanHint.setSpan(
                    AbsoluteSizeSpan(placeholderStyle.fontSize.toInt(), true),
                    0,
                    spanHint.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                input.hint = spanHint

                val defaultValue = defaultValue
                input.setText(defaultValue)
                // A negative cursor is clamped to 0 before it is passed as defaultCursor.
                setCursorSelection(
                    input, input.text.length,
                    this.selectionStart,
                    this.selectionEnd, Math.max(this.cursor, 0)
                )
                val inputStyle = style
                val lp = this@InputPanel.inputLayout.layoutParams as FrameLayout.LayoutParams
                lp.width = activity.dip(inputStyle.width.toFloat())
                lp.height = activity.dip(inputStyle.height.toFloat())
                lp.leftMargin = activity.dip(inputStyle.left.toFloat())
                lp.topMargin = activity.dip(inputStyle.top.toFloat())
                lp.bottomMargin = activity.dip(inputStyle.marginBottom.toFloat())
                input.setTextColor(ColorUtils.parseColor(inputStyle.color))
                applyBackground(
                    input,
                    inputStyle.backgroundColor,
                    (inputStyle.borderTopLeftRadius ?: 0f),
                    (inputStyle.borderTopRightRadius ?: 0f),
                    (inputStyle.borderBottomRightRadius ?: 0f),
                    (inputStyle.borderBottomLeftRadius ?: 0f)
                )
                setTextAlign(input, inputStyle.textAlign)
                input.textSize = inputStyle.fontSize.toFloat()
                // Padding is zeroed so the text runs to the edges of the area set by the page.
                input.setPadding(0, 0, 0, 0)
                // The watcher is attached after setText, so the default value sends no
                // setKeyboardValue event, but every later edit does.
                input.addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence, start: Int, count: Int, after: Int
                    ) = Unit

                    override fun onTextChanged(
                        s: CharSequence, start: Int, before: Int, count: Int
                    ) = Unit

                    override fun afterTextChanged(s: Editable) {
                        val resp = JSONObject()
                        try {
                            resp.put("inputId", inputId)
                            resp.put("value", s.toString())
                            resp.put("cursor", input.selectionStart)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                        notifyCallback("custom_event_setKeyboardValue", resp.toString())
                    }
                })
            }

            // Only one native input is kept in the layout at a time.
            this.inputLayout.removeAllViews()
            currentInput = input
            // The input fills inputLayout, and the layout params set above
            // decide its bounds.
            this.inputLayout.addView(input, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            input.isFocusable = true
            input.isFocusableInTouchMode = true
            input.requestFocus()
            // The keyboard is requested 200 ms after focus is requested, through a Handler bound
            // to the calling thread's looper.
            Handler().postDelayed(object : Runnable {
                override fun run() {
                    SoftInputUtils.showKeyboard(input)
                }
            }, 200)
        }

        // The reply gives the page the new inputId, which it must send back in updateInput.
        val resp = JSONObject()
        try {
            resp.put("inputId", inputId)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        page.callback(callbackId, resp.toString())
    }

}
