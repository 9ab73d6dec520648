package com.syvonix.lib.applet.config;

import android.content.Context;
import android.text.TextUtils;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.utils.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One applet's own configuration, read from the app.json at the root of its unpacked source
 * (FinAppHomeActivity reads the file and passes its text), and the applet's directories.
 * <pre>
 * {
 *   "pages": ["pages/index/index", ...],        the first is the launch page
 *   "entryPagePath": "pages/index/index",        optional, overrides the launch page
 *   "window": {                                  the style of every page
 *     "navigationBarBackgroundColor": "#000000", "navigationBarTextStyle": "white" | "black",
 *     "navigationBarTitleText": "", "navigationStyle": "default" | "custom",
 *     "backgroundColor": "#ffffff", "enablePullDownRefresh": false,
 *     "pageOrientation": "portrait" | "landscape" | "auto", "homeButton": true
 *   },
 *   "page": { "pages/index/index": { window keys } },   optional, one page's own style
 *   "tabBar": {
 *     "color": "#7a7e83", "selectedColor": "#3cc51f", "backgroundColor": "#ffffff",
 *     "borderStyle": "black", "position": "bottom" | "top",
 *     "list": [{ "pagePath": "pages/index/index", "text": "", "iconPath": "", "selectedIconPath": "" }]
 *   }
 * }
 * </pre>
 * Page paths may be written with or without a leading "/", ".html" or a query; pages are the
 * HTML files under the source directory, so the paths given out (launch page, tab items) are
 * "pages/index/index.html". Local files are named by "finfile://" URLs: "finfile://store_..."
 * in the store directory, any other "finfile://" name in the temp directory.
 */
public class AppConfig {

    public static final String CONFIG_FILE_NAME = "app.json";

    private static final String FINFILE_SCHEME = "finfile://";
    private static final String FILE_SCHEME = "file:";
    private static final String STORE_FILE_PREFIX = "store_";
    private static final String HTML_SUFFIX = ".html";

    private final String appId;
    private final JSONObject window;
    private final JSONObject pageWindows = new JSONObject();
    private final JSONObject tabBar;
    private final List<String> tabPages = new ArrayList<>();
    private final String launchPage;
    private boolean appLaunch = true;

    /**
     * Null, empty or malformed text gives the defaults: no pages, no tab bar, default styles.
     */
    public AppConfig(String appId, String appJson) {
        this.appId = appId;
        JSONObject config = parse(appJson);
        this.window = optObject(config, "window");
        this.tabBar = optObject(config, "tabBar");
        JSONObject pages = optObject(config, "page");
        for (Iterator<String> it = pages.keys(); it.hasNext(); ) {
            String page = it.next();
            try {
                pageWindows.put(toPageKey(page), optObject(pages, page));
            } catch (JSONException ignored) {
            }
        }
        JSONArray list = tabBar.optJSONArray("list");
        for (int i = 0, len = list == null ? 0 : list.length(); i < len; i++) {
            JSONObject item = list.optJSONObject(i);
            tabPages.add(item == null ? null : toPageKey(item.optString("pagePath")));
        }
        JSONArray pageList = config.optJSONArray("pages");
        String entry = config.optString("entryPagePath");
        if (TextUtils.isEmpty(entry) && pageList != null) {
            entry = pageList.optString(0);
        }
        this.launchPage = TextUtils.isEmpty(entry) ? null : toPageUrl(entry);
    }

    private static JSONObject parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return new JSONObject();
        }
        try {
            return new JSONObject(json);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static JSONObject optObject(JSONObject object, String name) {
        JSONObject value = object.optJSONObject(name);
        return value == null ? new JSONObject() : value;
    }

    /**
     * "/pages/a/index.html?id=1" and "pages/a/index" both give "pages/a/index"; null stays null.
     */
    private static String toPageKey(String path) {
        if (path == null) {
            return null;
        }
        int end = path.length();
        int query = path.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = path.indexOf('#');
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        String key = path.substring(0, end);
        while (key.startsWith("/")) {
            key = key.substring(1);
        }
        if (key.endsWith(HTML_SUFFIX)) {
            key = key.substring(0, key.length() - HTML_SUFFIX.length());
        }
        return key;
    }

    private static String toPageUrl(String path) {
        return toPageKey(path) + HTML_SUFFIX;
    }

    /**
     * The page's own value of a window key, else the app's; a null path reads the app's.
     */
    private Object getWindowValue(String path, String name) {
        JSONObject page = path == null ? null : pageWindows.optJSONObject(toPageKey(path));
        if (page != null && page.has(name)) {
            return page.opt(name);
        }
        return window.opt(name);
    }

    private String getWindowString(String path, String name, String defaultValue) {
        Object value = getWindowValue(path, name);
        return value == null || value == JSONObject.NULL ? defaultValue : value.toString();
    }

    private boolean getWindowBoolean(String path, String name, boolean defaultValue) {
        Object value = getWindowValue(path, name);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    // ======================== Page styles ======================== //

    public boolean isEnablePullDownRefresh(String path) {
        return getWindowBoolean(path, "enablePullDownRefresh", false);
    }

    /**
     * The page's background colour, "#ffffff" by default.
     */
    public String getBackgroundColor(String path) {
        return getWindowString(path, "backgroundColor", "#ffffff");
    }

    /**
     * "black" or "white" (the default): the colour of the title and buttons.
     */
    public String getNavigationBarTextStyle(String path) {
        return getWindowString(path, "navigationBarTextStyle", "white");
    }

    public String getNavigationBarTitle(String path) {
        return getWindowString(path, "navigationBarTitleText", "");
    }

    public String getNavigationBarBackgroundColor(String path) {
        return getWindowString(path, "navigationBarBackgroundColor", "#000000");
    }

    /**
     * "default" (the default), "custom" (the page draws its own bar under the capsule) or
     * anything else (no bar).
     */
    public String getNavigationStyle(String path) {
        return getWindowString(path, "navigationStyle", "default");
    }

    /**
     * "portrait" (the default), "landscape" or "auto"; never null.
     */
    public String getPageOrientation(String path) {
        return getWindowString(path, "pageOrientation", "portrait");
    }

    /**
     * A root page (a tab page or the launch page) has nowhere to go back to, so its back arrow is
     * removed even when the host asks to always show it.
     */
    public boolean shouldResetNavigationIcon(String path) {
        return isTabPage(path) || isLaunchPage(path);
    }

    /**
     * The more button is always shown, as on the splash screen.
     */
    public boolean isMoreButtonHidden(String path) {
        return false;
    }

    /**
     * The close button follows the host's UI config, as on the splash screen.
     */
    public boolean isCloseButtonHidden(String path) {
        FinAppConfig finAppConfig = AppDataSource.INSTANCE.getFinAppConfig();
        FinAppConfig.UIConfig uiConfig = finAppConfig == null ? null : finAppConfig.getUiConfig();
        return uiConfig != null && uiConfig.isHideNavigationBarCloseButton();
    }

    // ======================== App ======================== //

    /**
     * Whether the more menu's "back to home" can be used: once the applet has launched, unless
     * the app window's "homeButton" is false.
     */
    public boolean isMenuOptionEnabled() {
        return !appLaunch && getWindowBoolean(null, "homeButton", true);
    }

    /**
     * The page routes clear it once the launch route has been made.
     */
    public void setAppLaunch(boolean appLaunch) {
        this.appLaunch = appLaunch;
    }

    /**
     * The launch page as a page URL ("pages/index/index.html"), or null when the config names
     * none.
     */
    public String getLaunchPage() {
        return launchPage;
    }

    public boolean isLaunchPage(String path) {
        return path != null && launchPage != null && toPageKey(launchPage).equals(toPageKey(path));
    }

    public boolean isTabPage(String path) {
        return path != null && tabPages.contains(toPageKey(path));
    }

    public boolean isTabBarTop() {
        return "top".equals(tabBar.optString("position"));
    }

    public String getTabBarBorderStyle() {
        return tabBar.optString("borderStyle", "black");
    }

    public String getTabBarBackgroundColor() {
        return tabBar.optString("backgroundColor", "#ffffff");
    }

    /**
     * A new list on every call, since tab bars change their items (setTabBarItem); empty without
     * a tab bar. Icon paths are relative to the source directory.
     */
    public List<TabItemInfo> getTabBarItems() {
        List<TabItemInfo> items = new ArrayList<>();
        JSONArray list = tabBar.optJSONArray("list");
        for (int i = 0, len = list == null ? 0 : list.length(); i < len; i++) {
            JSONObject item = list.optJSONObject(i);
            if (item == null) {
                items.add(null);
                continue;
            }
            TabItemInfo info = new TabItemInfo();
            info.pagePath = toPageUrl(item.optString("pagePath"));
            info.text = item.optString("text");
            info.iconPath = item.optString("iconPath");
            info.selectedIconPath = item.optString("selectedIconPath");
            info.color = tabBar.optString("color", "#7a7e83");
            info.selectedColor = tabBar.optString("selectedColor", "#3cc51f");
            items.add(info);
        }
        return items;
    }

    // ======================== Paths ======================== //

    /**
     * The unpacked applet, ending with a separator.
     */
    public String getMiniAppSourcePath(Context context) {
        return StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath() + File.separator;
    }

    /**
     * Temporary files ("finfile://tmp_..."), ending with a separator.
     */
    public String getMiniAppTempPath(Context context) {
        return StorageUtil.getMiniAppTempDir(context, appId).getAbsolutePath() + File.separator;
    }

    /**
     * Saved files ("finfile://store_..."), ending with a separator.
     */
    public String getMiniAppStorePath(Context context) {
        return StorageUtil.getMiniAppStoreDir(context, appId).getAbsolutePath() + File.separator;
    }

    /**
     * "finfile://store_x" and "finfile://tmp_x" give the file in the store and temp directory,
     * "file:/a/b" gives "/a/b", and any other path is taken relative to the source directory
     * (a leading "/" dropped). ".." segments are kept as they are.
     */
    public String getLocalFileAbsolutePath(Context context, String url) {
        if (url.startsWith(FINFILE_SCHEME)) {
            String name = url.substring(FINFILE_SCHEME.length());
            String dir = name.startsWith(STORE_FILE_PREFIX) ? getMiniAppStorePath(context) : getMiniAppTempPath(context);
            return dir + name;
        }
        if (url.startsWith(FILE_SCHEME)) {
            return url.substring(FILE_SCHEME.length());
        }
        String path = url;
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return getMiniAppSourcePath(context) + path;
    }

    public File getLocalFile(Context context, String url) {
        return new File(getLocalFileAbsolutePath(context, url));
    }
}
