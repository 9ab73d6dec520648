/*
 * Drives the page's showNativeView, updateNativeView and hideNativeView bridge handlers against a
 * host view type registered under "label", and checks the views placed in the page's fl_native
 * layout. Each show wraps the host view in a FrameLayout tagged with the nativeViewId and sized
 * from the style in dp. The page's callback id is then answered with that nativeViewId. A click on
 * the host view reaches the page through the event channel as a custom event. The registration
 * lives on the shared FinAppClient, so the finally block removes it even when an assertion fails.
 */
package com.syvonix.lib.applet.nativeview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.interfaces.INativeView;
import com.syvonix.lib.applet.model.ShowNativeViewParams;
import com.syvonix.lib.applet.page.view.webview.JsBridgeInterface;
import com.syvonix.lib.applet.pagehost.PageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeViewManagerTest {

    /** The host's native view: a label showing params.text, which says "tapped" when clicked. */
    public static class Label implements INativeView {
        /**
         * Called on show. The click listener captures this view's channel, so the event it sends
         * carries the nativeViewId it was shown with (n1 below).
         */
        public View onCreateView(Context context, ShowNativeViewParams data, EventChannel eventChannel) {
            TextView view = new TextView(context);
            view.setText(String.valueOf(data.getParams().get("text")));
            view.setOnClickListener(v -> eventChannel.send("tapped", Collections.singletonMap("n", 1)));
            return view;
        }

        public void onUpdateView(Context context, ShowNativeViewParams data, View view) {
            ((TextView) view).setText(String.valueOf(data.getParams().get("text")));
        }

        /**
         * Leaves a mark the test can read after hide or re-show, because by then the view is no
         * longer in the layout.
         */
        public void onDestroyView(Context context, String id, View view) {
            ((TextView) view).setText("destroyed " + id);
        }
    }

    @Test
    public void pageShowsUpdatesAndHidesAHostView() throws Exception {
        FinAppClient.INSTANCE.getNativeViewManager().registerNativeView("label", Label.class);
        try (AppletTestHarness h = new AppletTestHarness()) {
            PageView page = AppletTestHarness.page(h.launch("demo"));
            JsBridgeInterface bridge = AppletTestHarness.bridge(page.currentWebView);
            List<String> evaluated = AppletTestHarness.evaluated(page.currentWebView);
            FrameLayout nativeLayout = page.findViewById(R.id.fl_native);

            // The third argument, "3", is the callback id echoed back as invokeCallbackHandler(3,
            // ...).
            bridge.invokeHandler("showNativeView", "{\"type\":\"label\",\"nativeViewId\":\"n1\",\"params\":{\"text\":\"hi\"},"
                    + "\"style\":{\"width\":100,\"height\":40,\"left\":10,\"top\":20}}", "3");
            h.idle();
            FrameLayout wrapper = nativeLayout.findViewWithTag("n1");
            TextView label = (TextView) wrapper.getChildAt(0);
            assertEquals("hi", label.getText().toString());
            float density = page.getResources().getDisplayMetrics().density;
            // Style values are in dp: a width of 100 becomes Math.round(100 * density) pixels, for
            // example 150 at density 1.5.
            assertEquals(Math.round(100 * density), wrapper.getLayoutParams().width);
            assertTrue(evaluated.contains("javascript:FinChatJSBridge.invokeCallbackHandler(3,{\"nativeViewId\":\"n1\"})"));
            label.performClick();
            // The click arrives under custom_event_onNativeViewTask with the event name, the
            // nativeViewId and the send() map as detail.
            assertTrue(evaluated.contains("javascript:FinChatJSBridge.subscribeHandler('custom_event_onNativeViewTask',"
                    + "{\"eventName\":\"tapped\",\"nativeViewId\":\"n1\",\"detail\":{\"n\":1}})"));

            // Only the style fields sent change.
            bridge.invokeHandler("updateNativeView", "{\"type\":\"label\",\"nativeViewId\":\"n1\",\"params\":{\"text\":\"bye\"},"
                    + "\"style\":{\"width\":200}}", "4");
            h.idle();
            assertEquals("bye", label.getText().toString());
            assertEquals(Math.round(200 * density), wrapper.getLayoutParams().width);
            // Height keeps the 40 dp set by the show, because the update carried only width.
            assertEquals(Math.round(40 * density), wrapper.getLayoutParams().height);

            // An id never shown hides nothing and is not answered.
            bridge.invokeHandler("hideNativeView", "{\"nativeViewId\":\"n2\"}", "5");
            bridge.invokeHandler("hideNativeView", "{\"nativeViewId\":\"n1\"}", "6");
            h.idle();
            // onDestroyView was called with the id n1 and the same host view.
            assertEquals("destroyed n1", label.getText().toString());
            // The wrapper FrameLayout is removed as well, not only the host view inside it.
            assertEquals(0, nativeLayout.getChildCount());
            assertFalse(evaluated.stream().anyMatch(js -> js.contains("invokeCallbackHandler(5,")));
            assertTrue(evaluated.contains("javascript:FinChatJSBridge.invokeCallbackHandler(6,{\"nativeViewId\":\"n1\"})"));

            // Showing an id again replaces its view, which hiding then removes.
            String show = "{\"type\":\"label\",\"nativeViewId\":\"n1\",\"params\":{\"text\":\"hi\"},\"style\":{\"width\":100,\"height\":40}}";
            bridge.invokeHandler("showNativeView", show, "7");
            h.idle();
            // Keeps the first host view so the test can check that the second show destroyed it.
            TextView first = (TextView) ((FrameLayout) nativeLayout.getChildAt(0)).getChildAt(0);
            bridge.invokeHandler("showNativeView", show, "8");
            h.idle();
            // A repeated show with the same id leaves one wrapper, not two.
            assertEquals(1, nativeLayout.getChildCount());
            assertEquals("destroyed n1", first.getText().toString());
            bridge.invokeHandler("hideNativeView", "{\"nativeViewId\":\"n1\"}", "9");
            h.idle();
            assertEquals(0, nativeLayout.getChildCount());
        } finally {
            FinAppClient.INSTANCE.getNativeViewManager().unregisterNativeView("label");
        }
    }
}
