/*
 * Turns layout changes into page show and hide records. On each layout pass it asks the
 * PageManager for the top page and compares it with the page it last saw, by path and webview id.
 * When they differ, it records a hide for the old page, if there is one, and then a show for the
 * new one. Both records go through the activity's invokeAidlServerApi, which is given a function
 * that receives the server and sends the app id, version, sequence, gray flag, page id, path and
 * current time. currentPage is the only state, and it is replaced after each change.
 */
package com.syvonix.lib.applet.pagehost;

import android.view.View;

import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.main.PageManager;
import com.syvonix.lib.applet.statusbar.NumberUtils;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class PageChangeListener implements View.OnLayoutChangeListener {

    static {
        // Creates a Companion instance once when the class loads and discards it.
        new Companion(null);
    }

    public final FinAppHomeActivity activity;
    public final PageManager pageManager;
    /**
     * The last page reported as shown; it stays null until the first layout that has a top page.
     */
    public PageView currentPage;

    public PageChangeListener(FinAppHomeActivity activity, PageManager pageManager) {
        this.activity = activity;
        this.pageManager = pageManager;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Any layout of the observed view triggers this check, so it runs often but reports only
        // when the top page changes.
        PageView topPage = this.pageManager.getCurrentPageView();
        if (topPage == null) {
            // A missing top page leaves currentPage unchanged, so no hide is sent.
            FinAppTrace.d("OnPageChangeListener", "onLayoutChange topPage null");
        } else {
            FinAppTrace.d("OnPageChangeListener", "onLayoutChange topPage pageId : " + topPage.getWebViewId() + " & pagePath : " + topPage.getPagePath());
            if (this.isSamePage(this.currentPage, topPage)) {
                FinAppTrace.d("OnPageChangeListener", "onLayoutChange isSamePage");
            } else {
                // The hide for the previous page is recorded before the show for the new one, and
                // nothing is hidden on the first change.
                if (this.currentPage != null) {
                    PageView previousPage = this.currentPage;
                    this.notifyPageHide(previousPage);
                }

                this.currentPage = topPage;
                this.notifyPageShow(topPage);
            }
        }
    }

    /**
     * Two null pages count as different, and so does a null first page, so the first non-null top
     * page is always reported as shown. Pages match only when both the path and the webview id are
     * equal.
     */
    private boolean isSamePage(PageView page, PageView otherPage) {
        if (page == null && otherPage == null) {
            return false;
        } else {
            if (page == null) {
                return false;
            } else {
                return otherPage != null
                        && Intrinsics.areEqual(page.getPagePath(), otherPage.getPagePath())
                        && page.getWebViewId() == otherPage.getWebViewId();
            }
        }
    }

    private void notifyPageShow(final PageView page) {
        FinAppTrace.d("OnPageChangeListener", "onPageShow pageId : " + page.getWebViewId() + " & pagePath : " + page.getPagePath());
        final class RecordPageShowEvent extends Lambda implements Function1 {
            public RecordPageShowEvent() {
                super(1);
            }

            public final Void record(FinAppAidlServer server) {
                try {
                    FinAppInfo finAppInfo = activity.getFinAppInfo();
                    String appId = finAppInfo.getAppId();
                    if (appId == null) {
                        // A null app id or version becomes an empty string before it is sent to
                        // the server.
                        appId = "";
                    }

                    String appVersion = finAppInfo.getAppVersion();
                    if (appVersion == null) {
                        appVersion = "";
                    }

                    // Show records go through trackEvent, with the current time in milliseconds.
                    server.trackEvent(appId, appVersion, NumberUtils.orZero(Integer.valueOf(finAppInfo.getSequence())).intValue(), finAppInfo.isGrayVersion(), String.valueOf(page.getWebViewId()), page.getPagePath(), System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public Object invoke(Object server) {
                return this.record((FinAppAidlServer) server);
            }
        }
        this.activity.invokeAidlServerApi("recordPageShowEvent", new RecordPageShowEvent());
    }

    private void notifyPageHide(final PageView page) {
        FinAppTrace.d("OnPageChangeListener", "onPageHide pageId : " + page.getWebViewId() + " & pagePath : " + page.getPagePath());
        final class RecordPageHideEvent extends Lambda implements Function1 {
            public RecordPageHideEvent() {
                super(1);
            }

            public final Void record(FinAppAidlServer finAppAidlServer) {
                try {
                    FinAppInfo finAppInfo = activity.getFinAppInfo();
                    String appId = finAppInfo.getAppId();
                    if (appId == null) {
                        appId = "";
                    }

                    String appVersion = finAppInfo.getAppVersion();
                    if (appVersion == null) {
                        appVersion = "";
                    }

                    // Hide records use trackAction with the same arguments as the show record.
                    finAppAidlServer.trackAction(appId, appVersion, NumberUtils.orZero(Integer.valueOf(finAppInfo.getSequence())).intValue(), finAppInfo.isGrayVersion(), String.valueOf(page.getWebViewId()), page.getPagePath(), System.currentTimeMillis());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public Object invoke(Object server) {
                return this.record((FinAppAidlServer) server);
            }
        }
        this.activity.invokeAidlServerApi("recordPageHideEvent", new RecordPageHideEvent());
    }

    /**
     * Static accessor that returns the listener's activity.
     */
    public static final FinAppHomeActivity access$getActivity$p(PageChangeListener listener) {
        return listener.activity;
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
