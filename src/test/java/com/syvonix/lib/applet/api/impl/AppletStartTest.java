/*
 * Tests of the ways an applet starts from the host and of the used and running applet records. It
 * covers a cold start through launch, startApplet with a page path or a sequence number, page
 * navigation driven by the service layer, a hot start of an applet sent to the back, and a start
 * with an unknown id. It also checks the listing, removal, process killing and file deletion the
 * manager offers. Each case uses its own harness, and the expected page HTML is read from
 * example/applets/demo on disk.
 */
package com.syvonix.lib.applet.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.db.entity.FinApplet;
import com.syvonix.lib.applet.ipc.FinAppProcessPool;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.FinAppSplashActivity;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

/** Starting applets from the host call, and the used/running applet management. */
@RunWith(RobolectricTestRunner.class)
public class AppletStartTest {

    private final IAppletApiManager manager = FinAppClient.INSTANCE.getAppletApiManager();

    @Test
    public void coldStartShowsTheLaunchPageAndSavesTheRecord() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            PageView page = AppletTestHarness.page(home);
            // The loaded HTML must equal the index page file byte for byte, read as UTF-8.
            assertEquals(new String(Files.readAllBytes(new File("example/applets/demo/pages/index/index.html").toPath()),
                    StandardCharsets.UTF_8), AppletTestHarness.loadedHtml(page.currentWebView));
            assertEquals("file://" + manager.getAppletSourcePath(h.app, "demo"), AppletTestHarness.loadedBaseUrl(page.currentWebView));
            assertEquals("Demo", page.navigationBar.getTitle());
            assertEquals(Color.WHITE, ((ColorDrawable) page.navigationBar.getBackground()).getColor());
            assertEquals(Color.BLACK, page.navigationBar.titleView.getCurrentTextColor());
            // Once the page shows, the loading layout is GONE, not just invisible.
            assertEquals(View.GONE, home.findViewById(R.id.finAppletLoadingLayout).getVisibility());

            // A first launch leaves exactly one record, with a use count of 1 and a last-used time
            // above zero.
            List<FinApplet> used = manager.getUsedApplets();
            assertEquals(1, used.size());
            assertEquals("demo", used.get(0).getId());
            assertEquals(1, used.get(0).getNumberUsed());
            assertTrue(used.get(0).getTimeLastUsed() > 0);
            assertEquals("demo", manager.getCurrentAppletId());
        }
    }

    @Test
    public void startFormsOpenTheSequenceAndThePageAsked() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            // The map's "path" entry picks the page to open, and this start is recorded with
            // sequence 1.
            FinAppHomeActivity home = h.launch(() -> manager.startApplet(h.app, "demo",
                    Collections.singletonMap("path", "pages/detail/detail.html")));
            assertTrue(AppletTestHarness.loadedHtml(AppletTestHarness.page(home).currentWebView).contains("<h1>Detail</h1>"));
            assertEquals(1, home.getAppInfo().getSequence());
        }
        try (AppletTestHarness h = new AppletTestHarness()) {
            // A start with explicit sequence 1 and null parameters falls back to the index page.
            FinAppHomeActivity home = h.launch(() -> manager.startApplet(h.app, "demo", 1, null));
            assertEquals("pages/index/index.html", AppletTestHarness.page(home).getPagePath());
        }
    }

    @Test
    public void serviceLayerNavigatesBetweenPages() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            FinWebView service = AppletTestHarness.serviceWebView(home);
            // On launch the service layer is told of the first route through an 'onAppRoute'
            // event.
            assertTrue(AppletTestHarness.evaluated(service).stream().anyMatch(js -> js.contains("'onAppRoute'")));

            // Callback id "7" comes back in the answer
            // invokeCallbackHandler(7,{"errMsg":"navigateTo:ok"}); the url carries a query string.
            AppletTestHarness.bridge(service).invokeHandler("navigateTo", "{\"url\":\"pages/detail/detail.html?from=index\"}", "7");
            // Checks both the page count and that the new page has HTML, so the content assertion
            // never runs on a page that is pushed but not yet loaded.
            h.idleUntil("the detail page", () -> home.getPageManager().getPageCount() == 2
                    && AppletTestHarness.loadedHtml(AppletTestHarness.page(home).currentWebView) != null);
            assertTrue(AppletTestHarness.loadedHtml(AppletTestHarness.page(home).currentWebView).contains("<h1>Detail</h1>"));
            assertTrue(home.canNavigateBack());
            assertTrue(AppletTestHarness.evaluated(service).contains(
                    "javascript:FinChatJSBridge.invokeCallbackHandler(7,{\"errMsg\":\"navigateTo:ok\"})"));

            // A delta of 1 pops the detail page, leaving one page and nothing to go back to.
            AppletTestHarness.bridge(service).invokeHandler("navigateBack", "{\"delta\":1}", "8");
            h.idle();
            assertEquals(1, home.getPageManager().getPageCount());
            assertFalse(home.canNavigateBack());
        }
    }

    @Test
    public void hotStartBringsTheRunningAppletToTheFront() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            FinAppHomeActivity home = h.launch("demo");
            // closeApplet sends the task to the back rather than finishing it, which is why the
            // hot start below gets the same activity back.
            manager.closeApplet("demo");
            h.idleUntil("the applet going back", () -> shadowOf(home).isTaskMovedToBack());

            manager.startApplet(h.app, "demo");
            assertSame(home, h.nextActivity());
            // The intent that brings the activity back is marked with isHotStart set to true.
            assertTrue(h.lastStarted.getBooleanExtra("isHotStart", false));
            // The hot start's intent brings one info; the update check, 500 ms later, attaches another.
            FinAppInfo opened = home.getAppInfo();
            // Compared by reference: the info object is replaced, not edited in place.
            h.idleUntil("the update check", () -> home.getAppInfo() != opened);
            // The use count stays 1, so a hot start is not counted as another use.
            assertEquals(1, manager.getUsedApplet("demo").getNumberUsed());
        }
    }

    @Test
    public void unknownAppletEndsInTheLoadingFailedViewWithoutRecord() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            // An unknown id goes through the splash activity, which formats the service-exception
            // message into the loading-failed tip.
            manager.startApplet(h.app, "unknown");
            FinAppSplashActivity splash = (FinAppSplashActivity) h.nextActivity();
            h.idleUntil("the loading-failed view", () -> splash.findViewById(R.id.rlLoadingFailed).getVisibility() == View.VISIBLE);
            assertEquals(h.app.getString(R.string.fin_applet_loading_failed_tip, h.app.getString(R.string.fin_applet_service_exception_message)),
                    ((TextView) splash.findViewById(R.id.tvLoadingFailed)).getText().toString());
            // A failed start leaves no used-applet record.
            assertFalse(manager.isUsedApplet("unknown"));
            assertNull(manager.getUsedApplet("unknown"));
        }
    }

    @Test
    public void usedAppletsAreListedAndRemoved() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            h.launch("demo");
            assertTrue(manager.isUsedApplet("demo"));
            // After removing "demo" the list is empty, because it was the only applet used.
            manager.removeUsedApplet("demo");
            assertFalse(manager.isUsedApplet("demo"));
            assertTrue(manager.getUsedApplets().isEmpty());
        }
    }

    @Test
    public void finishedAppletsAreKilledAndRemovedAppletsDeleted() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            h.launch("demo");
            // In Robolectric the applet runs in the test's own process, so the kill is recorded
            // against myPid, and the pool no longer holds the process.
            manager.finishRunningApplet("demo");
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertNull(FinAppProcessPool.INSTANCE.getFinAppProcess("demo"));

            // Removing the records leaves the applet's files; only clearApplets deletes the source
            // folder.
            manager.removeAllUsedApplets();
            assertTrue(manager.getUsedApplets().isEmpty());
            File source = new File(manager.getAppletSourcePath(h.app, "demo"));
            assertTrue(source.isDirectory());
            manager.clearApplets();
            assertFalse(source.exists());
        }
    }
}
