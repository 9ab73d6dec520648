/*
 * Opens WebViewActivity on a url and calls the WebChromeClient set on its system web view
 * directly, using FileChooserParams built by hand. Each answer the page would get is collected in
 * a list, one entry per request. Sheet choices are made by clicking list items in the latest
 * dialog, and each started activity-for-result is answered with receiveResult. The second test
 * grants no permissions and denies each request that is made, so both requests end with a null
 * answer.
 */
package com.syvonix.lib.applet.page.view.webview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.widget.ListView;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.location.LocationApiTest;
import com.syvonix.lib.applet.modules.webview.WebViewActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * A web page's file input in the SDK's web view screen: the album, photo and video choices and
 * what the page gets back.
 */
@RunWith(RobolectricTestRunner.class)
public class FinWebViewFilePickerTest {

    @Test
    public void thePageGetsTheAlbumPickTheCameraShotOrNothing() {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "https://example.com/")).setup().get();
        // Granted up front, unlike the second test, so no permission request has to be answered
        // here.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        android.webkit.WebView webView = AppletTestHarness.systemWebView(activity.findViewById(R.id.finWebView));
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();

        // image/* offers the album and a photo; the album's pick goes to the page.
        assertTrue(chrome.onShowFileChooser(webView, received::add, params("image/*", false)));
        ShadowActivity.IntentForResult pick = choose(activity, 0);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The result's data uri reaches the page as a one-element array.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, received.get(0));

        // With capture, a single kind opens the camera at once; the shot's uri goes to the page.
        chrome.onShowFileChooser(webView, received::add, params("image/*", true));
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult shot = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The camera result carries no data intent. The page gets the EXTRA_OUTPUT uri that the
        // capture intent named.
        shadowOf(activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, received.get(1));

        // Cancel in the sheet answers the page with nothing.
        chrome.onShowFileChooser(webView, received::add, params("video/*", false));
        choose(activity, 2);
        // The page gets null, not an empty array.
        assertNull(received.get(2));
    }

    @Test
    public void aRefusedPermissionAnswersThePageWithNothing() {
        Activity activity = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "https://example.com/")).setup().get();
        android.webkit.WebView webView = AppletTestHarness.systemWebView(activity.findViewById(R.id.finWebView));
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        List<Uri[]> received = new ArrayList<>();

        // No type goes straight to the file chooser, capture of one kind straight to the camera.
        chrome.onShowFileChooser(webView, received::add, params("", false));
        ShadowLooper.idleMainLooper();
        // Replies to the pending permission request with a refusal, using the helper from the
        // location tests.
        LocationApiTest.answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        chrome.onShowFileChooser(webView, received::add, params("image/*", true));
        ShadowLooper.idleMainLooper();
        LocationApiTest.answerPermissionRequest(activity, PackageManager.PERMISSION_DENIED);
        // Each refusal still calls back once, so the two requests leave exactly two entries.
        assertEquals(2, received.size());
        assertNull(received.get(0));
        assertNull(received.get(1));
    }

    /**
     * Idles so the sheet is shown, then clicks the given row of the ListView that is the first
     * child of the latest dialog's content. It idles again so any resulting start is recorded, and
     * returns that start, or null when nothing was started.
     */
    private static ShadowActivity.IntentForResult choose(Activity activity, int item) {
        ShadowLooper.idleMainLooper();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        shadowOf((ListView) content.getChildAt(0)).performItemClick(item);
        ShadowLooper.idleMainLooper();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Builds params with a single accept type, MODE_OPEN and the given capture flag. Title,
     * filename hint and createIntent all give null.
     */
    private static WebChromeClient.FileChooserParams params(String type, boolean capture) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() {
                return MODE_OPEN;
            }

            public String[] getAcceptTypes() {
                return new String[]{type};
            }

            public boolean isCaptureEnabled() {
                return capture;
            }

            public CharSequence getTitle() {
                return null;
            }

            public String getFilenameHint() {
                return null;
            }

            public Intent createIntent() {
                return null;
            }
        };
    }
}
