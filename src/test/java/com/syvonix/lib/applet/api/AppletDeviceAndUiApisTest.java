/*
 * Drives the demo applet's device, debug, UI, tab bar, pull-down refresh, more-menu and About APIs
 * through the service layer's JS bridge under Robolectric, and checks both the JSON answers and
 * the Android state they change. Each test gets a fresh harness launch in launch(). close() puts
 * back a no-op applet handler, because menuButtonMoreMenuAndAbout replaces the static
 * FinAppClient.appletHandler. The call helper numbers each request with a rising callbackId and
 * looks for the answer only among scripts evaluated after the request. The literal scripts
 * expected in uiApis depend on those ids starting at 1 in each test.
 */
package com.syvonix.lib.applet.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvonix.lib.applet.AppletTestHarness;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.image.ImageApisTest;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.about.AboutAppletActivity;
import com.syvonix.lib.applet.page.view.TabBarItem;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenuItem;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.rest.model.GrayAppletVersionConfig;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;

import org.jetbrains.anko.DimensionsKt;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVibrator;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The device, debug and UI JS APIs (tab bar and menu button included), pull-down refresh, the more menu
 * and the About screen, in the demo applet: the service layer calls them through its bridge and
 * reads the answers evaluated back into it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppletDeviceAndUiApisTest {

    private AppletTestHarness h;
    private FinAppHomeActivity home;
    /**
     * Last callback id handed out by call. JUnit makes a new instance for each test, so the first
     * call in every test uses id 1.
     */
    private int callbackId;

    @Before
    public void launch() throws Exception {
        h = new AppletTestHarness();
        home = h.launch("demo");
    }

    @After
    public void close() throws Exception {
        // Resets the static handler that menuButtonMoreMenuAndAbout swaps for HostMenu, so its
        // registered item and click list do not carry into later tests.
        FinAppClient.appletHandler = new com.syvonix.lib.applet.api.impl.NoopAppletHandler();
        h.close();
    }

    private FinWebView service() {
        return AppletTestHarness.serviceWebView(home);
    }

    /** FinChatJSBridge.invoke in the service layer; the answer evaluated back under its callback id, or null. */
    private JSONObject call(String event, String params) throws Exception {
        // The list grows as scripts are evaluated; before marks where this call's scripts begin,
        // so only answers produced after the invoke are scanned.
        List<String> evaluated = AppletTestHarness.evaluated(service());
        int before = evaluated.size();
        // Pre-increment gives ids 1, 2, 3 within a test. The trailing comma keeps id 1 from
        // matching a script for id 10.
        String prefix = "javascript:FinChatJSBridge.invokeCallbackHandler(" + (++callbackId) + ",";
        AppletTestHarness.bridge(service()).invokeHandler(event, params, String.valueOf(callbackId));
        // Runs queued main-looper work, so an API that answers synchronously has evaluated its
        // callback before the scan.
        h.idle();
        for (String js : evaluated.subList(before, evaluated.size())) {
            if (js.startsWith(prefix)) {
                // Cuts off the prefix and the final closing parenthesis, leaving the JSON
                // argument; for example invokeCallbackHandler(1,{"errMsg":"x:ok"}) yields
                // {"errMsg":"x:ok"}.
                return new JSONObject(js.substring(prefix.length(), js.length() - 1));
            }
        }
        // Null when no answer came during this call, as for showModal and showActionSheet, which
        // answer only after a tap, or for onNetworkStatusChange.
        return null;
    }

    private String errMsg(String event, String params) throws Exception {
        // Throws NullPointerException if the API gave no answer during the call.
        return call(event, params).getString("errMsg");
    }

    private String lastServiceScript() {
        List<String> evaluated = AppletTestHarness.evaluated(service());
        // The newest evaluated script; checks that use it assume that nothing else was evaluated
        // after the action under test.
        return evaluated.get(evaluated.size() - 1);
    }

    @Test
    public void deviceAndDebugApis() throws Exception {
        JSONObject info = call("getSystemInfo", "{}");
        assertEquals("getSystemInfo:ok", info.getString("errMsg"));
        assertEquals("android", info.getString("platform"));
        float density = home.getResources().getDisplayMetrics().density;
        assertEquals(density, info.getDouble("pixelRatio"), 0.001);
        // screenWidth is in dp: pixel width divided by density, truncated, so 1080 px at density
        // 2.625 gives 411.
        assertEquals((int) (home.getResources().getDisplayMetrics().widthPixels / density), info.getInt("screenWidth"));

        // Subscribing returns no callback answer; later network changes reach the service layer as
        // separate scripts.
        assertNull(call("onNetworkStatusChange", "{}"));
        ConnectivityManager connectivity = home.getSystemService(ConnectivityManager.class);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast tells the applet that the shadow now reports an active wifi
        // network, which getNetworkType then returns.
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals("wifi", call("getNetworkType", "{}").getString("networkType"));
        shadowOf(connectivity).setActiveNetworkInfo(null);
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        h.idle();
        // With no active network, the change notice sent to the service layer carries isConnected
        // false and networkType none.
        assertTrue(lastServiceScript(), lastServiceScript().contains("\"isConnected\":false,\"networkType\":\"none\""));

        assertEquals("makePhoneCall:ok", errMsg("makePhoneCall", "{\"phoneNumber\":\"10086\"}"));
        // getNextStartedActivity removes the intent it returns, so the null check further down
        // shows that the failing call started nothing.
        Intent dial = shadowOf(h.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        // Without phoneNumber the call fails and no dial activity is started.
        assertEquals("makePhoneCall:fail", errMsg("makePhoneCall", "{}"));
        assertNull(shadowOf(h.app).getNextStartedActivity());

        assertEquals("setScreenBrightness:ok", errMsg("setScreenBrightness", "{\"value\":0.25}"));
        // The brightness that was set is read back as the same value.
        assertEquals(0.25, call("getScreenBrightness", "{}").getDouble("value"), 0.001);
        assertEquals("setScreenBrightness:fail", errMsg("setScreenBrightness", "{}"));
        assertEquals("setKeepScreenOn:ok", errMsg("setKeepScreenOn", "{\"keepScreenOn\":true}"));
        // keepScreenOn true sets the window's keep-screen-on flag.
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        ShadowVibrator vibrator = shadowOf(home.getSystemService(Vibrator.class));
        assertEquals("vibrateShort:ok", errMsg("vibrateShort", "{}"));
        // The shadow vibrator keeps the last duration: 15 ms for a short vibration, then 400 ms
        // for a long one.
        assertEquals(15L, vibrator.getMilliseconds());
        assertEquals("vibrateLong:ok", errMsg("vibrateLong", "{}"));
        assertEquals(400L, vibrator.getMilliseconds());

        assertEquals("setEnableDebug:ok", errMsg("setEnableDebug", "{\"enableDebug\":true}"));
        // A non-boolean enableDebug value still answers ok.
        assertEquals("setEnableDebug:ok", errMsg("setEnableDebug", "{\"enableDebug\":\"no\"}"));
        // An unknown event still answers, with its own name followed by :fail.
        assertEquals("noSuchApi:fail", errMsg("noSuchApi", "{}"));
    }

    @Test
    public void uiApis() throws Exception {
        // No answer until a button is tapped, so call returns null and the answer is read from the
        // last script after the tap, under callback id 1.
        assertNull(call("showModal", "{\"title\":\"Delete?\",\"content\":\"It cannot be undone\",\"confirmText\":\"Delete\"}"));
        Dialog modal = ShadowDialog.getLatestDialog();
        assertEquals("Delete?", ((TextView) modal.findViewById(R.id.modal_title)).getText().toString());
        TextView confirm = modal.findViewById(R.id.modal_confirm);
        assertEquals("Delete", confirm.getText().toString());
        // Tapping confirm dismisses the dialog and answers confirm true.
        confirm.performClick();
        h.idle();
        assertFalse(modal.isShowing());
        assertEquals("javascript:FinChatJSBridge.invokeCallbackHandler(1,{\"confirm\":true,\"errMsg\":\"showModal:ok\"})",
                lastServiceScript());

        assertNull(call("showActionSheet", "{\"itemList\":[\"Camera\",\"Album\"]}"));
        // The action sheet's list is the first child of the dialog's content view.
        ListView sheet = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Two itemList entries give three rows, so the list holds one row beyond the items.
        assertEquals(3, sheet.getCount());
        // Clicking row 1 answers tapIndex 1, the second entry of itemList.
        sheet.performItemClick(null, 1, 1);
        h.idle();
        assertEquals("javascript:FinChatJSBridge.invokeCallbackHandler(2,{\"tapIndex\":1,\"errMsg\":\"showActionSheet:ok\"})",
                lastServiceScript());
        // An empty entry is skipped; the items after it keep their itemList index.
        assertNull(call("showActionSheet", "{\"itemList\":[\"Camera\",\"\",\"Album\"]}"));
        sheet = (ListView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // Row 1 now shows Album. Its tapIndex is 2, its place in itemList, because the empty entry
        // at index 1 has no row.
        sheet.performItemClick(null, 1, 1);
        h.idle();
        assertEquals("javascript:FinChatJSBridge.invokeCallbackHandler(3,{\"tapIndex\":2,\"errMsg\":\"showActionSheet:ok\"})",
                lastServiceScript());

        assertEquals("pageScrollTo:ok", errMsg("pageScrollTo", "{\"scrollTop\":120,\"duration\":0}"));
        // Advances the main looper by 100 ms so the scroll has taken effect, even with duration 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // scrollTop is given in dp, while the web view's scrollY is in pixels, so 120 dp at
        // density 2 becomes 240.
        assertEquals(DimensionsKt.dip(home, 120), AppletTestHarness.page(home).currentWebView.getView().getScrollY());
        assertEquals("pageScrollTo:fail", errMsg("pageScrollTo", "{}"));
        assertEquals("hideKeyboard:ok", errMsg("hideKeyboard", "{}"));

        // A colour that cannot be read leaves the confirm text black.
        assertNull(call("showModal", "{\"title\":\"Delete?\",\"confirmColor\":\"#xyz\"}"));
        // The same dialog instance shows again, so the earlier modal and confirm references still
        // point at the visible views.
        assertTrue(modal.isShowing());
        assertEquals(Color.BLACK, confirm.getCurrentTextColor());
    }

    @Test
    public void tabBarApisAndPullDownRefresh() throws Exception {
        // switchTab loads the tab's page into the current page view, whose path then matches the
        // url.
        assertEquals("switchTab:ok", errMsg("switchTab", "{\"url\":\"pages/news/news.html\"}"));
        PageView page = AppletTestHarness.page(home);
        assertEquals("pages/news/news.html", page.getPagePath());
        ViewGroup tabs = page.tabBar.tabContainer;
        // The demo applet has two tabs; the one at index 1 is used throughout.
        assertEquals(2, tabs.getChildCount());
        TabBarItem me = (TabBarItem) tabs.getChildAt(1);

        assertEquals("setTabBarBadge:ok", errMsg("setTabBarBadge", "{\"index\":1,\"text\":\"5\"}"));
        assertEquals(View.VISIBLE, me.badgeView.getVisibility());
        assertEquals("5", me.badgeView.getText().toString());
        assertEquals("removeTabBarBadge:ok", errMsg("removeTabBarBadge", "{\"index\":1}"));
        assertEquals(View.GONE, me.badgeView.getVisibility());
        // An unknown tab index changes nothing; a missing index fails.
        assertEquals("setTabBarBadge:ok", errMsg("setTabBarBadge", "{\"index\":7,\"text\":\"5\"}"));
        assertEquals("setTabBarBadge:fail", errMsg("setTabBarBadge", "{}"));

        // The answers to these calls are not checked, only the dot's visibility.
        call("showTabBarRedDot", "{\"index\":1}");
        assertEquals(View.VISIBLE, me.dotView.getVisibility());
        call("hideTabBarRedDot", "{\"index\":1}");
        assertEquals(View.GONE, me.dotView.getVisibility());
        assertEquals("showTabBarRedDot:fail", errMsg("showTabBarRedDot", "{}"));

        // The new icon and colours show at once, not only after a tap.
        ImageApisTest.image(new File(home.getAppletConfig().getMiniAppSourcePath(home), "me.png"), 8, 8);
        // iconPath is resolved against the applet source folder where the 8x8 image was written.
        // The icon loads asynchronously, hence the idleUntil.
        call("setTabBarItem", "{\"index\":1,\"text\":\"Profile\",\"iconPath\":\"me.png\"}");
        assertEquals("Profile", me.nameView.getText().toString());
        h.idleUntil("the tab's icon", () -> me.iconView.getDrawable() != null);
        // An index that is not a number fails even though text is given.
        assertEquals("setTabBarItem:fail", errMsg("setTabBarItem", "{\"index\":\"me\",\"text\":\"Profile\"}"));
        call("setTabBarStyle", "{\"color\":\"#ff0000\"}");
        // The style colour reaches the label at once.
        assertEquals(Color.RED, me.nameView.getCurrentTextColor());
        assertEquals("hideTabBar:ok", errMsg("hideTabBar", "{}"));
        assertEquals(View.GONE, page.tabBar.getVisibility());
        assertEquals("showTabBar:ok", errMsg("showTabBar", "{}"));
        assertEquals(View.VISIBLE, page.tabBar.getVisibility());

        // The news page enables pull-down refresh: a pull reaches the service layer, which stops it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.currentWebView.getParent().getParent();
        assertTrue(swipe.isEnabled());
        // SwipeRefreshLayout has no public getter for its listener, so reflection reads the
        // private field and fires onRefresh the way a pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        h.idle();
        // The pull arrives at the service layer as an onPullDownRefresh event tagged with the
        // page's web view id.
        assertEquals("javascript:FinChatJSBridge.subscribeHandler('onPullDownRefresh',{}," + page.getWebViewId() + ")",
                lastServiceScript());
        assertEquals("startPullDownRefresh:ok", errMsg("startPullDownRefresh", "{}"));
        assertTrue(swipe.isRefreshing());
        assertEquals("stopPullDownRefresh:ok", errMsg("stopPullDownRefresh", "{}"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void menuButtonMoreMenuAndAbout() throws Exception {
        PageView page = AppletTestHarness.page(home);
        JSONObject rect = call("getMenuButtonBoundingClientRect", "{}");
        assertEquals("getMenuButtonBoundingClientRect:ok", rect.getString("errMsg"));
        float density = home.getResources().getDisplayMetrics().density;
        // Guards the next check, which would pass trivially if the container had zero width.
        assertTrue(page.getButtonContainer().getWidth() > 0);
        // The rect's width is in dp: the button container's pixel width divided by density,
        // truncated.
        assertEquals((int) (page.getButtonContainer().getWidth() / density), rect.getJSONObject("vertical").getInt("width"));

        List<String> clicked = new ArrayList<>();
        // Must be in place before the menu opens, so that the registered list shows HostMenu's
        // single item.
        FinAppClient.appletHandler = new HostMenu(clicked);
        page.navigationBar.moreButton.performClick();
        h.idle();
        // The service layer is asked whether the page shares; it answers yes.
        assertTrue(lastServiceScript().startsWith("javascript:FinChatJSBridge.subscribeHandler('onShareAppMessage',{\"isCheck\":true}"));
        // Answers the onShareAppMessage check with true through the evaluateJavascript callback;
        // the menu is visible once that answer is in.
        shadowOf(AppletTestHarness.systemWebView(service())).getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        h.idle();
        assertEquals(View.VISIBLE, page.moreMenu.getVisibility());
        RecyclerView inner = page.moreMenu.findViewById(R.id.rvInnerMenuItems);
        RecyclerView registered = page.moreMenu.findViewById(R.id.rvRegisterMenuItems);
        // Three built-in items, plus the host's one in its own list.
        assertEquals(3, inner.getAdapter().getItemCount());
        assertEquals(1, registered.getAdapter().getItemCount());

        // Item 0 shares: it sends onShareAppMessage with the page path and from menu to this
        // page's web view.
        click(inner, 0);
        assertTrue(lastServiceScript(), lastServiceScript().startsWith("javascript:FinChatJSBridge.subscribeHandler('onShareAppMessage',"));
        assertTrue(lastServiceScript(), lastServiceScript().contains("\"path\":\"pages\\/index\\/index.html\",\"from\":\"menu\"}," + page.getWebViewId() + ")"));
        // Item 2 starts a feedback web page whose url starts with the backend API url plus the
        // applet id and title.
        click(inner, 2);
        Intent feedback = shadowOf(h.app).getNextStartedActivity();
        assertTrue(feedback.getStringExtra("url"), feedback.getStringExtra("url").startsWith(
                h.backend.getApiUrl() + "/mop/scattered-page/#/feedback?appId=demo&appName=" + home.getAppInfo().getAppTitle()));
        click(registered, 0);
        // HostMenu records appId:index, and the index passed is 42, the item's first constructor
        // argument, not its position 0.
        assertEquals(Collections.singletonList("demo:42"), clicked);

        page.moreMenu.findViewById(R.id.rlAboutApplet).performClick();
        AboutAppletActivity about = (AboutAppletActivity) h.nextActivity();
        // It starts in the process of the applet that asks for it, which holds that applet's data.
        ActivityInfo aboutInfo = h.app.getPackageManager().getActivityInfo(new ComponentName(h.app, AboutAppletActivity.class), 0);
        assertTrue((aboutInfo.flags & ActivityInfo.FLAG_MULTIPROCESS) != 0);
        assertEquals(home.getAppInfo().getAppTitle(), ((TextView) about.findViewById(R.id.tvTitle)).getText().toString());
        ImageView icon = about.findViewById(R.id.ivIcon);
        // The logo loads asynchronously, so the test idles until the drawable is set.
        h.idleUntil("the logo", () -> icon.getDrawable() != null);
        Bitmap logo = ((BitmapDrawable) icon.getDrawable()).getBitmap();
        // The shown bitmap is 96 by 96 pixels.
        assertEquals("96x96", logo.getWidth() + "x" + logo.getHeight());

        // Runs last because item 1 replaces the current page view with a new one on the index
        // page.
        click(inner, 1);
        assertTrue(AppletTestHarness.page(home) != page);
        assertEquals("pages/index/index.html", AppletTestHarness.page(home).getPagePath());
    }

    /** A tap on the menu's item at position. */
    private void click(RecyclerView items, int position) {
        // Works only for items that are laid out; findViewHolderForAdapterPosition returns null
        // otherwise, and the call then throws.
        items.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.flRoot).performClick();
        h.idle();
    }

    /** The host's registered more-menu item. */
    private static final class HostMenu implements IAppletHandler {
        private final List<String> clicked;

        HostMenu(List<String> clicked) {
            this.clicked = clicked;
        }

        @Override
        public Map<String, String> getUserInfo() {
            return Collections.emptyMap();
        }

        @Override
        public List<MoreMenuItem> getRegisteredMoreMenuItems(String appId) {
            return Collections.singletonList(new MoreMenuItem(42, R.drawable.fin_applet_more_menu_item_forward, "Host item", true));
        }

        @Override
        public void onRegisteredMoreMenuItemClicked(String appId, int index) {
            clicked.add(appId + ":" + index);
        }

        @Override
        public void onNavigationBarCloseButtonClicked(String appId) {
        }

        @Override
        public List<GrayAppletVersionConfig> getGrayAppletVersionConfigs(String appId) {
            return Collections.emptyList();
        }

        @Override
        public void shareAppMessage(String title, Bitmap image, IAppletCallback callback) {
        }
    }
}
