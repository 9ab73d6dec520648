package com.syvonix.lib.applet.modules.urlrouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlRouterActivityTest {

    /**
     * Builds the router with an ACTION_VIEW intent whose data is the parsed link. setup() runs it
     * through create, start and resume, so the link is handled before the instance is returned for
     * its isFinishing state.
     */
    private static UrlRouterActivity open(String link) {
        return Robolectric.buildActivity(UrlRouterActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                .setup().get();
    }

    @Test
    public void deepLinkStartsTheApplet() throws Exception {
        try (AppletTestHarness h = new AppletTestHarness()) {
            // The router is already finishing by the time setup() returns.
            assertTrue(open("finapplet://applet/appid/demo?path=pages/detail/detail").isFinishing());
            // The first nextActivity() result is not checked. The second must be a
            // FinAppHomeActivity, or the cast fails.
            h.nextActivity();
            FinAppInfo info = ((FinAppHomeActivity) h.nextActivity()).getFinAppInfo();
            assertEquals("demo", info.getAppId());
            // The link's path query parameter becomes the start page URL:
            // ?path=pages/detail/detail gives pages/detail/detail.
            assertEquals("pages/detail/detail", info.getStartParams().pageURL);
        }
    }

    @Test
    public void beforeInitTheLinkWaitsAndARefusedInitClosesIt() {
        UrlRouterActivity router = open("finapplet://applet/appid/demo");
        // Without an initialised client the router does not finish, so the link is still pending.
        assertFalse(router.isFinishing());
        // The licence stand-in refuses every key: init ends in onError, and the waiting router closes.
        FinAppClient.INSTANCE.init(RuntimeEnvironment.getApplication(), new FinAppConfig.Builder()
                .setSdkKey("key").setSdkSecret("secret").setApiUrl("http://127.0.0.1:1").build(), null);
        try {
            assertTrue(router.isFinishing());
            // The closed router started nothing.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        } finally {
            // These statics were set by the init call above; nulling them lets later tests in the
            // same JVM start from a client with no manager, config or application.
            FinAppClient.finAppManager = null;
            FinAppClient.finAppConfig = null;
            FinAppClient.application = null;
        }
    }
}
