/*
 * A single tab cell. It inflates an icon, label, badge and dot from a layout, and on selection
 * picks the selected or normal color and icon from its TabItemInfo. setSelected only restyles
 * after bindItem has stored an info. Colors in rgb() or rgba() form are converted to hex before
 * parsing. Icons load asynchronously from basePath + iconPath, and loadingIconUrl makes sure only
 * the most recently requested url is displayed.
 */
package com.syvonix.lib.applet.page.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.model.TabItemInfo;
import com.syvonix.lib.applet.image.target.BitmapTarget;
import com.syvonix.lib.applet.image.target.ImageLoader;
import com.syvonix.lib.applet.utils.ColorUtils;
import com.syvonix.lib.applet.widget.BadgeView;

import com.syvonix.lib.applet.statusbar.DisplayUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TabBarItem extends LinearLayout {
    public boolean top;
    public TabItemInfo info;
    public TextView nameView;
    public ImageView iconView;
    public BadgeView badgeView;
    public View dotView;
    public String basePath;
    /**
     * Holds the url of the latest icon request. A finished load is applied only if its url still
     * matches.
     */
    private String loadingIconUrl;

    public TabBarItem(Context context, String iconPath) {
        super(context);
        initViews(context);
        // Concatenated directly with each icon path, so any separator must already be part of one
        // of the two strings.
        basePath = iconPath;
    }

    public static ImageView getIconView(TabBarItem item) {
        return item.iconView;
    }

    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);

        LinearLayout.inflate(context, R.layout.fin_applet_tab_item, this);

        iconView = findViewById(R.id.item_icon);
        nameView = findViewById(R.id.item_name);
        badgeView = findViewById(R.id.item_badge);
        dotView = findViewById(R.id.dot);
    }

    /**
     * setTop runs first and hides the icon for top bars. The branch below then shows the icon
     * whenever either path is set, so a top bar with icon paths still shows icons. A text-only
     * item gets 10dp margins above and below the label.
     */
    public void bindItem(boolean top, TabItemInfo info) {
        setTop(top);

        this.info = info;

        nameView.setText(this.info.text);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameView.getLayoutParams();
        if (TextUtils.isEmpty(this.info.iconPath) && TextUtils.isEmpty(this.info.selectedIconPath)) {
            iconView.setVisibility(GONE);
            layoutParams.topMargin = DisplayUtils.dip2px(this, 10);
            layoutParams.bottomMargin = DisplayUtils.dip2px(this, 10);
        } else {
            iconView.setVisibility(VISIBLE);
            layoutParams.topMargin = DisplayUtils.dip2px(this, 5);
            layoutParams.bottomMargin = DisplayUtils.dip2px(this, 0);
        }
    }

    /**
     * Top bars use the large padding and text dimensions, bottom bars the small ones. Text size is
     * set in pixels because the dimension is already resolved to px.
     */
    private void setTop(boolean top) {
        this.top = top;
        int padding;
        int textSize;
        if (top) {
            padding = getResources().getDimensionPixelSize(R.dimen.tab_bar_padding_l);
            textSize = getResources().getDimensionPixelSize(R.dimen.tab_bar_text_size_l);
            iconView.setVisibility(GONE);
        } else {
            padding = getResources().getDimensionPixelSize(R.dimen.tab_bar_padding_s);
            textSize = getResources().getDimensionPixelSize(R.dimen.tab_bar_text_size_s);
            iconView.setVisibility(VISIBLE);
        }
        setPadding(0, padding, 0, padding);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    public boolean isTop() {
        return top;
    }

    public TabItemInfo getInfo() {
        return info;
    }

    /**
     * Returns "" before bindItem, so path matching never sees null from an unbound item.
     */
    public String getPagePath() {
        return info != null ? info.pagePath : "";
    }

    public void setBadge(String text) {
        badgeView.setText(text);
    }

    public void setDot(boolean visible) {
        dotView.setVisibility(visible ? VISIBLE : GONE);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Before bindItem, only the View's own selected state changes.
        if (info == null) {
            return;
        }

        String color = selected ? info.selectedColor : info.color;
        String iconPath = selected ? info.selectedIconPath : info.iconPath;

        // The "rgba" prefix is checked first because it also starts with "rgb". For example,
        // "rgb(255, 0, 0)" becomes "#ff0000".
        if (color.startsWith("rgba")) {
            color = convertRgbaToHex(color);
        } else if (color.startsWith("rgb")) {
            color = convertRgbToHex(color);
        }

        // An empty color, including one returned by a converter, falls back to "#676767".
        if (TextUtils.isEmpty(color)) {
            color = "#676767";
        }

        int textColor = ColorUtils.parseColor(color);
        nameView.setTextColor(textColor);
        nameView.setText(info.text);

        // Icons load only while the icon view is visible.
        if (iconView.getVisibility() == VISIBLE) {
            // This marker path shows a bundled drawable. Clearing loadingIconUrl stops a
            // still-pending network load from overwriting it.
            if ("fin_applet_default_icon_path".equals(iconPath)) {
                loadingIconUrl = null;
                iconView.setImageResource(R.drawable.fin_applet_more_menu_item_back_to_home);
            } else {
                String url = basePath + iconPath;
                loadingIconUrl = url;
                ImageLoader.get(getContext())
                        .load(url, new BitmapTarget() {
                            @Override
                            public void onLoadSuccess(Bitmap bitmap) {
                                // The bitmap is posted to the view's thread. The url check drops
                                // results from older requests that finish after a newer one was
                                // started.
                                iconView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (url.equals(loadingIconUrl)) {
                                            iconView.setImageBitmap(bitmap);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onLoadFailure() {

                            }
                        });
            }
        }

    }

    private String convertRgbToHex(String rgbColor) {
        // Spaces are allowed after "rgb", inside the parentheses and after commas, but not before
        // a comma. For example, "rgb(255 ,0,0)" fails to match and yields "#f8f8f8".
        Pattern pattern = Pattern.compile("rgb *\\( *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
        Matcher matcher = pattern.matcher(rgbColor);
        if (matcher.matches()) {
            int r = Integer.parseInt(matcher.group(1));
            int g = Integer.parseInt(matcher.group(2));
            int b = Integer.parseInt(matcher.group(3));
            return String.format("#%02x%02x%02x", r, g, b);
        }
        return "#f8f8f8";
    }

    private String convertRgbaToHex(String rgbColor) {
        Pattern pattern = Pattern.compile("rgba *\\( *([0-9]+), *([0-9]+), *([0-9]+), *([0-9]+) *\\)");
        Matcher matcher = pattern.matcher(rgbColor);
        if (matcher.matches()) {
            int r = Integer.parseInt(matcher.group(1));
            int g = Integer.parseInt(matcher.group(2));
            int b = Integer.parseInt(matcher.group(3));
            int a = Integer.parseInt(matcher.group(4));
            // Alpha is appended last as an integer. For example, "rgba(0, 0, 0, 128)" gives
            // "#00000080", while a fractional alpha such as 0.5 fails the match and yields
            // "#f8f8f8".
            return String.format("#%02x%02x%02x%02x", r, g, b, a);
        }
        return "#f8f8f8";
    }
}
