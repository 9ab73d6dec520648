/*
 * Hosts one page of a mini-app: it inflates the page layout, places a NavigationBar in a custom,
 * default or hidden slot, and builds one container per page, or one per tab item for tab pages.
 * Each container is a SwipeRefreshLayout over a FrameLayout whose child 0 is a FinPageWebView and
 * child 1 a hidden FinHTMLWebLayout. Route calls set pagePath and openType, load or reveal the
 * matching web view, restyle the bars, status bar and orientation, and then report "onAppRoute"
 * through eventDispatcher. Script reaches native code through invoke, publish and callback, and
 * events go back as FinChatJSBridge.subscribeHandler calls. Most helpers read currentWebView and
 * htmlWebView, so these must point at the visible container before any restyling runs.
 */
package com.syvonix.lib.applet.pagehost;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiContext;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.interfaces.IBridge;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.model.Event;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.modules.base.BaseView;
import com.syvonix.lib.applet.modules.base.PageLifecycle;
import com.syvonix.lib.applet.statusbar.DisplayUtils;
import com.syvonix.lib.applet.statusbar.StatusBarUtils;
import com.syvonix.lib.applet.page.view.NavigationBar;
import com.syvonix.lib.applet.page.view.TabBar;
import com.syvonix.lib.applet.page.view.moremenu.MoreMenu;
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebLayout;
import com.syvonix.lib.applet.page.view.webview.FinHTMLWebView;
import com.syvonix.lib.applet.page.view.webview.FinPageWebView;
import com.syvonix.lib.applet.page.view.webview.FinUIWebView;
import com.syvonix.lib.applet.page.view.webview.FinWebView;
import com.syvonix.lib.applet.page.view.webview.PageWebViewClient;
import com.syvonix.lib.applet.input.InputPanel;
import com.syvonix.lib.applet.input.TextAreaController;
import com.syvonix.lib.applet.nativeview.NativeViewManager;
import com.syvonix.lib.applet.utils.BitmapUtils;
import com.syvonix.lib.applet.utils.ColorUtils;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.SoftInputUtils;
import com.syvonix.lib.applet.widget.ScrollUpLayout;
import com.syvonix.lib.applet.widget.ToastView;

import com.google.gson.JsonObject;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class PageView extends BaseView implements IBridge, FinUIWebView.SwipeListener, TabBar.OnTabSelectedListener {

    /**
     * Holds one SwipeRefreshLayout per page. Every loop over its children casts each child to
     * SwipeRefreshLayout and then reads child 0 as a FrameLayout, so any other kind of view added
     * here breaks those casts.
     */
    public FrameLayout webContainer;
    public NavigationBar navigationBar;
    public ToastView toastView;
    /**
     * Set by loadPage for "reLaunch" and "redirectTo" loads. onVisitedHistoryUpdated uses it once:
     * it clears the page web view's history and then resets the flag, so the new page cannot go
     * back to the one it replaced.
     */
    public boolean needClearHistory;
    public FrameLayout inputLayout;
    public FrameLayout coverLayout;
    public InputPanel inputHandler;
    public TextAreaController textareaHandler;
    public NativeViewManager nativeViewHandler;
    /**
     * One provider is shared by inputHandler and textareaHandler, which are both registered as its
     * listeners. It is released in onDetachedFromWindow.
     */
    public KeyboardHeightProvider keyboardHelper;

    /**
     * May carry a query string. Uri.parse(...).getPath() strips the query for file lookup and tab
     * matching, while notifyAppRoute reads the query from this full value.
     */
    public String pagePath;
    /**
     * The kind of route last applied. publish reads it when DOMContentLoaded arrives, and
     * notifyAppRoute reports it to script.
     */
    public String openType;
    public TabBar tabBar;
    public MoreMenu moreMenu;
    /**
     * Background colours set through setNavigationBarColors, keyed by the full pagePath. When the
     * navigation style is "default", getBackgroundColor uses these before it falls back to the
     * config.
     */
    public Map<String, Integer> navBarColors;
    public AppConfig appConfig;

    public PageLifecycle pageLifecycle;
    public VisibilityChecker visibilityChecker;
    /**
     * Every outgoing event passes through this dispatcher, tagged with getWebViewId(). Image
     * requests from publish are sent through it as well.
     */
    public ImageSender eventDispatcher;
    public ApiContext apiContext;

    /**
     * The page web view of the visible container. createSwipeContainer replaces it on each call,
     * and switchToTab points it at the matching tab.
     */
    public FinPageWebView currentWebView;
    /**
     * The HTML layer paired with currentWebView inside the same FrameLayout. It is reassigned
     * together with currentWebView.
     */
    public FinHTMLWebLayout htmlWebView;

    /**
     * Supplied by the owner of this page. canSwipeBack, isPageVisible and onAttachedToWindow ask
     * it whether this page is the one being shown.
     */
    public interface VisibilityChecker {

        boolean isVisible(PageView view);
    }

    /**
     * appConfig and apiContext must be assigned before initPage, because createSwipeContainer
     * reads both while it builds the web views. eventDispatcher and navBarColors are created first
     * for the same reason.
     */
    public PageView(Context context, String path, AppConfig appConfig, ApiContext apiContext, VisibilityChecker checker) {
        super(context);
        this.appConfig = appConfig;
        this.apiContext = apiContext;
        this.visibilityChecker = checker;
        this.eventDispatcher = new ImageSender(this);
        this.navBarColors = new HashMap<>();
        initPage(context, path);
    }

    /**
     * Used for non-tab pages. It passes a null page path, so the single web view gets a null tag
     * and switchToTab and hasTabPage can never match it.
     */
    private void addWebContainer(Context context) {
        webContainer = findViewById(R.id.web_layout);
        webContainer.addView(createSwipeContainer(context, null),
                new FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the tree SwipeRefreshLayout > FrameLayout > [0: FinPageWebView, 1: FinHTMLWebLayout].
     * findWebView, findHtmlWebView, switchToTab and getSwipeRefreshLayout all rely on these
     * positions. As a side effect it overwrites currentWebView and htmlWebView with the new pair.
     */
    private SwipeRefreshLayout createSwipeContainer(Context context, String pagePath) {
        final AppConfig appConfig = this.appConfig;
        // The first enabled state comes from the config for this container's own path. A null path
        // is passed on to the config as it is.
        boolean enable = appConfig.isEnablePullDownRefresh(pagePath);
        final SwipeRefreshLayout swipe = new ScrollUpLayout(context);
        swipe.setEnabled(enable);
        swipe.setColorSchemeColors(Color.GRAY);
        // Pulling down sends "onPullDownRefresh" with "{}" to script. The spinner keeps turning
        // until stopPullDownRefresh is called.
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                FinAppTrace.d("Page", "start onPullDownRefresh");
                sendEventOf(PageView.this, "onPullDownRefresh", "{}");
            }
        });
        // 为了添加HTML WebView, 外面再套一层FrameLayout
        FrameLayout frameLayout = new FrameLayout(context);

        final FinPageWebView webView = new FinPageWebView(context);
        // The tab's config path serves as the container's identity. switchToTab and hasTabPage
        // compare against this tag, and onDetachedFromWindow clears it.
        webView.setTag(pagePath);
        webView.setWebViewClient(new PageWebViewClient(
                appConfig,
                new PageWebViewClient.PageListener() {

                    @Override
                    public void onPageStarted(WebView view, String url) {
                    }

                    // Clears history on the web view that is current at call time, not necessarily
                    // the one whose history changed.
                    @Override
                    public void onVisitedHistoryUpdated(WebView webView, String url, boolean isReload) {
                        FinAppTrace.d("Page", "doUpdateVisitedHistory url : " + url);
                        if (isNeedClearHistory(PageView.this)) {
                            getCurrentWebView(PageView.this).clearHistory();
                            setNeedClearHistory(PageView.this, false);
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                    }

                    @Override
                    public void onReceivedError(WebView webView, String url, boolean isMainFrame) {
                    }
                }));
        // Pull-down refresh works only at the very top. For example, scrolling to t=120 disables
        // it, and returning to t=0 enables it again if the config allows it for the current
        // pagePath. This reads the field at call time, not this container's tag.
        webView.setOnScrollListener(new FinWebView.OnScrollListener() {
            @Override
            public void onScrollChanged(int l, int t, int oldl, int oldt) {
                final boolean enable = t == 0
                        && getAppConfigOf(PageView.this).isEnablePullDownRefresh(getPagePathOf(PageView.this));
                swipe.setEnabled(enable);
            }
        });
        // Registers this page as the web view's script handler, so calls from script land in the
        // IBridge methods below.
        webView.setJsHandler(this);
        webView.setSwipeListener(this);
        frameLayout.addView(webView, 0, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Each call replaces the current pair. After initTabBar has run, the last tab's web view
        // stays current until switchToTab selects the right one.
        currentWebView = webView;

        // The listener lets the HTML layer read the current page web view. A history change
        // re-tints the navigation icon, and each received title replaces the navigation bar title.
        FinHTMLWebLayout htmlWebView = new FinHTMLWebLayout(context, appConfig, apiContext, new FinHTMLWebLayout.HtmlWebViewListener() {
            @Override
            public FinPageWebView currentWebView() {
                return getCurrentWebView(PageView.this);
            }

            @Override
            public void onHistoryChanged() {
                refreshNavBarColor(PageView.this);
            }

            @Override
            public void onReceivedTitle(String title) {
                getNavigationBar(PageView.this).setTitle(title);
            }

        });
        // Starts hidden. loadPage and "removeHTMLWebView" hide it again, and getNavigationStyle,
        // captureScreenshot and the more menu check whether it is visible.
        htmlWebView.setVisibility(View.GONE);
        frameLayout.addView(htmlWebView, 1, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        this.htmlWebView = htmlWebView;

        swipe.addView(frameLayout, 0, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return swipe;
    }

    /**
     * Climbs two parents, from web view to FrameLayout to SwipeRefreshLayout. This depends on the
     * nesting built in createSwipeContainer and on the web view still being attached.
     */
    private SwipeRefreshLayout getSwipeRefreshLayout() {
        if (currentWebView == null) {
            return null;
        } else {
            return (SwipeRefreshLayout) currentWebView.getParent().getParent();
        }
    }

    /**
     * Returns null for a null or empty container. Otherwise it casts child 0 of the inner
     * FrameLayout.
     */
    private FinPageWebView findWebView(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null) {
            return null;
        }
        FrameLayout frameLayout = (FrameLayout) swipeRefreshLayout.getChildAt(0);
        if (frameLayout == null) {
            return null;
        }
        return (FinPageWebView) frameLayout.getChildAt(0);
    }

    /**
     * Reads child 1 of the inner FrameLayout and returns that layout's inner webView field. It
     * returns null wherever a level is missing.
     */
    private FinHTMLWebView findHtmlWebView(SwipeRefreshLayout swipeRefreshLayout) {
        if (swipeRefreshLayout == null) {
            return null;
        }
        FrameLayout frameLayout = (FrameLayout) swipeRefreshLayout.getChildAt(0);
        if (frameLayout == null) {
            return null;
        }
        FinHTMLWebLayout htmlWebLayout = (FinHTMLWebLayout) frameLayout.getChildAt(1);
        if (htmlWebLayout == null) {
            return null;
        }
        return htmlWebLayout.webView;
    }

    /**
     * Inflation must come first, because every findViewById below depends on it. The navigation
     * bar is only created here; updateNavigationBar attaches it to a slot later. pagePath is set
     * before the containers are built.
     */
    private void initPage(final Context context, String path) {
        inflate(context, R.layout.fin_applet_page, this);

        webContainer = findViewById(R.id.web_layout);
        toastView = findViewById(R.id.toast_view);
        inputLayout = findViewById(R.id.fl_input);
        coverLayout = findViewById(R.id.fl_cover);
        navigationBar = new NavigationBar(context);
        navigationBar.moreClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                getMoreMenu(PageView.this).toggle();
            }
        };
        navigationBar.closeClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host context must be a FinAppHomeActivity, or this cast throws a
                // ClassCastException. The same holds for every other cast of getContext() in this
                // class.
                FinAppHomeActivity activity = (FinAppHomeActivity) getContext();
                activity.closeApplet();
            }
        };

        pagePath = path;
        if (isTabPage(path)) {
            initTabBar(context, path);
        } else {
            addWebContainer(context);
        }

        initMoreMenu();
        initLifecycle();
        initKeyboardHelpers();
    }

    /**
     * Both input controllers draw into inputLayout and listen to the same KeyboardHeightProvider.
     * show() starts the provider, and onDetachedFromWindow releases it.
     */
    private void initKeyboardHelpers() {
        keyboardHelper = new KeyboardHeightProvider((FinAppHomeActivity) getContext());
        inputHandler = new InputPanel((FinAppHomeActivity) getContext(), this, inputLayout);
        textareaHandler = new TextAreaController((FinAppHomeActivity) getContext(), this, inputLayout);
        keyboardHelper.addListener(inputHandler);
        keyboardHelper.addListener(textareaHandler);
        keyboardHelper.show();

        nativeViewHandler = new NativeViewManager((FinAppHomeActivity) getContext(),
                this, (FrameLayout) findViewById(R.id.fl_native));
    }

    /**
     * The menu pulls its data through this listener at the time it needs it. getWebViewUrl gives a
     * URL only while the HTML layer is visible and returns null otherwise.
     */
    private void initMoreMenu() {
        moreMenu = findViewById(R.id.more_menu);
        moreMenu.setMoreMenuListener(new MoreMenu.MoreMenuListener() {
            @Override
            public int getWebViewId() {
                return PageView.this.getWebViewId();
            }

            @Override
            public String getWebViewUrl() {
                final FinHTMLWebLayout htmlWebView = getHtmlWebView(PageView.this);
                if (htmlWebView == null) {
                    return null;
                } else if (htmlWebView.getVisibility() == View.VISIBLE) {
                    return htmlWebView.getUrl();
                } else {
                    return null;
                }
            }

            @Override
            public boolean isBackToHomeEnabled() {
                return getAppConfigOf(PageView.this).isMenuOptionEnabled();
            }

            @Override
            public String getPath() {
                return PageView.this.getPagePath();
            }
        });
        // Applies the layout rule for the current screen orientation straight away, so the menu is
        // placed correctly before any configuration change arrives.
        updateMoreMenu(DisplayUtils.getScreenOrientation(getContext()));
    }

    /**
     * The lifecycle object is added here and removed in onDetachedFromWindow, so it lives exactly
     * as long as the view is attached.
     */
    private void initLifecycle() {
        setContentView((RelativeLayout) findViewById(R.id.page_layout));
        pageLifecycle = new PageLifecycle(this);
        addPageLifecycle(pageLifecycle);
    }

    /**
     * The tab bar goes into the top slot or the bottom slot, and the other slot is hidden. Then
     * one container is built per tab item; a null item gives a null tag. Until switchToTab runs,
     * each container keeps its default visibility and the last one is current.
     */
    private void initTabBar(Context context, String path) {
        tabBar = new TabBar(context, appConfig);
        tabBar.setTabBarListener(this);
        LinearLayout top = (LinearLayout) findViewById(R.id.top_layout);
        LinearLayout bottom = (LinearLayout) findViewById(R.id.bottom_layout);
        if (appConfig.isTabBarTop()) {
            top.setVisibility(VISIBLE);
            bottom.setVisibility(GONE);
            top.addView(tabBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
            // Places the top tab bar below whichever navigation bar slot this page's style uses.
            setTopLayout(path);
        } else {
            top.setVisibility(GONE);
            bottom.setVisibility(VISIBLE);
            bottom.addView(tabBar, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }

        List<TabItemInfo> tabItems = appConfig.getTabBarItems();
        // A null item list counts as zero tabs, so only the tab bar itself is added.
        int len = tabItems == null ? 0 : tabItems.size();
        for (int i = 0; i < len; i++) {
            TabItemInfo item = tabItems.get(i);
            String tabPage = item == null ? null : item.pagePath;
            webContainer.addView(createSwipeContainer(context, tabPage),
                    new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * When the activity can navigate back, the icon is tinted black if the text style is "black"
     * and white in every other case. Otherwise the icon is reset.
     */
    private void updateNavBarColor() {
        boolean withLauncher = ((FinAppHomeActivity) getContext()).canNavigateBack();
        if (withLauncher) {
            int navigationIconColor = ColorUtils.parseColor("black".equals(appConfig.getNavigationBarTextStyle(pagePath)) ? "#ff000000" : "#ffffffff");
            navigationBar.applyNavigationIconTintIfNeeded(getContext(), navigationIconColor, false);
        } else {
            navigationBar.resetNavigationIcon(false);
        }
    }

    public void updateBars(int orientation) {
        updateMoreMenu(orientation);
        updateTabBar(orientation);
    }

    /**
     * In portrait the menu's top is aligned with content_layout. In any other orientation that
     * rule is removed.
     */
    private void updateMoreMenu(int orientation) {
        if (moreMenu == null) {
            return;
        }
        moreMenu.setDisplayMode(orientation);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) moreMenu.getLayoutParams();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            lp.addRule(RelativeLayout.ALIGN_TOP, R.id.content_layout);
        } else {
            lp.removeRule(RelativeLayout.ALIGN_TOP);
        }
    }

    private void updateTabBar(int orientation) {
        if (tabBar == null) {
            return;
        }
        tabBar.updateTabWidths(orientation);
    }

    /**
     * Runs from the Runnable posted by loadUrl. For example, the path "pages/a/index.html?id=3"
     * gives uriPath "pages/a/index.html", which is read as a file under appPath. Orientation is
     * skipped for "appLaunch" because publish applies it when DOMContentLoaded arrives.
     */
    private void loadPage(String path, String openType) {
        String uriPath = Uri.parse(path).getPath();
        FinAppTrace.d("Page", "Page file path :" + uriPath);
        final String backgroundColor = appConfig.getBackgroundColor(path);
        setBackgroundColor(backgroundColor);
        applyPageStyle(path);
        updateNavigationBar(path);
        if (!"appLaunch".equals(openType)) {
            setRequestedOrientation(path);
        }
        setSwipeRefreshLayoutEnable(appConfig.isEnablePullDownRefresh(path));
        String appPath = appConfig.getMiniAppSourcePath(getContext());
        // The base URL is the mini-app source directory with a trailing separator, so relative
        // resource links in the HTML resolve inside that directory.
        String baseURL = FileUtils.getFileUrl(appPath) + File.separator;
        FinAppTrace.d("Page", "BaseURL: " + baseURL);
        File pageFile = uriPath == null ? null : new File(appPath, uriPath);
        String html = FileUtils.readText(pageFile);
        if (currentWebView != null) {
            // Only the flag is set here. The history itself is cleared later in
            // onVisitedHistoryUpdated, once this load has updated the history.
            if ("reLaunch".equals(openType) || "redirectTo".equals(openType)) {
                needClearHistory = true;
            }
            currentWebView.loadDataWithBaseURL(baseURL, html, "text/html", "UTF-8", null);
        }
        // Every load hides the HTML layer. For reLaunch and redirectTo it is also told to clear
        // its own history.
        if (htmlWebView != null) {
            htmlWebView.setVisibility(GONE);
            if ("reLaunch".equals(openType) || "redirectTo".equals(openType)) {
                htmlWebView.setNeedClearWebViewHistory(true);
            }
        }
    }

    /**
     * Matches the path without its query against each container's tag. For example,
     * "pages/home?x=1" becomes "pages/home", which matches the tag "pages/home"; every other
     * container is set to GONE. If no tag matches, all containers are hidden and the current pair
     * is left unchanged.
     */
    private void switchToTab(String path, String openType) {
        String uriPath = Uri.parse(path).getPath();
        if (tabBar != null) {
            tabBar.selectTabByPath(uriPath);
        }
        // A top tab bar is re-anchored, because the navigation style, and so the slot in use, can
        // differ between tabs.
        if (appConfig.isTabBarTop()) {
            setTopLayout(path);
        }
        int count = webContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) webContainer.getChildAt(i);
            FrameLayout frameLayout = (FrameLayout) swipeRefreshLayout.getChildAt(0);
            FinPageWebView webView = (FinPageWebView) frameLayout.getChildAt(0);
            FinHTMLWebLayout htmlWebLayout = (FinHTMLWebLayout) frameLayout.getChildAt(1);
            Object tag = webView.getTag();
            if (tag != null && TextUtils.equals(uriPath, tag.toString())) {
                swipeRefreshLayout.setVisibility(VISIBLE);
                currentWebView = webView;
                htmlWebView = htmlWebLayout;
                // A tab that was never loaded goes through loadUrl with the given open type. An
                // already loaded tab is only re-styled, and its route is reported as "switchTab"
                // whatever open type was passed in.
                if (TextUtils.isEmpty(webView.getUrl())) {
                    loadUrl(path, openType);
                } else {
                    this.pagePath = path;
                    this.openType = "switchTab";
                    applyPageStyle(path);
                    updateNavigationBar(path);
                    setRequestedOrientation(path);
                    notifyAppRoute();
                }
            } else {
                swipeRefreshLayout.setVisibility(GONE);
            }
        }
    }

    /**
     * The layout step runs first because it attaches the bar to its slot. Text colour, background,
     * icon, title and button visibility are then applied to the bar in its new place.
     */
    private void updateNavigationBar(String path) {
        setNavigationBarLayout(path);
        setNavigationBarTextStyle(path);
        setNavigationBarBackgroundColor(path);
        if (appConfig.shouldResetNavigationIcon(path)) {
            navigationBar.resetNavigationIcon(true);
        }
        navigationBar.setTitle(appConfig.getNavigationBarTitle(path));
        navigationBar.updateButtonsVisibility(!appConfig.isMoreButtonHidden(path), !appConfig.isCloseButtonHidden(path));
    }

    private void setNavigationBarBackgroundColor(String path) {
        int bgColor = getBackgroundColor(path);
        navigationBar.setBackgroundColor(bgColor);
    }

    /**
     * Any style other than "default" gives transparent. Otherwise a stored colour wins. Failing
     * that, the config value is normalised: "black" becomes "#000000", while "white" and any value
     * without a leading "#", such as "red", become "#ffffff". A value such as "#336699" is passed
     * through unchanged.
     */
    public int getBackgroundColor(String page) {
        // -1 is only the starting value. Whether a colour was stored for the page is tracked
        // separately, because opaque white is also -1 as an int (0xFFFFFFFF).
        int backgroundColor = -1;
        boolean hasStoredColor = false;
        String navigationStyle = getNavigationStyle(page);
        if (!"default".equals(navigationStyle)) {
            backgroundColor = ContextCompat.getColor(getContext(), android.R.color.transparent);
        } else {
            if (navBarColors != null && navBarColors.containsKey(page)) {
                Integer color = this.navBarColors.get(page);
                if (color != null) {
                    backgroundColor = color;
                    hasStoredColor = true;
                }
            }
            if (!hasStoredColor) {
                String bgColor = appConfig.getNavigationBarBackgroundColor(page);
                if ("black".equals(bgColor)) {
                    bgColor = "#000000";
                } else if (("white".equals(bgColor)) || ((bgColor != null) && !bgColor.startsWith("#"))) {
                    bgColor = "#ffffff";
                }
                backgroundColor = ColorUtils.parseColor(bgColor);
            }
        }
        return backgroundColor;
    }

    /**
     * "black" gives black title text with "dark" buttons. Any other value, null included, gives
     * white text with "light" buttons.
     */
    private void setNavigationBarTextStyle(String path) {
        String textStyle = appConfig.getNavigationBarTextStyle(path);
        String buttonStyle;
        if ("black".equals(textStyle)) {
            navigationBar.setTitleTextColor(ColorUtils.parseColor("#ff000000"));
            buttonStyle = "dark";
        } else {
            navigationBar.setTitleTextColor(ColorUtils.parseColor("#ffffffff"));
            buttonStyle = "light";
        }
        navigationBar.setButtonStyle(buttonStyle);
    }

    /**
     * Does nothing when the bar already has the target style. Otherwise the bar is detached and
     * re-added to the matching slot. For custom, the slot is pushed down by the status bar height,
     * which matches the transparent status bar that applyOrientation sets for non-default styles.
     * Any other style leaves the bar detached and both slots hidden.
     */
    private void setNavigationBarLayout(String path) {
        FrameLayout customLayout = findViewById(R.id.custom_navigation_bar_layout);
        FrameLayout defaultLayout = findViewById(R.id.default_navigation_bar_layout);
        String viewStyle = navigationBar.getNavigationStyle();
        String dataStyle = getNavigationStyle(path);
        if (!TextUtils.isEmpty(viewStyle) && viewStyle.equals(dataStyle)) {
            return;
        }
        ViewParent parent = navigationBar.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(navigationBar);
        }
        if ("custom".equals(dataStyle)) {
            navigationBar.setNavigationStyle("custom");
            customLayout.setVisibility(VISIBLE);
            defaultLayout.setVisibility(GONE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            customLayout.addView(navigationBar, params);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) customLayout.getLayoutParams();
            lp.topMargin = DisplayUtils.getStatusBarHeight(getContext());
        } else if ("default".equals(dataStyle)) {
            navigationBar.setNavigationStyle("default");
            customLayout.setVisibility(GONE);
            defaultLayout.setVisibility(VISIBLE);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            defaultLayout.addView(navigationBar, params);
        } else {
            navigationBar.setNavigationStyle("hide");
            customLayout.setVisibility(GONE);
            defaultLayout.setVisibility(GONE);
        }
    }

    /**
     * "landscape" locks to landscape, "auto" follows the sensor in every rotation, and any other
     * value locks to portrait.
     */
    private void setRequestedOrientation(String path) {
        if (appConfig == null) {
            return;
        }
        Activity activity = (FinAppHomeActivity) getContext();
        if (activity == null) {
            return;
        }
        switch (appConfig.getPageOrientation(path)) {
            case "landscape":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case "auto":
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                break;
            default:
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Reflects only the HTML layer's history. Without an HTML layer it answers false.
     */
    public boolean canGoBack() {
        if (htmlWebView == null) {
            return false;
        }
        return htmlWebView.canGoBackInHistory();
    }

    public boolean canGoForward() {
        if (htmlWebView == null) {
            return false;
        }
        return htmlWebView.goBackIfPossible();
    }

    /**
     * While the HTML layer is visible, "custom" is reported as "default", so the bar sits in the
     * default slot above the web content. Other values pass through unchanged.
     */
    private String getNavigationStyle(String page) {
        String ret = appConfig.getNavigationStyle(page);
        if (htmlWebView != null && htmlWebView.getVisibility() == View.VISIBLE) {
            if ("custom".equals(ret)) {
                return "default";
            }
        }
        return ret;
    }

    /**
     * Adds a BELOW rule to the top tab bar's layout: it anchors to the default slot for the
     * "default" style and to the custom slot for any other style.
     */
    private void setTopLayout(String path) {
        LinearLayout topLayout = findViewById(R.id.top_layout);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) topLayout.getLayoutParams();
        String navigationStyle = getNavigationStyle(path);
        int anchor = "default".equals(navigationStyle) ?
                R.id.default_navigation_bar_layout : R.id.custom_navigation_bar_layout;
        params.addRule(RelativeLayout.BELOW, anchor);
    }

    @Override
    public boolean canSwipeBack() {
        boolean isTopPage;
        if (visibilityChecker.isVisible(this)) {
            // A visible page may swipe back only when the activity's hasPreviousPage() returns
            // true and the HTML layer has no history of its own.
            isTopPage = ((FinAppHomeActivity) getContext()).hasPreviousPage() && !canGoBack();
        } else {
            // A page that is not visible may swipe back only when its HTML layer has no history of
            // its own.
            isTopPage = !canGoBack();
        }
        return super.canSwipeBack() && isTopPage;
    }

    @Override
    public boolean isPageVisible() {
        return visibilityChecker.isVisible(this);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        FinAppTrace.d("Page", String.format("view@%s onAttachedToWindow()", getWebViewId()));
        // Only the visible page resets its navigation icon when attached.
        if (visibilityChecker.isVisible(this)) {
            navigationBar.resetNavigationIcon(false);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        FinAppTrace.d("Page", String.format("view@%s onDetachedFromWindow()", getWebViewId()));
        final InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        toastView.cancelHide();
        int count = webContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) webContainer.getChildAt(i);
            FinPageWebView webView = findWebView(swipeRefreshLayout);
            FinHTMLWebView htmlWebView = findHtmlWebView(swipeRefreshLayout);
            if (webView != null) {
                webView.setTag(null);
                webView.destroy();
            }
            if (htmlWebView != null) {
                evaluateHtmlSubscribeHandler(htmlWebView, "pageonunload", "{}");
                htmlWebView.setTag(null);
                htmlWebView.destroy();
            }
        }
        keyboardHelper.release();
        removePageLifecycle(pageLifecycle);
    }

    /**
     * An empty path or a missing web view makes the call do nothing. The fields are set at once,
     * but the load is posted and reads them when it runs. So navigateTo(A) followed by
     * redirectTo(B) before either post runs loads B twice, both times as "redirectTo".
     */
    public void loadUrl(String path, String openType) {
        FinAppTrace.d("Page", String.format("loadUrl(%s, %s) view@%s", path, openType, getWebViewId()));
        if (TextUtils.isEmpty(path)) {
            return;
        } else if (currentWebView == null) {
            return;
        }
        this.pagePath = path;
        this.openType = openType;
        post(new Runnable() {
            @Override
            public void run() {
                PageView view = PageView.this;
                loadPageOf(view, getPagePathOf(view), getOpenType(PageView.this));
            }
        });
    }

    /**
     * Dispatches by event name, with params parsed by Event. Inserting an HTML layer loads its
     * src, restyles the page, turns pull-down refresh off and echoes the event to script. Removing
     * the layer hides it and re-lays the navigation bar, so a "custom" style can come back. Names
     * not listed here are ignored.
     */
    @Override
    public void invoke(String event, String params, String callbackId) {
        FinAppTrace.d("Page", String.format("view@%s invoke(), event=%s, params=%s, callbackIds=%s",
                getWebViewId(), event, params, callbackId));
        Event ev = new Event(event, params, callbackId);
        JSONObject data = ev.getParam();
        if ("insertHTMLWebView".equals(event)) {
            String url = data.optString("src");
            htmlWebView.loadUrl(url);
            applyPageStyle(pagePath);
            updateNavigationBar(pagePath);
            setSwipeRefreshLayoutEnable(false);
            sendEvent("insertHTMLWebView", params);
        } else if ("updateHTMLWebView".equals(event)) {
            String url = data.optString("src");
            htmlWebView.loadUrl(url);
        } else if ("removeHTMLWebView".equals(event)) {
            if (htmlWebView != null) {
                htmlWebView.setVisibility(View.GONE);
                setNavigationBarLayout(pagePath);
            }
        } else if ("showKeyboard".equals(event)) {
            inputHandler.showKeyBoard(params, callbackId);
        } else if ("textarea_showKeyboard".equals(event)) {
            textareaHandler.showTextArea(params, callbackId);
        } else if ("hideKeyboard".equals(event)) {
            SoftInputUtils.hideKeyboard(getContext());
        } else if ("updateInput".equals(event)) {
            inputHandler.updateInput(params, callbackId);
        } else if ("textarea_updateInput".equals(event)) {
            textareaHandler.updateTextArea(params, callbackId);
        } else if ("showNativeView".equals(event)) {
            nativeViewHandler.showNativeView(params, callbackId);
        } else if ("updateNativeView".equals(event)) {
            nativeViewHandler.updateNativeView(params, callbackId);
        } else if ("hideNativeView".equals(event)) {
            nativeViewHandler.hideNativeView(params, callbackId);
        }
    }

    @Override
    public void callback(String callbackId, String result) {
        // callbackId and result go into the script as they are, so they must already be valid
        // JavaScript expressions, such as JSON or quoted strings.
        String js = String.format("javascript:FinChatJSBridge.invokeCallbackHandler(%s,%s)", callbackId, result);
        // Runs in currentWebView only. If there is none, the callback is dropped.
        evaluateJavaScript(js);
    }

    /**
     * Translates page events before forwarding them. For DOMContentLoaded, it applies the
     * orientation that loadPage skipped for "appLaunch" and sends "onAppRoute" ahead of
     * "DOMContentLoaded". Log messages are only traced, share events become "onShareAppMessage",
     * and image requests go to sendImage without being forwarded. Any other event,
     * "custom_event_PAGE_EVENT" included, is forwarded unchanged.
     */
    @Override
    public void publish(String event, String params, String viewIds) {
        FinAppTrace.d("Page", String.format("view@%s publish(), event=%s, params=%s, viewIds=%s",
                getWebViewId(), event, params, viewIds));
        if ("custom_event_DOMContentLoaded".equals(event)) {
            if ("appLaunch".equals(openType)) {
                setRequestedOrientation(pagePath);
            }
            notifyAppRoute();
            event = "DOMContentLoaded";
        } else if ("custom_event_H5_LOG_MSG".equals(event)) {
            FinAppTrace.d(params);
            return;
        } else if ("custom_event_PAGE_SHARE".equals(event)) {
            event = "onShareAppMessage";
        } else if (!"custom_event_PAGE_EVENT".equals(event) && "custom_event_getImageBase64".equals(event)) {
            eventDispatcher.sendImage(event, params);
            return;
        }
        sendEvent(event, params);
    }

    /**
     * Calls arriving from the HTML layer are accepted and ignored.
     */
    @Override
    public void webInvoke(String event, String params, String callbackId) {
    }

    /**
     * Only traces the event; nothing is forwarded.
     */
    @Override
    public void webPublish(String event, String params, String viewIds) {
        FinAppTrace.d("Page", String.format("view@%s webPublish(), event=%s, params=%s, viewIds=%s",
                getWebViewId(), event, params, viewIds));
    }

    @Override
    public void webCallback(String callbackId, String result) {
    }

    /**
     * With no dispatcher the listener is not stored.
     */
    public void setEventListener(OnEventListener listener) {
        if (eventDispatcher != null) {
            eventDispatcher.setEventListener(listener);
        }
    }

    /**
     * The tap is reported before the switch. For example, position 1 with path "pages/me" and text
     * "Me" sends {"index":1,"pagePath":"pages/me","text":"Me"}. A JSONException is only printed,
     * and the event then goes out with whatever fields were already set.
     */
    @Override
    public void onTabSelected(int position, TabItemInfo tabItem) {
        if (tabItem == null) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("index", position);
            params.put("pagePath", tabItem.pagePath);
            params.put("text", tabItem.text);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        sendEvent("onTabItemTap", params.toString());
        switchTab(tabItem.pagePath);
    }

    /**
     * launch 生命周期回调
     */
    public void handleAppLaunch(String path) {
        // A tab launch goes through switchToTab as "switchTab". A never-loaded tab then loads
        // through loadUrl with that type, so loadPage also sets the orientation. The launch flag
        // is cleared straight away, even though the load itself is posted.
        FinAppTrace.d("Page", String.format("onAppLaunch view@%s (%s)", getWebViewId(), path));
        if (isTabPage(path)) {
            switchToTab(path, "switchTab");
        } else {
            loadUrl(path, "appLaunch");
        }
        appConfig.setAppLaunch(false);
    }

    /**
     * Restores the route state without reloading: script is told "navigateBack", and the status
     * bar and orientation are reapplied for the current pagePath.
     */
    public void navigateBack() {
        FinAppTrace.d("Page", String.format("Page route onNavigateBack view@%s", getWebViewId()));
        openType = "navigateBack";
        notifyAppRoute();
        applyPageStyle(pagePath);
        setRequestedOrientation(pagePath);
    }

    public void navigateTo(String url) {
        FinAppTrace.d("Page", String.format("Page route onNavigateTo view@%s, url:%s", getWebViewId(), url));
        loadUrl(url, "navigateTo");
    }

    public void redirectTo(String url) {
        FinAppTrace.d("Page", String.format("Page route onRedirectTo view@%s, url:%s", getWebViewId(), url));
        // Hides the tab bar before loading the replacement page.
        if (tabBar != null) {
            tabBar.setVisibility(GONE);
        }
        loadUrl(url, "redirectTo");
    }

    public void switchTab(String url) {
        switchToTab(url, "switchTab");
    }

    private void setSwipeRefreshLayoutEnable(boolean enable) {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setEnabled(enable);
        }
    }

    public void reLaunch(String url) {
        FinAppTrace.d("Page", String.format("Page route onReLaunch view@%s onReLaunch(%s)", getWebViewId(), url));
        // For a tab target, "reLaunch" is used only when that tab has never been loaded; an
        // already loaded tab reports "switchTab". The launch flag is cleared only when the target
        // is the launch page.
        if (isTabPage(url)) {
            switchToTab(url, "reLaunch");
        } else {
            loadUrl(url, "reLaunch");
        }
        if (appConfig.isLaunchPage(url)) {
            appConfig.setAppLaunch(false);
        }
    }

    /**
     * Hides the cover first. It then builds {webviewId, openType, path, query, referrerInfo}; with
     * an empty pagePath only the first two are sent. Launch params take priority over the page's
     * own query and are used only once, as is referrerInfo, whichever route reports first. On a
     * JSONException the event carries "{}".
     */
    private void notifyAppRoute() {
        setCoverVisibility(false);
        String params;
        try {
            JSONObject paramsObj = new JSONObject();
            paramsObj.put("webviewId", getWebViewId());
            paramsObj.put("openType", openType);
            if (!TextUtils.isEmpty(pagePath)) {
                Uri uri = Uri.parse(pagePath);
                paramsObj.put("path", uri.getPath());
                JSONObject queryObj = new JSONObject();
                final FinAppInfo.StartParams startParams = AppDataSource.INSTANCE.getStartParams();
                String queryStr = null;
                JsonObject referrerInfo = null;
                if (startParams != null) {
                    queryStr = startParams.launchParams;
                    referrerInfo = startParams.referrerInfo;
                }
                if (queryStr != null && !queryStr.isEmpty()) {
                    String[] queryParams = queryStr.split("&");
                    for (String param : queryParams) {
                        int index = param.indexOf("=");
                        // Keeps only pairs with a non-empty key and a non-empty value, and values
                        // stay percent-encoded. For example, "a=1&b=&=c&d=4" gives
                        // {"a":"1","d":"4"}: for "b=" the index 1 is not below length-1 = 1, and
                        // for "=c" the index is 0. A later duplicate key overwrites an earlier
                        // one.
                        if (index > 0 && index < (param.length() - 1)) {
                            queryObj.put(param.substring(0, index), param.substring(index + 1));
                        }
                    }
                    startParams.launchParams = null;
                } else {
                    queryStr = uri.getEncodedQuery();
                    if (queryStr != null && !queryStr.isEmpty()) {
                        String[] queryParams = queryStr.split("&");
                        for (String param : queryParams) {
                            int index = param.indexOf("=");
                            if (index > 0 && index < (param.length() - 1)) {
                                queryObj.put(param.substring(0, index), param.substring(index + 1));
                            }
                        }
                    }
                }
                paramsObj.put("query", queryObj);
                if (referrerInfo != null) {
                    paramsObj.put("referrerInfo", referrerInfo);
                    startParams.referrerInfo = null;
                }
            }
            params = paramsObj.toString();
        } catch (JSONException e) {
            FinAppTrace.e("Page", "onDomContentLoaded assembly params exception!");
            params = "{}";
        }
        sendEvent("onAppRoute", params);
    }

    private boolean isTabPage(String path) {
        return appConfig.isTabPage(path);
    }

    /**
     * Without a dispatcher the event is dropped. Otherwise it is tagged with the current web view
     * id, which is 0 when there is no web view.
     */
    private void sendEvent(String event, String params) {
        if (eventDispatcher != null) {
            eventDispatcher.notifySubscribeHandler(event, params, getWebViewId());
        }
    }

    public boolean isCurrentTabPage() {
        return isTabPage(pagePath);
    }

    /**
     * Checks containers only when the current page is a tab page. The comparison uses the exact
     * path, query included, against the tags, so "pages/home" can match while "pages/home?x=1"
     * never does.
     */
    public boolean hasTabPage(String path) {
        if (appConfig.isTabPage(pagePath)) {
            int count = webContainer.getChildCount();
            for (int i = 0; i < count; i++) {
                Object tag = findWebView((SwipeRefreshLayout) webContainer.getChildAt(i)).getTag();
                if (tag != null && TextUtils.equals(path, tag.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    public AppConfig getAppConfig() {
        return appConfig;
    }

    public RelativeLayout getButtonContainer() {
        return navigationBar == null ? null : navigationBar.getButtonContainer();
    }

    public void hideNavigationBarLoading() {
        navigationBar.hideLoading();
    }

    /**
     * Has effect only when the host is a FinAppHomeActivity. "landscape" goes full screen.
     * "portrait" gets a coloured status bar under the default style and a transparent one
     * otherwise. Any other orientation value follows the screen: full screen in landscape,
     * otherwise the portrait rules.
     */
    public void applyOrientation(String path, int statusBarColor) {
        Context context = getContext();
        if (context instanceof FinAppHomeActivity) {
            boolean isDefault = "default".equals(getNavigationStyle(path));
            FinAppHomeActivity activity = (FinAppHomeActivity) context;
            switch (appConfig.getPageOrientation(path)) {
                case "landscape":
                    StatusBarUtils.switchToFullScreen(activity, statusBarColor);
                    break;
                case "portrait":
                    if (isDefault) {
                        StatusBarUtils.setStatusBarColor(activity, statusBarColor);
                    } else {
                        StatusBarUtils.setStatusBarTransparent(activity);
                    }
                    break;
                default:
                    if (DisplayUtils.getScreenOrientation(activity) == Configuration.ORIENTATION_LANDSCAPE) {
                        StatusBarUtils.switchToFullScreen(activity, statusBarColor);
                    } else {
                        if (isDefault) {
                            StatusBarUtils.setStatusBarColor(activity, statusBarColor);
                        } else {
                            StatusBarUtils.setStatusBarTransparent(activity);
                        }
                    }
            }
        }
    }

    /**
     * The status bar takes the navigation bar's background colour, so a page with a non-default
     * style passes transparent here.
     */
    public void applyPageStyle(String path) {
        int backgroundColor = getBackgroundColor(path);
        applyOrientation(path, backgroundColor);
    }

    public void setBackgroundColor(String color) {
        // currentWebView must already exist. loadPage runs only after loadUrl has checked it.
        currentWebView.setBackgroundColor(ColorUtils.parseColor(color));
    }

    /**
     * Acts only on the visible container, and only while it is refreshing.
     */
    public void stopPullDownRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Starts only when the visible container is enabled and not already refreshing. Because the
     * scroll listener disables the container away from the top, a scrolled page cannot be started
     * this way.
     */
    public void startPullDownRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null && swipeRefreshLayout.isEnabled() && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    public Bitmap captureScreenshot() {
        // Captures the HTML layer while it is visible and the page web view otherwise.
        return BitmapUtils.captureView(htmlWebView != null && htmlWebView.getVisibility() == VISIBLE ? htmlWebView.getWebView() : currentWebView, true);
    }

    /**
     * These static accessors are what the anonymous listeners above use to read and change this
     * page's state.
     */
    public static boolean isNeedClearHistory(PageView view) {
        return view.needClearHistory;
    }

    /**
     * Returns the value it has just assigned.
     */
    public static boolean setNeedClearHistory(PageView view, boolean value) {
        return view.needClearHistory = value;
    }

    public static String getPagePathOf(PageView view) {
        return view.pagePath;
    }

    public static String getOpenType(PageView view) {
        return view.openType;
    }

    public static AppConfig getAppConfigOf(PageView pageView) {
        return pageView.appConfig;
    }

    public static FinPageWebView getCurrentWebView(PageView pageView) {
        return pageView.currentWebView;
    }

    public static MoreMenu getMoreMenu(PageView pageView) {
        return pageView.moreMenu;
    }

    public static NavigationBar getNavigationBar(PageView pageView) {
        return pageView.navigationBar;
    }

    public static FinHTMLWebLayout getHtmlWebView(PageView pageView) {
        return pageView.htmlWebView;
    }

    public static void sendEventOf(PageView pageView, String event, String params) {
        pageView.sendEvent(event, params);
    }

    public static void loadPageOf(PageView pageView, String path, String openType) {
        pageView.loadPage(path, openType);
    }

    /**
     * Returns 0 when there is no web view. Events and view-id matching use this number.
     */
    public int getWebViewId() {
        FinUIWebView webView = currentWebView;
        return webView != null ? webView.getViewId() : 0;
    }

    public static void refreshNavBarColor(PageView pageView) {
        pageView.updateNavBarColor();
    }

    public void showToast(boolean isLoading, String json) {
        toastView.show(isLoading, json);
    }

    public void hideToast() {
        toastView.hide();
    }

    /**
     * Animates the scrollY property of the web view's inner view over the given duration in
     * milliseconds. Without a current web view it does nothing.
     */
    public void animateScrollY(int value, int duration) {
        if (currentWebView == null) {
            return;
        }

        final View viewPager  = currentWebView.getView();
        if (viewPager != null) {
            ObjectAnimator.ofInt(viewPager, "scrollY", value).setDuration(duration).start();
        }
    }

    public void showNavigationBarLoading() {
        navigationBar.showLoading();
    }

    /**
     * The background is also stored under the full pagePath, query included, so later calls to
     * getBackgroundColor for the same path keep the colour as long as the style is "default".
     */
    public void setNavigationBarColors(int frontColor, int backgroundColor) {
        navigationBar.setTitleTextColor(frontColor);
        navigationBar.setBackgroundColor(backgroundColor);
        this.navBarColors.put(pagePath, backgroundColor);
    }

    public void setNavigationBarTitle(String title) {
        FinAppTrace.d("Page", String.format("setNavigationBarTitle view@%s", getWebViewId()));
        navigationBar.setTitle(title);
    }

    /**
     * notifyAppRoute calls this with false, so every route hides the cover.
     */
    public void setCoverVisibility(boolean visible) {
        if (coverLayout == null) {
            return;
        }
        coverLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setTabBarStyle(String color, String selectedColor, String backgroundColor, String borderStyle) {
        if (tabBar == null) {
            return;
        }
        tabBar.updateTabColors(color, selectedColor, backgroundColor, borderStyle);
    }

    public void setTabBarVisible(boolean visible, boolean animated) {
        if (tabBar == null) {
            return;
        }
        tabBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTabBarItem(int index, String text, String iconPath, String selectedIconPath) {
        if (tabBar == null) {
            return;
        }
        tabBar.updateTabItem(index, text, iconPath, selectedIconPath);
    }

    public void setTabBarBadge(int index, String text) {
        if (tabBar == null) {
            return;
        }
        tabBar.setBadge(index, text);
    }

    public void setTabBarRedDot(int index, boolean visible) {
        if (tabBar == null) {
            return;
        }
        tabBar.setDot(index, visible);
    }

    public String getPagePath() {
        return pagePath;
    }

    /**
     * Returns 0 without a tab bar, and also before layout, since a View's height stays 0 until it
     * has been laid out.
     */
    public int getTabBarHeight() {
        return tabBar == null ? 0 : tabBar.getHeight();
    }

    /**
     * Delivers the event to each page web view whose id is in the list, at most once per web view.
     * A null or empty list does nothing.
     */
    public void subscribeToViews(String eventName, String message, int[] webViewIds) {
        FinAppTrace.d("Page", String.format("view@%s subscribeHandler('%s',%s)", getWebViewId(), eventName, message));

        if (webViewIds == null || webViewIds.length == 0) {
            return;
        }

        int count = webContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) webContainer.getChildAt(i);
            final FinPageWebView webView = findWebView(swipeRefreshLayout);
            if (webView == null) {
                continue;
            }
            for (int webViewId : webViewIds) {
                if (webViewId == webView.getViewId()) {
                    evaluateSubscribeHandler(webView, eventName, message);
                    break;
                }
            }
        }
    }

    /**
     * The event name is placed in single quotes, while the message is inserted as it is and must
     * be a JavaScript expression. For example, event "onShow" with message "{}" runs
     * subscribeHandler('onShow',{}).
     */
    private void evaluateHtmlSubscribeHandler(FinHTMLWebView webView, String event, String message) {
        if (webView == null) {
            return;
        }
        String documentUrl = String.format("javascript:FinChatJSBridge.subscribeHandler('%s',%s)", event, message);
        webView.loadJavaScript(documentUrl);
    }

    private void evaluateSubscribeHandler(FinPageWebView webView, String event, String message) {
        if (webView == null) {
            return;
        }
        String documentUrl = String.format("javascript:FinChatJSBridge.subscribeHandler('%s',%s)", event, message);
        webView.loadJavaScript(documentUrl);
    }

    /**
     * Targets only the current page web view.
     */
    public void subscribeToWebView(String eventName, String message) {
        evaluateSubscribeHandler(currentWebView, eventName, message);
    }

    /**
     * Matches on the page web view's id but delivers to the HTML web view in the same container.
     * Containers missing either one are skipped.
     */
    public void webSubscribeToViews(String eventName, String message, int[] webViewIds) {
        FinAppTrace.d("Page",
                String.format("view@%s webSubscribeHandler('%s',%s)", getWebViewId(), eventName, message));

        if (webViewIds == null || webViewIds.length == 0) {
            return;
        }

        int count = webContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            final SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) webContainer.getChildAt(i);
            final FinUIWebView webView = findWebView(swipeRefreshLayout);
            final FinHTMLWebView htmlWebView = findHtmlWebView(swipeRefreshLayout);
            if (webView == null || htmlWebView == null) {
                continue;
            }
            for (int webViewId : webViewIds) {
                if (webViewId == webView.getViewId()) {
                    evaluateHtmlSubscribeHandler(htmlWebView, eventName, message);
                    break;
                }
            }
        }
    }

    /**
     * Runs in the current HTML layer only. The webViewId is just passed into the script as the
     * third argument. The script's result comes back through callback.
     */
    public void evaluateWebCallback(String id, String result, int webViewId, ValueCallback<String> callback) {
        if (htmlWebView != null) {
            FinAppTrace.d("Page", String.format("page webSubscribeCallBackHandler('%s',%s,%s)", id, result, webViewId));
            String javaScriptUrl = String.format("javascript:FinChatJSBridge.webSubscribeCallBackHandler('%s',%s,%s)", id, result, webViewId);
            htmlWebView.evaluateJs(javaScriptUrl, callback);
        }
    }

    /**
     * Without a current web view the script is dropped.
     */
    private void evaluateJavaScript(String javascript) {
        if (currentWebView == null) {
            return;
        }
        currentWebView.loadJavaScript(javascript);
    }

    /**
     * Passes the activity result on to the current HTML layer; it is dropped when there is none.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (htmlWebView == null) {
            return;
        }
        htmlWebView.onActivityResult(requestCode, resultCode, data);
    }

}
