/*
 * Measures the real heights of the navigation bar and three sample tab bars, then pushes them into
 * the applet's JavaScript along with system info and the menu button rect. The constructor builds
 * an invisible vertical container with a navigation bar, a top tab bar and two bottom tab bars,
 * one with icons and one without, each holding one placeholder item. The heights are non-zero only
 * once that container is attached and laid out. syncLayoutInfo writes window globals through
 * AppService.evaluateJavascript, and notifyResize sends an onResize event. Pixel heights are
 * turned into dp with the display density, which is loaded lazily along with the helper handlers.
 */
package com.syvonix.lib.applet.main;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.api.device.SystemInfoHandler;
import com.syvonix.lib.applet.api.menu.MenuRectCalculator;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.page.view.NavigationBar;
import com.syvonix.lib.applet.page.view.TabBar;
import com.syvonix.lib.applet.service.AppService;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class MeasureManager {
    private final FinAppHomeActivity activity;
    private final NavigationBar navigationBar;
    private final TabBar topTabBar;
    private final TabBar bottomWithIconTabBar;
    private final TabBar bottomWithoutIconTabBar;
    private final LinearLayout container;

    /**
     * Lazy, so the handlers and metrics are created on first use from the activity passed to the
     * constructor.
     */
    private final Lazy systemInfoHandler$delegate = LazyKt.lazy(() -> new SystemInfoHandler(MeasureManager.this.activity));

    private final Lazy menuHandler$delegate = LazyKt.lazy(() -> new MenuRectCalculator(MeasureManager.this.activity));

    private final Lazy displayMetrics$delegate = LazyKt.lazy(() -> {
        Resources resources = MeasureManager.this.activity.getResources();
        return resources.getDisplayMetrics();
    });

    private final Lazy density$delegate = LazyKt.lazy(() -> getDisplayMetrics().density);

    public MeasureManager(FinAppHomeActivity activity, AppConfig appConfig) {
        this.activity = activity;
        LinearLayout linearLayout = new LinearLayout(activity);
        // INVISIBLE rather than GONE keeps the bars laid out, so
        // getHeight returns their real size.
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setVisibility(View.INVISIBLE);
        this.container = linearLayout;
        this.navigationBar = new NavigationBar(activity);
        // Placeholder item used only for measuring; the icon bar below also sets icon paths, so
        // its height includes icons.
        TabItemInfo tabItemInfo = new TabItemInfo();
        tabItemInfo.color = "#030d1e";
        tabItemInfo.selectedColor = "#000000";
        tabItemInfo.text = "item";
        tabItemInfo.pagePath = "fin_applet_default_page_path";
        List list = CollectionsKt.listOf(tabItemInfo);
        this.topTabBar = new TabBar(activity, true, "#ffffff", "#ffffff", list, appConfig.getMiniAppSourcePath(activity));
        TabItemInfo iconTabItemInfo = new TabItemInfo();
        iconTabItemInfo.color = "#030d1e";
        iconTabItemInfo.selectedColor = "#000000";
        iconTabItemInfo.text = "item";
        iconTabItemInfo.iconPath = "fin_applet_default_icon_path";
        iconTabItemInfo.selectedIconPath = "fin_applet_default_icon_path";
        iconTabItemInfo.pagePath = "fin_applet_default_page_path";
        List iconTabItems = CollectionsKt.listOf(iconTabItemInfo);
        this.bottomWithIconTabBar = new TabBar(activity, false, "#ffffff", "#ffffff", iconTabItems, appConfig.getMiniAppSourcePath(activity));
        TabItemInfo textTabItemInfo = new TabItemInfo();
        textTabItemInfo.color = "#030d1e";
        textTabItemInfo.selectedColor = "#000000";
        textTabItemInfo.text = "item";
        textTabItemInfo.pagePath = "fin_applet_default_page_path";
        List textTabItems = CollectionsKt.listOf(textTabItemInfo);
        this.bottomWithoutIconTabBar = new TabBar(activity, false, "#ffffff", "#ffffff", textTabItems, appConfig.getMiniAppSourcePath(activity));
        initTabBars();
    }

    /**
     * The navigation bar gets its own params, while the three tab bars share one params object.
     * Each tab bar then selects its only item through the placeholder page path.
     */
    private final void initTabBars() {
        // All four bars stack vertically in one
        // container.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.container.addView(this.navigationBar, layoutParams);
        LinearLayout.LayoutParams tabBarParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        this.container.addView(this.topTabBar, tabBarParams);
        this.topTabBar.selectTabByPath("fin_applet_default_page_path");
        this.container.addView(this.bottomWithIconTabBar, tabBarParams);
        this.bottomWithIconTabBar.selectTabByPath("fin_applet_default_page_path");
        this.container.addView(this.bottomWithoutIconTabBar, tabBarParams);
        this.bottomWithoutIconTabBar.selectTabByPath("fin_applet_default_page_path");
    }

    public final LinearLayout getContainer() {
        return container;
    }

    private final float getDensity() {
        return ((Number) ((Lazy) density$delegate).getValue()).floatValue();
    }

    private final DisplayMetrics getDisplayMetrics() {
        return (DisplayMetrics) ((Lazy) displayMetrics$delegate).getValue();
    }

    private final SystemInfoHandler getSystemInfoHandler() {
        return (SystemInfoHandler) ((Lazy) systemInfoHandler$delegate).getValue();
    }

    private final MenuRectCalculator getMenuHandler() {
        return (MenuRectCalculator) ((Lazy) menuHandler$delegate).getValue();
    }

    /**
     * Converts px to dp and truncates, so 168 px at density 3.0 gives 56. It returns 0 while the
     * bar has not been laid out; the three tab bar getters below work the same way.
     */
    public final int getNavigationBarHeight() {
        int i = (int) (navigationBar.getHeight() / getDensity());
        FinAppTrace.d("MeasureManager", "getNavigationBarHeight : " + i);
        return i;
    }

    private final int getTopTabBarHeight() {
        int i = (int) (topTabBar.getHeight() / getDensity());
        FinAppTrace.d("MeasureManager", "getTopTabBarHeight : " + i);
        return i;
    }

    private final int getBottomWithIconTabBarHeight() {
        int i = (int) (bottomWithIconTabBar.getHeight() / getDensity());
        FinAppTrace.d("MeasureManager", "getBottomWithIconTabBarHeight : " + i);
        return i;
    }

    private final int getBottomWithoutIconTabBarHeight() {
        int i = (int) (bottomWithoutIconTabBar.getHeight() / getDensity());
        FinAppTrace.d("MeasureManager", "getBottomWithoutIconTabBarHeight : " + i);
        return i;
    }

    /**
     * Builds {hasIcon, noIcon, top} in dp; a JSONException leaves through rethrow without being
     * declared.
     */
    public final JSONObject getTabBarHeights() {
        try {
            return new JSONObject().put("hasIcon", getBottomWithIconTabBarHeight()).put("noIcon", getBottomWithoutIconTabBarHeight()).put("top", getTopTabBarHeight());
        } catch (JSONException error) {
            throw rethrow(error);
        }
    }

    /**
     * System info goes first, then the menu button rect, each as a separate evaluateJavascript
     * call.
     */
    public final void syncLayoutInfo(AppService appService) {
        syncSystemInfo(appService);
        syncMenuButtonRect(appService);
    }

    /**
     * Orientation 2 is Configuration.ORIENTATION_LANDSCAPE and maps to landscape; any other value,
     * including undefined 0, maps to portrait. The size comes from SystemInfoHandler for that
     * orientation, and the payload goes out as an onResize event string.
     */
    public final void notifyResize(AppService appService, int newConfigOrientation) {
        try {
            JSONObject put = new JSONObject().put("deviceOrientation", newConfigOrientation == 2 ? "landscape" : "portrait").put("size", getSystemInfoHandler().getScreenInfo(newConfigOrientation));
            FinAppTrace.d("MeasureManager", "onResize : " + put);
            appService.sendEvent("onResize", put.toString(), 0);
        } catch (JSONException error) {
            throw rethrow(error);
        }
    }

    private final void syncSystemInfo(AppService appService) {
        try {
            JSONObject systemInfoWithLayout = getSystemInfoHandler().getSystemInfoWithLayout();
            FinAppTrace.d("MeasureManager", "syncSystemInfo systemInfo : " + systemInfoWithLayout);
            // A null system info skips the sync, so the window global is not written.
            if (systemInfoWithLayout == null) {
                return;
            }
            // Adds the measured heights in dp, for example navBarHeight 56, with tabBarHeight as
            // the object from getTabBarHeights.
            systemInfoWithLayout.put("navBarHeight", getNavigationBarHeight());
            systemInfoWithLayout.put("tabBarHeight", getTabBarHeights());
            // The JSON text is wrapped in single quotes, so the page receives a string it must
            // parse rather than an object; the callback only logs the result.
            String str = "javascript:window.__fcjs_systemInfo='" + systemInfoWithLayout + "'";
            FinAppTrace.d("MeasureManager", "syncSystemInfo jsFun : " + str);
            appService.evaluateJavascript(str, SystemInfoCallback.INSTANCE);
        } catch (JSONException error) {
            throw rethrow(error);
        }
    }

    private final void syncMenuButtonRect(AppService appService) {
        // Without a button container nothing is sent, and the menu button global keeps its
        // previous value.
        RelativeLayout buttonContainer = navigationBar.getButtonContainer();
        if (buttonContainer != null) {
            appService.evaluateJavascript("javascript:window.__fcjs_menuButtonBoundingClientRect='" + getMenuHandler().getMenuButtonRect(buttonContainer) + "'", MenuButtonRectCallback.INSTANCE);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so the compiler asks for no throws
        // clause. The cast is erased at runtime, so the original JSONException propagates
        // unchanged. Callers write throw rethrow(e) so the compiler sees that branch end.
        throw (T) thrown;
    }
}
