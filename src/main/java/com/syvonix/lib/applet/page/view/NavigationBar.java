/*
 * A Toolbar that adds three things: a right-aligned capsule holding "more" and close buttons, a
 * small loading spinner, and a centered title TextView. Every constructor builds these in
 * initViews. The global UI config in AppDataSource.finAppConfig decides whether titles go to the
 * centered TextView or to the Toolbar's own title, and whether the nav button background is
 * cleared. The navigationStyle string gates most overrides. Only "default" lets title, subtitle
 * and background color through. Any other value, including null, blanks the title and subtitle,
 * makes the background transparent and removes the back icon.
 */
package com.syvonix.lib.applet.page.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.statusbar.ToolbarUtils;

import com.syvonix.lib.applet.statusbar.DisplayUtils;

public class NavigationBar extends androidx.appcompat.widget.Toolbar {

    public RelativeLayout buttonContainer;
    public View buttonDivider;
    public ImageButton moreButton;
    public ImageButton closeButton;
    public TextView titleView;
    public ProgressBar progressBar;
    /**
     * Stays null until setNavigationStyle is called. While it is null, isDefaultNavigationStyle is
     * false, so titles set before the style is assigned come out empty and the background is
     * transparent.
     */
    public String navigationStyle;
    /**
     * Read at click time by the wrappers installed in initViews, so these can be assigned after
     * construction. A null listener makes the click a no-op.
     */
    public OnClickListener moreClickListener;
    public OnClickListener closeClickListener;

    public NavigationBar(Context context) {
        super(context);
        initViews(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    /**
     * The drawable is mutated before the color filter is set, so the tint does not spread to other
     * users of the same resource. If the drawable cannot be loaded, the icon is cleared but the
     * back listener is still installed.
     */
    private void applyNavigationIconTint(Context context, int color) {
        Drawable navigationIcon = ContextCompat.getDrawable(context, R.drawable.fin_applet_ic_arrow_back);
        if (navigationIcon != null) {
            navigationIcon = navigationIcon.mutate();
            navigationIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
        setNavigationIcon(navigationIcon);
        setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateBack(v.getContext());
            }
        });
    }

    /**
     * Only CENTER or CENTER_HORIZONTAL count as centered. For example, Gravity.START returns
     * false, so titles go to the Toolbar's built-in title instead.
     */
    private boolean isTitleCentered(FinAppConfig.UIConfig uiConfig) {
        int menuRes = uiConfig.getNavigationBarTitleTextLayoutGravity();
        return menuRes == Gravity.CENTER || menuRes == Gravity.CENTER_HORIZONTAL;
    }

    /**
     * The order matters: applyUiConfig runs last because it sets the visibility and text
     * appearance of titleView, which must already exist.
     */
    private void initViews(Context context) {
        applyNavigationIconTint(context, ContextCompat.getColor(context, android.R.color.black));
        // Inflated with a null root, so the layout's own root params are dropped and the params
        // below define size and placement.
        View buttonView = LayoutInflater.from(context).inflate(R.layout.fin_applet_toolbar_button, null);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        addView(buttonView, params);
        buttonContainer = buttonView.findViewById(R.id.rl_button_container);
        buttonDivider = buttonView.findViewById(R.id.fl_button_divider);
        moreButton = buttonView.findViewById(R.id.btn_more);
        closeButton = buttonView.findViewById(R.id.btn_close);

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeClickListener != null) {
                    closeClickListener.onClick(v);
                }
            }
        });

        moreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreClickListener != null) {
                    moreClickListener.onClick(v);
                }
            }
        });

        progressBar = new ProgressBar(context);
        progressBar.setIndeterminateDrawable(ContextCompat.getDrawable(context, R.drawable.fin_applet_anim_navigation_loading));
        // The spinner is a 20dp square. Its right margin equals its own size, so it sits one
        // spinner-width in from the end edge.
        int progressBarSize = DisplayUtils.dip2px(context, 20);
        LayoutParams layoutParams = new LayoutParams(progressBarSize, progressBarSize);
        layoutParams.gravity = Gravity.END;
        layoutParams.rightMargin = progressBarSize;
        addView(progressBar, layoutParams);
        // The spinner starts hidden. showLoading and hideLoading only toggle its visibility.
        hideLoading();

        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setMaxLines(1);
        // The title is capped at 160dp on a single line and ellipsized at the end once it grows
        // too long.
        titleView.setMaxWidth(DisplayUtils.dip2px(context, 160));
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        // setTextAppearance(int) exists only from API 23 (M). Older devices use the context
        // overload.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            titleView.setTextAppearance(R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        } else {
            titleView.setTextAppearance(getContext(), R.style.TextAppearance_AppCompat_Widget_ActionBar_Title);
        }
        LayoutParams layoutParams1 = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.gravity = Gravity.CENTER;
        addView(titleView, layoutParams1);

        applyUiConfig();
    }

    private void clearNavigationIcon() {
        setNavigationIcon(null);
        setNavigationOnClickListener(null);
    }

    /**
     * With no UI config nothing changes. titleView keeps its default VISIBLE state, but
     * isTitleCenteredInConfig returns false, so titles go to the Toolbar title and the centered
     * view stays empty.
     */
    private void applyUiConfig() {
        FinAppConfig.UIConfig uiConfig = AppDataSource.finAppConfig.getUiConfig();
        if (uiConfig == null) {
            return;
        }
        setNavButtonBackground(uiConfig);
        // Hiding the centered view when the title is not centered ensures only one of the two
        // title views shows text.
        titleView.setVisibility(isTitleCentered(uiConfig) ? VISIBLE : GONE);
        setTitleTextAppearance(uiConfig);
    }

    private boolean isTitleCenteredInConfig() {
        FinAppConfig.UIConfig uiConfig = AppDataSource.finAppConfig.getUiConfig();
        if (uiConfig == null) {
            return false;
        }
        return isTitleCentered(uiConfig);
    }

    private boolean isDefaultNavigationStyle() {
        return "default".equals(navigationStyle);
    }

    /**
     * Acts only when the flag is true. Nothing is restored when it is false.
     */
    private void setNavButtonBackground(FinAppConfig.UIConfig uiConfig) {
        if (uiConfig.isClearNavigationBarNavButtonBackground()) {
            ToolbarUtils.setNavigationButton(this, null);
        }
    }

    /**
     * A value of 0 or less means no appearance is configured. A positive value is applied both to
     * the centered view and to the Toolbar's own title, so the look matches whichever path shows
     * the title. The check SDK > LOLLIPOP_MR1 is equivalent to >= M.
     */
    private void setTitleTextAppearance(FinAppConfig.UIConfig uiConfig) {
        int titleTextAppearance = uiConfig.getNavigationBarTitleTextAppearance();
        if (titleTextAppearance > 0) {
            if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
                titleView.setTextAppearance(titleTextAppearance);
            } else {
                titleView.setTextAppearance(getContext(), titleTextAppearance);
            }
            setTitleTextAppearance(getContext(), titleTextAppearance);
        }
    }

    public void hideLoading() {
        progressBar.setVisibility(GONE);
    }

    /**
     * Unwraps nested ContextWrappers until an Activity is found, recursing once per wrapper level.
     * If the chain ends in a context that is neither, the back press does nothing.
     */
    public void navigateBack(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        } else if (context instanceof ContextWrapper) {
            navigateBack(((ContextWrapper) context).getBaseContext());
        }
    }

    /**
     * Recolors the icon when enforce is set or the style is "default". Because
     * applyNavigationIconTint reinstalls the back icon and its listener, this also restores an
     * icon that was cleared earlier.
     */
    public void applyNavigationIconTintIfNeeded(Context context, int color, boolean enforce) {
        if (enforce || isDefaultNavigationStyle()) {
            applyNavigationIconTint(context, color);
        }
    }

    /**
     * With force true, the icon is cleared unconditionally. With force false, it is kept whenever
     * the config asks to always show back.
     */
    public void resetNavigationIcon(boolean force) {
        if (force) {
            clearNavigationIcon();
        } else {
            // Keep the back button when the config asks to always show it
            FinAppConfig.UIConfig uiConfig = AppDataSource.finAppConfig.getUiConfig();
            if (uiConfig != null && uiConfig.isAlwaysShowBackInDefaultNavigationBar()) {
                return;
            }
        }
        clearNavigationIcon();
    }

    /**
     * Chooses the capsule width from the visible buttons. Both buttons give 87dp with the divider
     * shown. One button gives 43dp with no divider. Neither gives width 0. The width is written
     * into the existing LayoutParams object.
     */
    public void updateButtonsVisibility(boolean showMoreMenuItem, boolean canClose) {
        ViewGroup.LayoutParams layoutParams = buttonContainer.getLayoutParams();
        int width;
        if (showMoreMenuItem && canClose) {
            moreButton.setVisibility(VISIBLE);
            closeButton.setVisibility(VISIBLE);
            buttonDivider.setVisibility(VISIBLE);
            width = DisplayUtils.dip2px(this, 87);
        } else {
            if (showMoreMenuItem) {
                moreButton.setVisibility(VISIBLE);
                closeButton.setVisibility(GONE);
            } else {
                moreButton.setVisibility(GONE);
                if (canClose) {
                    closeButton.setVisibility(VISIBLE);
                } else {
                    closeButton.setVisibility(GONE);
                    buttonDivider.setVisibility(GONE);
                    // A zero width collapses the empty capsule. The early return skips the width
                    // assignment at the end.
                    buttonContainer.getLayoutParams().width = 0;
                    return;
                }
            }
            buttonDivider.setVisibility(GONE);
            width = DisplayUtils.dip2px(this, 43);
        }
        layoutParams.width = width;
    }

    public void showLoading() {
        progressBar.setVisibility(VISIBLE);
    }

    public RelativeLayout getButtonContainer() {
        return buttonContainer;
    }

    public String getNavigationStyle() {
        return navigationStyle;
    }

    @Override
    public void setBackgroundColor(int color) {
        // Any non-default style forces a transparent background, whatever color is passed in.
        super.setBackgroundColor(isDefaultNavigationStyle() ? color : ContextCompat.getColor(getContext(), android.R.color.transparent));
    }

    /**
     * Only "light" selects the light assets. Every other value, including null, gets the dark set.
     */
    public void setButtonStyle(String buttonStyle) {
        if ("light".equals(buttonStyle)) {
            buttonContainer.setBackgroundResource(R.drawable.fin_applet_shape_toolbar_button_layout_light);
            buttonDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_80ffffff));
            moreButton.setImageResource(R.drawable.miniapps_more_light);
            closeButton.setImageResource(R.drawable.miniapps_close_light);
        } else {
            buttonContainer.setBackgroundResource(R.drawable.fin_applet_shape_toolbar_button_layout_dark);
            buttonDivider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_26000000));
            moreButton.setImageResource(R.drawable.miniapps_more_dark);
            closeButton.setImageResource(R.drawable.miniapps_close_dark);
        }
    }

    /**
     * A non-default style clears the back icon even when the config says to always show back.
     * Switching back to "default" does not restore it; applyNavigationIconTintIfNeeded must be
     * called for that.
     */
    public void setNavigationStyle(String style) {
        navigationStyle = style;
        if (!isDefaultNavigationStyle()) {
            resetNavigationIcon(true);
        }
    }

    @Override
    public void setSubtitle(int resId) {
        if (isDefaultNavigationStyle()) {
            super.setSubtitle(resId);
        } else {
            super.setSubtitle("");
        }
    }

    @Override
    public void setSubtitle(CharSequence subtitle) {
        super.setSubtitle(isDefaultNavigationStyle() ? subtitle : "");
    }

    @Override
    public void setTitle(int resId) {
        // When the style is default and the config centers the title, the text goes to titleView.
        // Otherwise it goes to the Toolbar title. Non-default styles blank the Toolbar title.
        if (isDefaultNavigationStyle()) {
            if (isTitleCenteredInConfig()) {
                titleView.setText(resId);
            } else {
                super.setTitle(resId);
            }
        } else {
            super.setTitle("");
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        if (isDefaultNavigationStyle()) {
            if (isTitleCenteredInConfig()) {
                titleView.setText(title);
                // The return keeps the Toolbar's own title from also showing the same text.
                return;
            }
        } else {
            title = "";
        }
        super.setTitle(title);
    }

    /**
     * The title color also tints the centered title and the current back icon. The icon installed
     * by applyNavigationIconTint was mutated, so this filter stays local to it.
     */
    @Override
    public void setTitleTextColor(int color) {
        super.setTitleTextColor(color);
        titleView.setTextColor(color);
        Drawable navigationIcon = getNavigationIcon();
        if (navigationIcon != null) {
            navigationIcon.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        }
    }

}
