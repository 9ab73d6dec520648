/*
 * Drives the native input panel that a page view shows over its web view in response to the page's
 * keyboard calls. Each test launches demo and sends showKeyboard, updateInput, hideKeyboard or
 * their textarea_ forms through the page's JS bridge, then idles. It then checks the EditText
 * placed as the first child of fl_input, and the JavaScript evaluated back in the page: callback
 * answers carrying the inputId, and subscribeHandler events. Keyboard height changes are simulated
 * by shrinking the default display and dispatching a global layout on the keyboard helper's
 * content view.
 */
package com.syvonix.lib.applet.input;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.page.view.webview.JsBridgeInterface;
import com.syvonix.lib.applet.pagehost.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDisplay;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class InputPanelTest {

    /**
     * JSON members without the enclosing braces, so tests splice it into an object and change
     * single values, such as maxLength or selectionStart, with String.replace.
     */
    private static final String STYLE = "\"style\":{\"width\":200,\"height\":30,\"left\":10,\"top\":50,\"fontFamily\":\"\","
            + "\"fontSize\":14,\"fontWeight\":\"normal\",\"color\":\"#333333\",\"backgroundColor\":\"#ffffff\","
            + "\"marginBottom\":0,\"textAlign\":\"left\"},\"placeholder\":\"name\","
            + "\"placeholderStyle\":{\"fontSize\":12,\"fontWeight\":\"normal\",\"color\":\"#999999\"},"
            + "\"adjustPosition\":true,\"holdKeyboard\":false,\"data\":\"\",\"maxLength\":140,\"cursor\":-1,"
            + "\"selectionStart\":-1,\"selectionEnd\":-1";

    /** The inputId the page was answered with under callbackId. */
    private static long answeredId(List<String> evaluated, String callbackId) {
        // The callback id is placed into the pattern unescaped, which works because the ids used
        // here are digits. The first matching evaluated string is returned.
        Pattern answer = Pattern.compile("invokeCallbackHandler\\(" + callbackId + ",\\{\"inputId\":(\\d+)\\}\\)");
        for (String js : evaluated) {
            Matcher m = answer.matcher(js);
            if (m.find()) {
                return Long.parseLong(m.group(1));
            }
        }
        throw new AssertionError("no answer " + callbackId);
    }

    /**
     * The system's part of the IME opening (height > 0) or closing: the window's visible frame,
     * which Robolectric takes from the display, loses the keyboard's height.
     */
    private static void imeHeight(PageView page, int height) {
        // lastVisibleBottom is the bottom with no keyboard, so height 0 restores it and 200 leaves
        // a 200-pixel gap, which the helper then reports as the keyboard height.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(page.keyboardHelper.lastVisibleBottom - height);
        // The helper reacts to global layout, so without this dispatch the new display height
        // would go unnoticed.
        page.keyboardHelper.getContentView().getViewTreeObserver().dispatchOnGlobalLayout();
    }

    @Test
    public void inputFollowsThePagesKeyboardCalls() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            PageView page = AppletTestHarness.page(h.launch("demo"));
            JsBridgeInterface bridge = AppletTestHarness.bridge(page.currentWebView);
            List<String> evaluated = AppletTestHarness.evaluated(page.currentWebView);
            FrameLayout inputLayout = page.findViewById(R.id.fl_input);
            InputMethodManager ime = (InputMethodManager) h.app.getSystemService(Context.INPUT_METHOD_SERVICE);

            bridge.invokeHandler("showKeyboard", "{\"type\":\"text\",\"password\":false,\"confirmHold\":false,"
                    + "\"confirmType\":\"done\",\"defaultValue\":\"abc\"," + STYLE + "}", "3");
            // Idling runs the handler's main-thread work and the answer it evaluates.
            h.idle();
            EditText input = (EditText) inputLayout.getChildAt(0);
            assertEquals("abc", input.getText().toString());
            // The answered inputId names this input in every later call and event.
            long id = answeredId(evaluated, "3");
            // The soft keyboard becomes visible only after the clock is advanced by 200 ms here.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(shadowOf(ime).isSoftInputVisible());

            imeHeight(page, 200);
            // The 200-pixel gap is reported to the page as this input's keyboard height.
            assertTrue(evaluated.contains("javascript:FinChatJSBridge.subscribeHandler('custom_event_onKeyboardShow',"
                    + "{\"inputId\":" + id + ",\"height\":200})"));
            assertEquals(View.VISIBLE, inputLayout.getVisibility());

            bridge.invokeHandler("updateInput", "{\"inputId\":" + id + ",\"value\":\"xyz\"}", "4");
            // An input the page no longer shows is not updated, and not answered.
            bridge.invokeHandler("updateInput", "{\"inputId\":1,\"value\":\"old\"}", "5");
            h.idle();
            // Only the update for the shown id took effect; id 1 matches no input on the page.
            assertEquals("xyz", input.getText().toString());
            // A value set by updateInput is echoed to the page with cursor 0.
            assertTrue(evaluated.contains("javascript:FinChatJSBridge.subscribeHandler('custom_event_setKeyboardValue',"
                    + "{\"inputId\":" + id + ",\"value\":\"xyz\",\"cursor\":0})"));
            assertEquals(id, answeredId(evaluated, "4"));
            assertFalse(evaluated.stream().anyMatch(js -> js.contains("invokeCallbackHandler(5,")));

            // Robolectric's window does not follow the focus; the system would report the input.
            shadowOf((Activity) page.getContext()).setCurrentFocus(input);
            // A confirmHold sent by updateInput keeps the keyboard open on the next confirm.
            bridge.invokeHandler("updateInput", "{\"inputId\":" + id + ",\"confirmHold\":true}", "7");
            h.idle();
            // With confirmHold set through updateInput, the done action leaves the keyboard
            // visible.
            input.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertTrue(shadowOf(ime).isSoftInputVisible());
            bridge.invokeHandler("hideKeyboard", "{}", "6");
            h.idle();
            assertFalse(shadowOf(ime).isSoftInputVisible());
            // Closing the keyboard reports onKeyboardComplete with height 0 and the cursor at 3,
            // the end of xyz, and it hides the input layout.
            imeHeight(page, 0);
            assertTrue(evaluated.contains("javascript:FinChatJSBridge.subscribeHandler('custom_event_onKeyboardComplete',"
                    + "{\"inputId\":" + id + ",\"height\":0,\"cursor\":3,\"value\":\"xyz\"})"));
            assertEquals(View.GONE, inputLayout.getVisibility());

            // So does a confirmHold sent with a new input.
            bridge.invokeHandler("showKeyboard", "{\"type\":\"text\",\"confirmHold\":true,\"defaultValue\":\"\"," + STYLE + "}", "8");
            h.idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // The new showKeyboard puts a new view at child 0, so the view is looked up again.
            EditText held = (EditText) inputLayout.getChildAt(0);
            shadowOf((Activity) page.getContext()).setCurrentFocus(held);
            held.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertTrue(shadowOf(ime).isSoftInputVisible());
        }
    }

    @Test
    public void textAreaFollowsThePagesCalls() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            PageView page = AppletTestHarness.page(h.launch("demo"));
            JsBridgeInterface bridge = AppletTestHarness.bridge(page.currentWebView);
            List<String> evaluated = AppletTestHarness.evaluated(page.currentWebView);
            FrameLayout inputLayout = page.findViewById(R.id.fl_input);

            // autoHeight: the text area grows with its lines instead of the style's height.
            bridge.invokeHandler("textarea_showKeyboard", "{\"autoHeight\":true,\"disableDefaultPadding\":false,"
                    + "\"fixed\":false,\"showConfirmBar\":true,\"defaultValue\":\"one\"," + STYLE + "}", "3");
            h.idle();
            EditText area = (EditText) inputLayout.getChildAt(0);
            assertEquals("one", area.getText().toString());
            assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, inputLayout.getLayoutParams().height);
            long id = answeredId(evaluated, "3");

            // The \\n in the Java string is a JSON escape, so the area receives a real newline and
            // then holds two lines.
            bridge.invokeHandler("textarea_updateInput", "{\"inputId\":" + id + ",\"value\":\"one\\ntwo\"}", "4");
            h.idle();
            assertEquals("one\ntwo", area.getText().toString());
            assertTrue(evaluated.contains("javascript:FinChatJSBridge.subscribeHandler('custom_event_setKeyboardValue',"
                    + "{\"inputId\":" + id + ",\"value\":\"one\\ntwo\",\"cursor\":0})"));
            // The line change is reported as a separate event carrying lineCount 2.
            assertTrue(evaluated.stream().anyMatch(js -> js.contains("'custom_event_onTextareaLineChange'") && js.contains("\"lineCount\":2")));
            assertEquals(id, answeredId(evaluated, "4"));
        }
    }

    @Test
    public void anUpdateLongerThanMaxLengthIsCutWithTheCaretAtItsEnd() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            PageView page = AppletTestHarness.page(h.launch("demo"));
            JsBridgeInterface bridge = AppletTestHarness.bridge(page.currentWebView);
            List<String> evaluated = AppletTestHarness.evaluated(page.currentWebView);
            FrameLayout inputLayout = page.findViewById(R.id.fl_input);
            // maxLength 4, so the 8-character values below overflow it.
            String style = STYLE.replace("\"maxLength\":140", "\"maxLength\":4");

            bridge.invokeHandler("showKeyboard", "{\"type\":\"text\",\"defaultValue\":\"\"," + style + "}", "3");
            h.idle();
            bridge.invokeHandler("updateInput", "{\"inputId\":" + answeredId(evaluated, "3") + ",\"value\":\"abcdefgh\"}", "4");
            h.idle();
            EditText input = (EditText) inputLayout.getChildAt(0);
            // abcdefgh is cut to its first 4 characters, and the caret moves to 4, the end of the
            // cut text.
            assertEquals("abcd", input.getText().toString());
            assertEquals(4, input.getSelectionEnd());

            // The text area applies the same limit to its own update call.
            bridge.invokeHandler("textarea_showKeyboard", "{\"defaultValue\":\"\"," + style + "}", "5");
            h.idle();
            bridge.invokeHandler("textarea_updateInput", "{\"inputId\":" + answeredId(evaluated, "5") + ",\"value\":\"abcdefgh\"}", "6");
            h.idle();
            EditText area = (EditText) inputLayout.getChildAt(0);
            assertEquals("abcd", area.getText().toString());
            assertEquals(4, area.getSelectionEnd());

            // So is a default value, with the selection from selectionStart to the cut end.
            String selected = style.replace("\"selectionStart\":-1", "\"selectionStart\":2");
            // selectionStart 2 with an 8-character default: the text is cut to abcd and the
            // selection ends at 4, inside the text, instead of at 8.
            bridge.invokeHandler("showKeyboard", "{\"type\":\"text\",\"defaultValue\":\"abcdefgh\"," + selected + "}", "7");
            h.idle();
            input = (EditText) inputLayout.getChildAt(0);
            assertEquals("abcd", input.getText().toString());
            assertEquals(4, input.getSelectionEnd());
            // Called only for its own check: an answer under id 7 must exist, otherwise it throws.
            answeredId(evaluated, "7");
            bridge.invokeHandler("textarea_showKeyboard", "{\"defaultValue\":\"abcdefgh\"," + selected + "}", "8");
            h.idle();
            area = (EditText) inputLayout.getChildAt(0);
            assertEquals("abcd", area.getText().toString());
            assertEquals(4, area.getSelectionEnd());
            answeredId(evaluated, "8");
        }
    }
}
