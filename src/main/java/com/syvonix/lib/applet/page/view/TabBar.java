/*
 * Builds a tab strip from a list of TabItemInfo entries. It stacks a 1px border line, a horizontal
 * row of equal-width TabBarItem children and, for top tab bars, a second border below. The
 * AppConfig constructor reads the same values from config. Later calls address tabs either by
 * child index in tabContainer (badge, dot, text and icon updates) or by page path (selection).
 * Recoloring mutates each item's TabItemInfo and then rebinds it. When the list is null or empty,
 * tabContainer stays null and the methods that read it return early.
 */
package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.config.AppConfig;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.statusbar.DisplayUtils;
import com.syvonix.lib.applet.utils.ColorUtils;

import java.util.List;

public class TabBar extends LinearLayout {
    public LinearLayout tabContainer;
    public OnTabSelectedListener listener;

    public TabBar(Context context, boolean top, String borderStyle, String backgroundColor, List<TabItemInfo> list, String iconPath) {
        super(context);
        setupTabs(context, top, borderStyle, backgroundColor, list, iconPath);
    }

    public TabBar(Context context, AppConfig config) {
        super(context);
        initFromConfig(context, config);
    }

    private void initFromConfig(Context context, AppConfig config) {
        boolean top = config.isTabBarTop();
        String borderStyle = config.getTabBarBorderStyle();
        String backgroundColor = config.getTabBarBackgroundColor();
        List<TabItemInfo> list = config.getTabBarItems();
        String iconPath = config.getMiniAppSourcePath(context);

        setupTabs(context, top, borderStyle, backgroundColor, list, iconPath);
    }

    private void setupTabs(Context context, boolean top, String borderStyle,
                           String backgroundColor, List<TabItemInfo> itemList, String iconPath) {
        setOrientation(LinearLayout.VERTICAL);

        // Normalizes the background color. "black" and "white" map to hex, any other value not
        // starting with "#" becomes "#f8f8f8", and so does null. For example, "red" becomes
        // "#f8f8f8".
        if (backgroundColor != null) {
            if ("black".equals(backgroundColor)) {
                backgroundColor = "#000000";
            } else if ("white".equals(backgroundColor)) {
                backgroundColor = "#ffffff";
            } else if (!backgroundColor.startsWith("#")) {
                backgroundColor = "#f8f8f8";
            }
        } else {
            backgroundColor = "#f8f8f8";
        }

        // An empty list returns before any background or child views are added, leaving
        // tabContainer null.
        if (itemList == null || itemList.isEmpty()) {
            return;
        }

        // 设置内容背景色，该背景色将会作为整个底部导航条的背景色，也就是导航项背景和边框的底色
        this.setBackgroundColor(ColorUtils.parseColor(backgroundColor));

        View border = new View(context);
        // Unlike the background, borderStyle is passed to the parser as given, without
        // normalization.
        border.setBackgroundColor(ColorUtils.parseColor(borderStyle));
        border.setId(R.id.border);
        addView(border, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        tabContainer = new LinearLayout(context);
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int itemCount = itemList.size(); // 导航项数量
        // Tabs split the screen width evenly, and half the leftover pixels pad each side. For
        // example, 1080px and 7 items give 154px per tab with a remainder of 2, so padding is 1 on
        // each side. An odd remainder drops one pixel.
        int itemWidth = dm.widthPixels / itemCount; // 导航项宽度

        int padding = dm.widthPixels % itemCount / 2;
        tabContainer.setPadding(padding, 0, padding, 0); // 设置内边距，使按钮居中

        addView(tabContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < itemCount; i++) {
            // These per-iteration finals let each click listener report its own index and info.
            final int tabIndex = i;
            final TabItemInfo info = itemList.get(tabIndex);
            TabBarItem item = new TabBarItem(context, iconPath);
            item.bindItem(top, info);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((TabBarItem) v).getPagePath();
                    if (listener != null) {
                        listener.onTabSelected(tabIndex, info);
                    }
                }
            });
            // Inside this LinearLayout subclass, LayoutParams resolves to
            // LinearLayout.LayoutParams, which updateTabWidths casts back when resizing.
            tabContainer.addView(item, new LayoutParams(itemWidth, LayoutParams.MATCH_PARENT));
        }

        if (top) {
            View borderBottom = new View(context);
            borderBottom.setBackgroundColor(ColorUtils.parseColor(borderStyle));
            addView(borderBottom, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setBadge(int index, String text) {
        if (tabContainer == null) {
            return;
        }
        // getChildAt returns null for an out-of-range index, so a bad index is ignored here.
        TabBarItem item = (TabBarItem) tabContainer.getChildAt(index);
        if (item == null) {
            return;
        }
        item.setBadge(text);
    }

    /**
     * Recomputes tab widths in place using the same division as setupTabs. In landscape, the
     * status bar height is added to the width. For example, 2340px plus an 80px status bar gives
     * 2420, which over 5 tabs is 484px each with 0 padding.
     */
    public void updateTabWidths(int screenMode) {
        if (tabContainer == null) {
            return;
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();

        int childCount = tabContainer.getChildCount();
        int screenWidth;
        if (screenMode == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = dm.widthPixels + DisplayUtils.getStatusBarHeight(getContext());
        } else {
            screenWidth = dm.widthPixels;
        }
        int tabWidth = screenWidth / childCount;
        int padding = screenWidth % childCount / 2;
        tabContainer.setPadding(padding, 0, padding, 0);

        for (int i = 0; i < childCount; i++) {
            TabBarItem child = (TabBarItem) tabContainer.getChildAt(i);
            LinearLayout.LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.width = tabWidth;
        }
    }

    public void updateTabItem(int index, String text, String iconPath, String selectedIconPath) {
        if (tabContainer == null) {
            return;
        }
        TabBarItem item = (TabBarItem) tabContainer.getChildAt(index);
        TabItemInfo info = item.getInfo();
        // A null text leaves the label alone, but an empty string is applied. Empty icon paths, by
        // contrast, are ignored.
        if (text != null) {
            info.text = text;
        }
        if (iconPath != null && !iconPath.isEmpty()) {
            info.iconPath = iconPath;
        }
        if (selectedIconPath != null && !selectedIconPath.isEmpty()) {
            info.selectedIconPath = selectedIconPath;
        }
        // Rebinding resets layout and visibility. Reapplying the item's current selected state
        // then refreshes its color and icon from the updated info.
        item.bindItem(item.isTop(), info);
        item.setSelected(item.isSelected());
    }

    public void setDot(int index, boolean visible) {
        if (tabContainer == null) {
            return;
        }
        TabBarItem item = (TabBarItem) tabContainer.getChildAt(index);
        item.setDot(visible);
    }

    public void selectTabByPath(String path) {
        if (tabContainer == null) {
            return;
        }
        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TabBarItem item = (TabBarItem) tabContainer.getChildAt(i);
            String pagePath = item.getPagePath();
            // Every item whose page path equals the given path is selected, and all others are
            // deselected. Unbound items report "" as their path.
            if (TextUtils.equals(path, pagePath)) {
                item.setSelected(true);
            } else {
                item.setSelected(false);
            }
        }
    }

    public void updateTabColors(String color, String selectedColor, String backgroundColor, String borderStyle) {
        // 设置内容背景色，该背景色将会作为整个底部导航条的背景色，也就是导航项背景和边框的底色
        if (backgroundColor != null && !backgroundColor.isEmpty()) {
            // The background and top border are updated even when no tabs exist. The bottom border
            // added for top bars has no id, so it keeps its original color.
            setBackgroundColor(ColorUtils.parseColor(backgroundColor));
        }
        if (borderStyle != null && !borderStyle.isEmpty()) {
            View border = findViewById(R.id.border);
            if (border != null) {
                border.setBackgroundColor(ColorUtils.parseColor(borderStyle));
            }
        }

        if (tabContainer == null) {
            return;
        }

        int count = tabContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            TabBarItem item = (TabBarItem) tabContainer.getChildAt(i);
            TabItemInfo info = item.getInfo();
            if (color != null && !color.isEmpty()) {
                info.color = color;
            }
            if (selectedColor != null && !selectedColor.isEmpty()) {
                info.selectedColor = selectedColor;
            }
            item.bindItem(item.isTop(), info);
            item.setSelected(item.isSelected());
        }
    }

    /**
     * Static accessor returning the listener set through setTabBarListener.
     */
    public static OnTabSelectedListener getListener(TabBar tabBar) {
        return tabBar.listener;
    }

    public void setTabBarListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index, TabItemInfo info);
    }
}
