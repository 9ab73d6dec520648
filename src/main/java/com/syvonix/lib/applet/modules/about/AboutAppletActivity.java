/*
 * Shows an "about" screen for the current applet. onCreate inflates the layout and then calls
 * setupViews, which fills the toolbar, avatar, title, version and description from AppDataSource.
 * It shows or hides the subject rows depending on the group name. Every view lookup goes through
 * findCachedView, which memoizes findViewById results per id in viewCache. Because findViewById
 * only works once the content view exists, setupViews must run after setContentView.
 */
package com.syvonix.lib.applet.modules.about;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.modules.base.StatusBarActivity;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.main.AppDataSource;

import kotlin.text.StringsKt;

import java.util.HashMap;

public final class AboutAppletActivity extends StatusBarActivity {
    /**
     * Raw map from an Integer view id to its View, created lazily by findCachedView.
     */
    public HashMap viewCache;

    @Override
    public int getStatusBarColor() {
        // The status bar is always white for this screen.
        return ContextCompat.getColor(this, android.R.color.white);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.fin_applet_activity_about_applet);
        // Must follow setContentView, or every findCachedView lookup returns null.
        setupViews();
    }

    private void setupViews() {
        setSupportActionBar((Toolbar) findCachedView(R.id.toolbar));
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
            supportActionBar.setTitle(getString(R.string.fin_applet_about));
        }
        ImageView ivIcon = (ImageView) findCachedView(R.id.ivIcon);
        // The literal 5 is passed through to loadAppAvatar unchanged.
        AppDataSource.INSTANCE.loadAppAvatar(this, ivIcon, 5);
        FinAppInfo finAppInfo = AppDataSource.INSTANCE.getFinAppInfo();
        TextView tvTitle = (TextView) findCachedView(R.id.tvTitle);
        String appTitle = finAppInfo.getAppTitle();
        // A null title is shown as empty text instead.
        tvTitle.setText(appTitle != null ? appTitle : "");

        TextView tvVersion = (TextView) findCachedView(R.id.tvVersion);
        tvVersion.setText(finAppInfo.getAppVersion());

        TextView tvVersionDescription = (TextView) findCachedView(R.id.tvVersionDescription);
        tvVersionDescription.setText(finAppInfo.getAppVersionDescription());

        String subjectInfo = finAppInfo.getGroupName();
        // Null, empty or whitespace-only group names hide the divider, the label and the value
        // together. Otherwise all three are shown and the value is filled in. For example, a group
        // name of "  " hides them all.
        if (subjectInfo == null || StringsKt.isBlank(subjectInfo)) {
            View dividerVersionDescription = findCachedView(R.id.dividerVersionDescription);
            dividerVersionDescription.setVisibility(View.GONE);
            TextView tvSubjectInfoLabel = (TextView) findCachedView(R.id.tvSubjectInfoLabel);
            tvSubjectInfoLabel.setVisibility(View.GONE);
            TextView tvSubjectInfo = (TextView) findCachedView(R.id.tvSubjectInfo);
            tvSubjectInfo.setVisibility(View.GONE);
        } else {
            View dividerVersionDescription = findCachedView(R.id.dividerVersionDescription);
            dividerVersionDescription.setVisibility(View.VISIBLE);
            TextView tvSubjectInfoLabel = (TextView) findCachedView(R.id.tvSubjectInfoLabel);
            tvSubjectInfoLabel.setVisibility(View.VISIBLE);
            TextView tvSubjectInfo = (TextView) findCachedView(R.id.tvSubjectInfo);
            tvSubjectInfo.setVisibility(View.VISIBLE);
            // Repeats the lookup above, and the cache returns the same view instance.
            TextView tvSubjectInfo2 = (TextView) findCachedView(R.id.tvSubjectInfo);
            tvSubjectInfo2.setText(subjectInfo);
        }
    }

    // Looks up a view by id, caching the result
    public View findCachedView(int id) {
        // The map is created on first use, so lookups made before onCreate still work.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(id));
        // A null result is stored too, but a stored null also reads as a miss, so that id is
        // looked up again on every later call.
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(Integer.valueOf(id), view);
        }
        return view;
    }
}
