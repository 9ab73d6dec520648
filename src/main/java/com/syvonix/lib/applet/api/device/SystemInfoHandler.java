/*
 * Gathers device and display facts for the applet runtime as JSON, with sizes in
 * density-independent units. The constructor fixes brand, model, density, status bar height and
 * similar values. getSystemInfo and getSystemInfoWithLayout add locale, font scale and framework
 * version on each call, then measure screen and window sizes for the current orientation. Screen
 * sizes are the display metrics divided by the density and capped by the real display size. Window
 * height subtracts the status, navigation and tab bar heights. Bar heights and real metrics come
 * from casting the context to FinAppHomeActivity, so the context must be one.
 */
package com.syvonix.lib.applet.api.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.statusbar.DisplayUtils;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.utils.PackageUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SystemInfoHandler {

    public Context context;
    public Resources resources;
    public String brand;
    public String model;
    public String version;
    public String system;
    public String platform;
    /**
     * Display density. For example, 3.0 on a 480 dpi screen; pixel sizes are divided by it to get
     * dp.
     */
    public float pixelRatio;
    public String sdkVersion;
    /**
     * When true, the status bar height is added back to the screen size in getRealScreenHeight and
     * getRealScreenWidth before capping.
     */
    public boolean hasNavBar;
    public String runtimeSdkVersion;
    // 状态栏高度
    public int statusBarHeight;

    public SystemInfoHandler(Context context) {
        this.context = context;
        this.resources = context.getResources();
        this.pixelRatio = resources.getDisplayMetrics().density;
        // Stored already in dp, with the cast dropping any fraction. For example, 72 px at density
        // 3 gives 24.
        statusBarHeight = (int) (DisplayUtils.getStatusBarHeight(context) / pixelRatio);
        brand = Build.BRAND;
        model = Build.MODEL;
        system = Singletons.getAndroidSystemVersion();
        platform = "android";
        version = PackageUtils.getVersionName(context);
        // A constant reported as runtimeSDKVersion, whereas SDKVersion is read again on each call.
        runtimeSdkVersion = "2.12.39";
        hasNavBar = DisplayUtils.isFullScreenDevice(context);
    }

    /**
     * Builds the horizontal layout for getSystemInfoWithLayout. In landscape the metrics are taken
     * as they are. In portrait, width and height swap so the long side becomes the width. No
     * status bar is counted: windowHeight subtracts only the navigation and tab bars, and the safe
     * area starts at 0.
     */
    private JSONObject buildHorizontalInfo(int screenOrientation) {
        int screenWidth, screenHeight;
        int navBarHeight = getNavBarHeight();
        int tabBarHeight = getTabBarHeight();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = displayMetrics.heightPixels;
            screenWidth = (int) (getRealScreenWidth((int) (displayMetrics.widthPixels / pixelRatio)));
        } else {
            screenHeight = displayMetrics.widthPixels;
            screenWidth = (int) (getRealScreenHeight((int) (displayMetrics.heightPixels / pixelRatio)));
        }
        // Only the height is still in pixels here; the width already came back in dp from the
        // real-size helper.
        screenHeight = (int) (screenHeight / pixelRatio);
        int windowHeight = computeWindowHeight(screenHeight, 0, navBarHeight, tabBarHeight);

        JSONObject safeArea = new JSONObject();
        try {
            safeArea.put("left", 0);
            safeArea.put("right", screenWidth);
            safeArea.put("top", 0);
            safeArea.put("bottom", screenHeight);
            safeArea.put("width", screenWidth);
            safeArea.put("height", screenHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject result = new JSONObject();
        try {
            result.put("windowHeight", windowHeight);
            result.put("windowWidth", screenWidth);
            result.put("safeArea", safeArea);
            result.put("screenHeight", screenHeight);
            result.put("screenWidth", screenWidth);
            // Here tabBarHeight is the activity's JSON of tab bar heights, not the dp integer used
            // for windowHeight.
            result.put("tabBarHeight", getTabBarInfo());
            result.put("statusBarHeight", 0);
            result.put("navBarHeight", navBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    // 窗口高度 = 屏幕高度 - 状态栏高度 - 导航栏高度 - 底部tab栏高度
    private int computeWindowHeight(int screenHeight, int statusBarHeight, int navBarHeight, int tabBarHeight) {
        // For example, 800 - 24 - 44 - 50 = 682. There is no lower bound, so bars taller than the
        // screen give a negative height.
        return screenHeight - statusBarHeight - navBarHeight - tabBarHeight;
    }

    /**
     * Mirrors buildHorizontalInfo for the vertical layout. Metrics are used as they are in
     * portrait and swapped in landscape so the long side becomes the height. Here the width is the
     * value still in pixels, and the stored status bar height counts in both windowHeight and the
     * safe area.
     */
    private JSONObject buildVerticalInfo(int screenOrientation) {
        int screenWidth, screenHeight;
        int navBarHeight = getNavBarHeight();
        int tabBarHeight = getTabBarHeight();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenHeight = (int) (getRealScreenWidth((int) (displayMetrics.widthPixels / pixelRatio)));
            screenWidth = displayMetrics.heightPixels;
        } else {
            screenHeight = (int) (getRealScreenHeight((int) (displayMetrics.heightPixels / pixelRatio)));
            screenWidth = displayMetrics.widthPixels;
        }
        screenWidth = (int) (screenWidth / pixelRatio);
        // For example, a height of 800 dp with status 24, navigation 44 and tab 50 gives 682.
        int windowHeight = computeWindowHeight(screenHeight, statusBarHeight, navBarHeight, tabBarHeight);

        JSONObject safeArea = new JSONObject();
        try {
            safeArea.put("left", 0);
            safeArea.put("right", screenWidth);
            safeArea.put("top", statusBarHeight);
            safeArea.put("bottom", screenHeight);
            safeArea.put("width", screenWidth);
            // Safe area height excludes the status bar. For example, 800 - 24 = 776.
            safeArea.put("height", screenHeight - statusBarHeight);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject result = new JSONObject();
        try {
            result.put("windowHeight", windowHeight);
            result.put("windowWidth", screenWidth);
            result.put("safeArea", safeArea);
            result.put("screenHeight", screenHeight);
            result.put("screenWidth", screenWidth);
            result.put("tabBarHeight", getTabBarInfo());
            result.put("statusBarHeight", statusBarHeight);
            result.put("navBarHeight", getNavBarHeight());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }

    private JSONObject getTabBarInfo() {
        // The cast throws ClassCastException unless the context is a FinAppHomeActivity. This also
        // holds for the other activity helpers below.
        FinAppHomeActivity finapplet = (FinAppHomeActivity) context;
        return finapplet.getTabBarHeights();
    }

    // 除去底边下拉小横杠的高度
    private int getRealScreenHeight(int screenHeight) {
        // With hasNavBar set, the status bar height is added first, e.g. 780 + 24 = 804. The cap
        // below then brings it to the real height, e.g. 800.
        if (hasNavBar) {
            screenHeight = screenHeight + statusBarHeight;
        }
        // 屏幕高度，单位：px
        DisplayMetrics realMetrics = getRealMetrics();
        int realHeightPixels = (int) (realMetrics.heightPixels / pixelRatio);
        FinAppTrace.d("SystemInfoHandler", "getRealScreenHeight screenHeight : " + screenHeight + " realHeightPixels : " + realHeightPixels);
        // 大于realMetrics中高度小横杠已被除去的屏幕高度
        return Math.min(screenHeight, realHeightPixels);
    }

    /**
     * Width counterpart of getRealScreenHeight: it adds the status bar height when hasNavBar is
     * set, then caps at the real display width in dp.
     */
    private int getRealScreenWidth(int screenWidth){
        if (hasNavBar) {
            screenWidth = screenWidth + statusBarHeight;
        }
        DisplayMetrics realMetrics = getRealMetrics();
        int realWidthPixels = (int) (realMetrics.widthPixels / pixelRatio);
        FinAppTrace.d("SystemInfoHandler", "getRealScreenWidth screenWidth : " + screenWidth + " realWidthPixels : " + realWidthPixels);
        return Math.min(screenWidth, realWidthPixels);
    }

    /**
     * Fills the metrics with the full real size of the default display, which can exceed the
     * Resources metrics used elsewhere.
     */
    private DisplayMetrics getRealMetrics() {
        DisplayMetrics realMetrics = new DisplayMetrics();
        ((FinAppHomeActivity)context).getWindowManager().getDefaultDisplay().getRealMetrics(realMetrics);
        return realMetrics;
    }

    private int getTabBarHeight() {
        // Converts the current page's tab bar height to dp, e.g. 150 px at density 3 gives 50.
        return (int) (getTabBar() / pixelRatio);
    }

    private int getNavBarHeight() {
        FinAppHomeActivity finApplet = (FinAppHomeActivity) context;
        // Used as returned by the activity, with no division by the density.
        return finApplet.getNavigationBarHeight();
    }

    private int getTabBar() {
        FinAppHomeActivity finApplet = (FinAppHomeActivity) context;
        PageView pageView = finApplet.getCurrentPageView();
        // With no current page, the tab bar height counts as 0.
        if (pageView == null) {
            return 0;
        } else {
            return pageView.getTabBarHeight();
        }
    }

    /**
     * 生成系统信息，包括窗口尺寸、safeArea、tab栏高度、状态栏高度和导航栏高度等参数。
     *
     * @return systemInfo，组装失败时为null
     */
    public JSONObject getSystemInfo() {
        try {
            // Re-read on every call and kept in the field, which getSystemInfoWithLayout
            // overwrites the same way.
            sdkVersion = AppDataSource.INSTANCE.getFrameworkVersion(context);
            Configuration configuration = resources.getConfiguration();
            Locale locale;
            // From API 24, the first locale of the configuration's list is used; before that, the
            // single configuration locale.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && !configuration.getLocales().isEmpty()) {
                locale = configuration.getLocales().get(0);
            } else {
                locale = configuration.locale;
            }
            String language = "zh-CN";
            if (locale != null) {
                // getLanguage gives only the language part, e.g. "en" for en-US. The "zh-CN"
                // default applies only when no locale is found.
                language = locale.getLanguage();
            }
            float fontScale = configuration.fontScale;

            final int screenOrientation = DisplayUtils.getScreenOrientation(context);

            // safeArea的属性值
            int safeAreaTop = screenOrientation == Configuration.ORIENTATION_LANDSCAPE ? 0 : statusBarHeight;// 横屏下状态栏高度设为0
            int safeAreaBottom;
            int windowHeight;
            int windowWidth;
            int screenHeight;
            int screenWidth;
            int tabBarHeight = getTabBarHeight();
            int navBarHeight = getNavBarHeight();

            // The four sizes come from getScreenInfo, so they follow its orientation rules. optInt
            // gives 0 for any missing key.
            JSONObject screenInfoJs = getScreenInfo(screenOrientation);
            screenWidth = screenInfoJs.optInt("screenWidth");
            screenHeight = screenInfoJs.optInt("screenHeight");
            windowWidth = screenInfoJs.optInt("windowWidth");
            windowHeight = screenInfoJs.optInt("windowHeight");
            safeAreaBottom = screenHeight;

            JSONObject safeArea = new JSONObject();
            safeArea.put("left", 0);
            safeArea.put("right", screenWidth);
            safeArea.put("top", safeAreaTop);
            safeArea.put("bottom", safeAreaBottom);
            safeArea.put("width", screenWidth);
            // For example, a screen height of 800 with a top of 24 gives 776. In landscape the top
            // is 0, so the height is the whole screen.
            safeArea.put("height", screenHeight - safeAreaTop);

            JSONObject result = new JSONObject();
            result.put("brand", this.brand);
            result.put("model", this.model);
            result.put("pixelRatio", this.pixelRatio);
            result.put("language", language);
            result.put("version", this.version);
            result.put("system", this.system);
            result.put("platform", this.platform);
            result.put("fontSizeSetting", fontScale);
            result.put("SDKVersion", this.sdkVersion);
            result.put("runtimeSDKVersion", this.runtimeSdkVersion);
            result.put("inFinChat", true);

            // 窗口参数
            result.put("windowHeight", windowHeight);
            result.put("windowWidth", windowWidth);
            result.put("safeArea", safeArea);

            // 全屏参数
            result.put("screenHeight", screenHeight);
            result.put("screenWidth", screenWidth);
            // Here the tab bar height is the dp integer, unlike the layout variant, which puts the
            // activity's JSON under this key.
            result.put("tabBarHeight", tabBarHeight);
            // Reports safeAreaTop, so landscape shows 0 rather than the stored status bar height.
            result.put("statusBarHeight", safeAreaTop);
            result.put("navBarHeight", navBarHeight);
            return result;
        } catch (JSONException e) {
            // Only JSON failures become null, which SystemInfoApi turns into onCancel.
            FinAppTrace.e("SystemInfoHandler", "systemInfo assemble result exception!");
            return null;
        }
    }

    /**
     * In landscape, the width is capped by the real display width and no status bar is counted. In
     * portrait, the height is capped by the real display height, and the stored status bar height
     * is subtracted in windowHeight. windowWidth is the same as screenWidth in both cases.
     */
    public JSONObject getScreenInfo(int screenOrientation) {
        int navBarHeight = getNavBarHeight();
        int tabBarHeight = getTabBarHeight();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();

        final int screenHeight;
        final int screenWidth;
        final int statusBarHeight;

        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = getRealScreenWidth((int) (displayMetrics.widthPixels / pixelRatio));
            // The landscape height is the metrics height in dp, with no correction from the real
            // metrics.
            screenHeight = (int) (displayMetrics.heightPixels / pixelRatio);
            statusBarHeight = 0;
        } else{
            screenWidth = (int) (displayMetrics.widthPixels / pixelRatio);
            screenHeight = getRealScreenHeight((int) (displayMetrics.heightPixels / pixelRatio));
            statusBarHeight = this.statusBarHeight;
        }
        // Portrait example at density 3 with 1080x2340 px metrics and a real height of 2400 px,
        // without hasNavBar: width 360, height min(780, 800) = 780, and with status 24, navigation
        // 44 and tab 0 the window height is 712.
        int windowHeight = computeWindowHeight(screenHeight, statusBarHeight, navBarHeight, tabBarHeight);
        try{
            return new JSONObject()
                    .put("screenWidth", screenWidth)
                    .put("screenHeight", screenHeight)
                    .put("windowWidth", screenWidth)
                    .put("windowHeight", windowHeight);

        } catch (JSONException e) {
            e.printStackTrace();
            // A null result here makes the optInt calls in getSystemInfo throw
            // NullPointerException.
            return null;
        }
    }

    /**
     * Reports the same device fields as getSystemInfo. Instead of a single set of sizes, it nests
     * a horizontal and a vertical layout, each computed from the current orientation.
     */
    public JSONObject getSystemInfoWithLayout() {
        try {
            sdkVersion = AppDataSource.INSTANCE.getFrameworkVersion(context);
            Configuration configuration = resources.getConfiguration();
            Locale locale;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    && !configuration.getLocales().isEmpty()) {
                locale = configuration.getLocales().get(0);
            } else {
                locale = configuration.locale;
            }
            String language = "zh-CN";
            if (locale != null) {
                language = locale.getLanguage();
            }
            float fontScale = configuration.fontScale;

            final int screenOrientation = DisplayUtils.getScreenOrientation(context);

            JSONObject result = new JSONObject();
            result.put("brand", this.brand);
            result.put("model", this.model);
            result.put("pixelRatio", this.pixelRatio);
            result.put("language", language);
            result.put("version", this.version);
            result.put("system", this.system);
            result.put("platform", this.platform);
            result.put("fontSizeSetting", fontScale);
            result.put("SDKVersion", this.sdkVersion);
            result.put("runtimeSDKVersion", this.runtimeSdkVersion);
            result.put("inFinChat", true);
            // Both builders get the current orientation and swap width and height when it differs
            // from the layout they describe.
            result.put("horizontal",buildHorizontalInfo(screenOrientation));
            result.put("vertical",buildVerticalInfo(screenOrientation));

            return result;
        } catch (JSONException e) {
            FinAppTrace.e("SystemInfoHandler", "systemInfo assemble result exception!");
            return null;
        }
    }
}
