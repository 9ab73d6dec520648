/*
 * Starts WebViewActivity as its companion start helper does, from a plain host activity, and
 * checks three things: the url is loaded into the FinWebView's system web view, the title reaches
 * the action bar, and with type "close" the up item finishes the screen.
 */
package com.syvonix.lib.applet.modules.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.page.view.webview.FinWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity open(String type) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewActivity.companion.start(host, "https://example.com/doc", "Doc", type, 1);
        // Robolectric only records the intent that start fires, so the test replays it into a new
        // WebViewActivity.
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheUrlAndCloseTypeFinishesOnUp() {
        WebViewActivity activity = open("default");
        FinWebView finWebView = activity.findViewById(R.id.finWebView);
        WebView webView = (WebView) finWebView.getView();
        assertEquals("https://example.com/doc", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Doc", activity.getSupportActionBar().getTitle());

        WebViewActivity closing = open("close");
        // android.R.id.home is the id the action bar's up button reports.
        closing.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(closing.isFinishing());
    }
}
