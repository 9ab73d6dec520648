package com.syvonix.lib.applet.main;

import android.view.View;
import android.view.ViewGroup;

import com.syvonix.lib.applet.pagehost.PageView;

import java.util.ArrayList;
import java.util.List;

/**
 * The applet's page stack, shown in one container: every page stays in it, the newest on top and
 * the only one visible (the one below is shown while the top page is swiped back). The top page
 * is the current page.
 */
public class PageManager {

    private final ViewGroup container;
    private final List<PageView> pages = new ArrayList<>();

    public PageManager(ViewGroup container) {
        this.container = container;
    }

    /**
     * The page is the current page before it is attached, so it attaches as the visible one.
     */
    public void pushPage(PageView page) {
        PageView below = getCurrentPageView();
        pages.add(page);
        container.addView(page, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (below != null) {
            below.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the top page (detaching destroys its web views) and shows the one below; null when
     * the stack is empty.
     */
    public PageView popPage() {
        if (pages.isEmpty()) {
            return null;
        }
        PageView page = pages.remove(pages.size() - 1);
        container.removeView(page);
        PageView top = getCurrentPageView();
        if (top != null) {
            top.setVisibility(View.VISIBLE);
        }
        return page;
    }

    /**
     * Removes every page, the top one first.
     */
    public void clear() {
        while (!pages.isEmpty()) {
            popPage();
        }
    }

    /**
     * The top page, or null when there is none.
     */
    public PageView getCurrentPageView() {
        return pages.isEmpty() ? null : pages.get(pages.size() - 1);
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * The pages from the bottom to the top, as a copy.
     */
    public List<PageView> getPages() {
        return new ArrayList<>(pages);
    }
}
