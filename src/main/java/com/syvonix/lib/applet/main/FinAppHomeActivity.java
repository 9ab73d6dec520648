/*
 * Runs one applet screen from unpacking to teardown. onCreate syncs the applet package and, only
 * on success, builds the config, measurement views, page stack and logic layer in initApplet. The
 * logic layer then drives the launch through the OnEventListener callbacks: onServiceLoading,
 * onServiceReady and onLaunchCalled. Page routes, UI calls and subscribe events pass between
 * AppService and the PageView stack through this activity. Host signals from the base class
 * (attach, update result, messages) are forwarded to AppletUpdateNotifier or shown as dialogs.
 * Most fields stay null until initApplet has run, so many entry points check them before use.
 */
package com.syvonix.lib.applet.main;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiContext;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.download.SyncManager;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.interfaces.OnEventListener;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.pagehost.PageChangeListener;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.service.AppService;
import com.syvonix.lib.applet.utils.ColorUtils;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.StorageUtil;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applet home: unpacks the applet, runs its logic layer (AppService) and hosts its pages in a
 * stack (PageManager). Page routes and page UI calls from the logic layer arrive in onPageEvent.
 */
public class FinAppHomeActivity extends FinAppBaseActivity implements OnEventListener {
    private static final String TAG = "FinAppHomeActivity";

    /**
     * Holds the page views. initApplet adds the measurement container beside it, in the same
     * parent.
     */
    private FrameLayout pageContainer;
    private AppConfig appConfig;
    /**
     * pageManager, measureManager, apiContext and appService are created only in initApplet, after
     * a successful sync. Before that they are null.
     */
    private PageManager pageManager;
    private MeasureManager measureManager;
    private ApiContext apiContext;
    private AppService appService;
    private AppletUpdateNotifier updateNotifier;
    /**
     * Assigned by the server callback in onCreate, so it stays null until that callback has run.
     */
    private Map<String, String> registeredNativeViews;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fin_applet_activity_app_home);
        pageContainer = findViewById(R.id.pageContainer);
        bindLoadingLayout(findViewById(R.id.finAppletLoadingLayout));
        updateNotifier = new AppletUpdateNotifier(this);
        // Start params are stored before the sync, so onServiceReady can later read the requested
        // start page from AppDataSource.
        AppDataSource.INSTANCE.setStartParams(getAppInfo().getStartParams());
        // The lambda stores the host's registered native views. getRegisteredNativeViews returns
        // them later.
        invokeAidlServerApi("getOpenedApps", server -> registeredNativeViews = server.getOpenedApps());
        // A new version is unpacked again even when an older copy is already unpacked.
        SyncManager.sync(this, getCurrentAppId(), getAppInfo().getAppPath(),
                getIntent().getBooleanExtra("isOpenNewVersionApp", false),
                success -> runOnUiThread(() -> {
                    // The sync result is handed back through runOnUiThread, so initApplet or the
                    // failure alert builds views on the UI thread. A failed sync shows an alert
                    // whose OK closes the applet, and initApplet never runs.
                    if (success) {
                        initApplet();
                    } else {
                        onAppMessage("", getString(R.string.fin_applet_loading_failed_tip, getCurrentAppId()));
                    }
                }));
    }

    /**
     * Reads the applet config text from the unpacked source directory. It then wires the page
     * stack to a layout listener and loads the logic layer last. The logic layer receives this
     * activity as an OnEventListener, so its load progress comes back through onServiceLoading and
     * onServiceReady.
     */
    private void initApplet() {
        appConfig = new AppConfig(getCurrentAppId(), FileUtils.readText(new File(StorageUtil.getMiniAppSourceDir(this, getCurrentAppId()), AppConfig.CONFIG_FILE_NAME)));
        apiContext = new ApiContext(this);
        measureManager = new MeasureManager(this, appConfig);
        ((ViewGroup) pageContainer.getParent()).addView(measureManager.getContainer());
        pageManager = new PageManager(pageContainer);
        pageContainer.addOnLayoutChangeListener(new PageChangeListener(this, pageManager));
        appService = new AppService(this, apiContext, this);
        appService.load(StorageUtil.getFrameworkDir(this), appConfig.getMiniAppSourcePath(this));
    }

    /**
     * Each new page is pushed on top before the caller runs its route method on the returned page.
     */
    private PageView createPage(String path) {
        // The lambda lets a page ask whether it is currently the top page of the stack.
        PageView page = new PageView(this, path, appConfig, apiContext, view -> view == pageManager.getCurrentPageView());
        page.setEventListener(this);
        pageManager.pushPage(page);
        return page;
    }

    private boolean navigateBack(int delta) {
        // delta is at least 1 and at most pageCount - 1, so the root page is never popped.
        // Examples: delta 0 with 3 pages pops 1, delta 5 with 3 pages pops 2, and any delta with 1
        // page gives count 0 and returns false.
        int count = Math.min(Math.max(delta, 1), pageManager.getPageCount() - 1);
        if (count <= 0) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            pageManager.popPage();
        }
        // After the pops, the page now on top is told it was reached by a back step.
        pageManager.getCurrentPageView().navigateBack();
        return true;
    }

    /**
     * Empties the whole stack, then opens the url as the only page.
     */
    private void reLaunch(String url) {
        while (pageManager.getPageCount() > 0) {
            pageManager.popPage();
        }
        createPage(url).reLaunch(url);
    }

    /**
     * Pops down to the root page. The tab check uses only the path part of the url, so
     * "pages/home?x=1" is checked as "pages/home". When the root page has no such tab, the applet
     * relaunches at the url instead.
     */
    private void switchTab(String url) {
        while (pageManager.getPageCount() > 1) {
            pageManager.popPage();
        }
        PageView page = pageManager.getCurrentPageView();
        if (page != null && page.hasTabPage(Uri.parse(url).getPath())) {
            page.switchTab(url);
        } else {
            reLaunch(url);
        }
    }

    // ======================== OnEventListener ======================== //

    @Override
    public void onServiceLoading() {
        // Paired with recordLaunchEnd in onLaunchCalled; together they give getAppLaunchDuration.
        AppDataSource.INSTANCE.recordLaunchBegin();
    }

    /**
     * The logic layer is loaded: it gets the layout sizes, then the launch page is opened, from the
     * start params' page or the applet's launch page.
     */
    @Override
    public void onServiceReady() {
        // Layout sizes are sent to the logic layer before the first page is created.
        measureManager.syncLayoutInfo(appService);
        FinAppInfo.StartParams startParams = AppDataSource.INSTANCE.getStartParams();
        // An empty or missing pageURL falls back to the config's launch page.
        String path = startParams != null && !TextUtils.isEmpty(startParams.pageURL)
                ? startParams.pageURL : appConfig.getLaunchPage();
        createPage(path).handleAppLaunch(path);
    }

    /**
     * The first route reached the logic layer: the loading view goes, the start is recorded, and
     * pending update notices are sent.
     */
    @Override
    public void onLaunchCalled() {
        findViewById(R.id.finAppletLoadingLayout).setVisibility(View.GONE);
        AppDataSource.INSTANCE.recordLaunchEnd();
        final FinAppInfo info = getAppInfo();
        final long duration = AppDataSource.INSTANCE.getAppLaunchDuration();
        // Reports an empty path when no page exists yet.
        final String path = getPageManager().getCurrentPageView() == null ? "" : getPageManager().getCurrentPageView().getPagePath();
        // Null version and path are replaced with empty strings before the start event goes to the
        // server.
        invokeAidlServerApi("recordAppletStartEvent", server -> {
            server.trackAction(info.getAppId(), info.getAppVersion() == null ? "" : info.getAppVersion(),
                    info.getSequence(), info.isGrayVersion(), duration, path == null ? "" : path,
                    System.currentTimeMillis());
            // Function1 needs a return value, so the lambda returns null.
            return null;
        });
        recordUsage(info.getAppId());
        updateNotifier.flushPending();
    }

    /**
     * The logic layer asked for the downloaded new version: the host starts the applet again, which
     * opens it with the new version.
     */
    @Override
    public void onApplyUpdate() {
        // The app id is copied into a final local so the lambda can use it.
        final String appId = getCurrentAppId();
        invokeAidlServerApi("onAppStopped", server -> {
            // RemoteException is checked, and a Function1 lambda cannot throw it, so it is caught
            // here.
            try {
                server.onAppStopped(appId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            return null;
        });
    }

    /**
     * Page routes and page UI calls; false for any other event.
     */
    @Override
    public boolean onPageEvent(String type, String params) {
        JSONObject param;
        try {
            // Empty params become "{}" and malformed JSON becomes an empty object. Either way, url
            // reads as "" and delta falls back to 1.
            param = new JSONObject(TextUtils.isEmpty(params) ? "{}" : params);
        } catch (JSONException e) {
            param = new JSONObject();
        }
        String url = param.optString("url");
        // Before initApplet, or with an empty stack, every event, routes included, returns false.
        PageView page = pageManager == null ? null : pageManager.getCurrentPageView();
        if (page == null) {
            return false;
        }
        switch (type) {
            case "navigateTo":
                // navigateTo grows the stack by one. redirectTo below reuses the current page, so
                // the stack size stays the same.
                createPage(url).navigateTo(url);
                return true;
            case "redirectTo":
                page.redirectTo(url);
                return true;
            case "switchTab":
                switchTab(url);
                return true;
            case "reLaunch":
                reLaunch(url);
                return true;
            case "navigateBack":
                // Returns false when there is no page below to go back to.
                return navigateBack(param.optInt("delta", 1));
            case "setNavigationBarTitle":
                page.setNavigationBarTitle(param.optString("title"));
                return true;
            case "setNavigationBarColor":
                page.setNavigationBarColors(ColorUtils.parseColor(param.optString("frontColor")),
                        ColorUtils.parseColor(param.optString("backgroundColor")));
                return true;
            case "showNavigationBarLoading":
                page.showNavigationBarLoading();
                return true;
            case "hideNavigationBarLoading":
                page.hideNavigationBarLoading();
                return true;
            case "startPullDownRefresh":
                page.startPullDownRefresh();
                return true;
            case "stopPullDownRefresh":
                page.stopPullDownRefresh();
                return true;
            case "showToast":
            case "showLoading":
                // Both events show the same view. The flag is true only for showLoading, and the
                // page receives the full param JSON.
                page.showToast("showLoading".equals(type), param.toString());
                return true;
            case "hideToast":
            case "hideLoading":
                // hideToast and hideLoading close the same view.
                page.hideToast();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String params, int viewId) {
        // Events sent before the logic layer exists are dropped.
        if (appService != null) {
            appService.sendEvent(event, params, viewId);
        }
    }

    @Override
    public void notifyWebSubscribeHandler(String event, String params, int[] viewIds) {
        // Every page in the stack receives the event along with the target view ids.
        for (PageView page : pageManager.getPages()) {
            page.webSubscribeToViews(event, params, viewIds);
        }
    }

    @Override
    public void notifyPageSubscribeHandler(String event, String params, int[] viewIds) {
        // Same fan-out as notifyWebSubscribeHandler, but through the page-level subscribe call.
        for (PageView page : pageManager.getPages()) {
            page.subscribeToViews(event, params, viewIds);
        }
    }

    // ======================== Base hooks ======================== //

    @Override
    public Bitmap getSnapshot() {
        PageView page = getCurrentPageView();
        // Returns null when no page is open.
        return page == null ? null : page.captureScreenshot();
    }

    /**
     * The host brings the running applet to the front, with the info it was opened with.
     */
    @Override
    public void onAppInfoUpdate(FinAppInfo appInfo) {
        // A null appInfo keeps the earlier start params, but the activity still comes to the
        // front.
        if (appInfo != null) {
            AppDataSource.INSTANCE.setStartParams(appInfo.getStartParams());
        }
        moveToFrontWithAnim();
    }

    /**
     * Latest info from the host; the flag tells whether a new version is being downloaded.
     */
    @Override
    public void attachApp(FinAppInfo appInfo, boolean hasNewVersion) {
        // The base class handles the new info first, then the notifier learns whether an update is
        // in progress.
        super.attachApp(appInfo, hasNewVersion);
        updateNotifier.onHasNewVersion(hasNewVersion);
    }

    /**
     * The new version was downloaded.
     */
    @Override
    public void handleRemoteAction() {
        updateNotifier.onUpdateResult(true);
    }

    /**
     * The new version failed to download.
     */
    @Override
    public void handleRemoteEvent() {
        updateNotifier.onUpdateResult(false);
    }

    /**
     * An alert from the host (the applet info was refused); confirming it closes the applet.
     */
    @Override
    public void onAppMessage(final String title, final String message) {
        super.onAppMessage(title, message);
        // Built through runOnUiThread so that callers off the UI thread can use it. Because the
        // dialog is not cancelable, OK is the only way out, and it closes the applet.
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> closeApplet())
                .show());
    }

    @Override
    public void executeForResult(String name, String params, int id, ValueCallback<String> callback) {
        // Only the top page evaluates the callback. With no page, the callback is never invoked.
        PageView page = getCurrentPageView();
        if (page != null) {
            page.evaluateWebCallback(name, params, id, callback);
        }
    }

    @Override
    public void dispatchForResult(String name, String params, int id, ValueCallback<String> callback) {
        // The result comes back through the callback. Without a logic layer, the callback is never
        // invoked.
        if (appService != null) {
            appService.sendEvent(name, params, id, callback);
        }
    }

    // ======================== Activity ======================== //

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Copies the current app info's start params into AppDataSource again.
        AppDataSource.INSTANCE.setStartParams(getAppInfo().getStartParams());
    }

    @Override
    public void onBackPressed() {
        PageView page = getCurrentPageView();
        // canGoForward steps the page's HTML layer back when it has history of its own.
        if (page != null && page.canGoForward()) {
            return;
        }
        // With no page below, the task moves to the back instead of finishing, so the applet stays
        // alive in the background.
        if (pageManager == null || !navigateBack(1)) {
            moveTaskToBack(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs only once the logic layer exists. The logic layer gets the new sizes, and each page
        // lays out its bars for the new orientation.
        if (appService != null) {
            measureManager.notifyResize(appService, newConfig.orientation);
            for (PageView page : pageManager.getPages()) {
                page.updateBars(newConfig.orientation);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result goes first to the API context, then to the top page.
        if (apiContext != null) {
            apiContext.onActivityResult(requestCode, resultCode, data);
        }
        PageView page = getCurrentPageView();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // The logic layer is torn down before the API context, and both before the base class.
        if (appService != null) {
            appService.destroy();
        }
        if (apiContext != null) {
            apiContext.onDestroy();
        }
        super.onDestroy();
    }

    // ======================== For pages and APIs ======================== //

    public void closeApplet() {
        // Closing takes the same path as tapping the navigation bar's close button.
        onNavigationBarCloseButtonClicked();
    }

    /**
     * True when the back arrow has somewhere to go: a page below, or history in the HTML layer.
     */
    public boolean canNavigateBack() {
        PageView page = getCurrentPageView();
        // hasPreviousPage covers the applet page stack, and canGoBack covers the page's own HTML
        // history.
        return hasPreviousPage() || (page != null && page.canGoBack());
    }

    public boolean hasPreviousPage() {
        // More than one page means there is a page below the top.
        return pageManager != null && pageManager.getPageCount() > 1;
    }

    public RelativeLayout getMenuButtonContainer() {
        PageView page = getCurrentPageView();
        // Null when no page is open.
        return page == null ? null : page.getButtonContainer();
    }

    /**
     * The applet's own configuration (the base's getAppConfig() is the SDK's FinAppConfig).
     */
    public AppConfig getAppletConfig() {
        return appConfig;
    }

    public FinAppInfo getFinAppInfo() {
        return getAppInfo();
    }

    public String getCurrentAppId() {
        return getAppInfo().getAppId();
    }

    /**
     * The page on top of the stack, or null before the first page.
     */
    public PageView getCurrentPageView() {
        return pageManager == null ? null : pageManager.getCurrentPageView();
    }

    public PageManager getPageManager() {
        return pageManager;
    }

    /**
     * Sets (or, for null, removes) the badge text of a tab item.
     */
    public void setTabBarBadge(int index, String text) {
        PageView page = getCurrentPageView();
        if (page != null) {
            page.setTabBarBadge(index, text);
        }
    }

    public JSONObject getTabBarHeights() {
        // Read from measureManager, which exists only after initApplet.
        return measureManager.getTabBarHeights();
    }

    public int getNavigationBarHeight() {
        return measureManager.getNavigationBarHeight();
    }

    /**
     * The store data the applet was opened with; empty when it has none.
     */
    public Map<String, Object> getFinStoreConfig() {
        Map<String, Object> info = getAppInfo().getInfo();
        // Callers get an unmodifiable empty map rather than null.
        return info == null ? Collections.<String, Object>emptyMap() : info;
    }

    public void onShareCompleted() {
        // Brings this activity back to the front once sharing returns.
        moveToFrontWithAnim();
    }

    /**
     * Page routes asked for by a web page (invokeMiniProgramAPI).
     */
    public void onPageEvent(ICallback callback, String event, String argJson) {
        // true becomes onSuccess with a null result, and false becomes onFail.
        if (onPageEvent(event, argJson)) {
            callback.onSuccess(null);
        } else {
            callback.onFail();
        }
    }

    public void invokeServerApi(String apiName, Function1<? super FinAppAidlServer, ?> api) {
        // Gives pages and APIs access to the base class's server call.
        invokeAidlServerApi(apiName, api);
    }

    public void dispatchToService(String event, String params, int webViewId, ValueCallback<String> callback) {
        // Same as dispatchForResult: the logic layer answers through the callback, and nothing is
        // sent before it exists.
        dispatchForResult(event, params, webViewId, callback);
    }

    /**
     * "Back to home" in the more menu: the applet restarts at its launch page.
     */
    public void backToHome() {
        // Always uses the config's launch page and ignores the pageURL in the start params.
        reLaunch(appConfig.getLaunchPage());
    }

    /**
     * Native view types the host registered, mapped to their class names.
     */
    public Map<String, String> getRegisteredNativeViews() {
        // Null until the server callback in onCreate has run.
        return registeredNativeViews;
    }

    /**
     * One subclass per process slot 0 to 4, like FinAppSplashActivity's.
     */
    public static final class AppHome0 extends FinAppHomeActivity {
    }

    /**
     * The slot subclasses have no overrides, so each slot behaves like FinAppHomeActivity.
     */
    public static final class AppHome1 extends FinAppHomeActivity {
    }

    public static final class AppHome2 extends FinAppHomeActivity {
    }

    public static final class AppHome3 extends FinAppHomeActivity {
    }

    public static final class AppHome4 extends FinAppHomeActivity {
    }
}
