/*
 * Full-screen viewer that pages through a list of media items. Companion.start puts the item list,
 * the starting index and a cache directory path into intent extras and launches the screen, with a
 * shared-element transition from a tapped view when one is given. onCreate reads those extras back
 * and hands them to a MediaViewerAdapter inside a ViewPager, then hides the status bar two seconds
 * later. Pressing back shows the status bar again before the default back handling runs.
 */
package com.syvonix.lib.applet.modules.mediaviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.viewpager.widget.ViewPager;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.statusbar.StatusBarUtils;

import com.syvonix.lib.applet.statusbar.DisplayUtils;

import java.util.ArrayList;
import java.util.Collections;

public final class MediaViewerActivity extends AppCompatActivity {
    /**
     * Holds the static launcher, so callers start the screen through
     * MediaViewerActivity.Companion.start.
     */
    public static final Companion Companion = new Companion();
    public static final String EXTRA_MEDIA_DATA = "mediaData";
    public static final String EXTRA_INDEX = "index";
    public static final String EXTRA_MEDIA_FILE_CACHE_DIR = "mediaFileCacheDir";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        configStatusBar(this, window);
        setContentView(R.layout.fin_applet_activity_media_viewer);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Missing extras fall back: no item list gives an empty pager, and no index starts at page
        // 0.
        final ArrayList<MediaViewerData> mediaData = getIntent().getParcelableArrayListExtra(EXTRA_MEDIA_DATA);
        int index = getIntent().getIntExtra(EXTRA_INDEX, 0);
        String mediaFileCacheDir = getIntent().getStringExtra(EXTRA_MEDIA_FILE_CACHE_DIR);
        final ViewPager viewPager = (ViewPager) findViewById(R.id.view_pager);
        // The cache directory has no fallback, so launching without it throws here and the
        // activity fails to start.
        if (mediaFileCacheDir == null) {
            throw new NullPointerException();
        }
        viewPager.setAdapter(new MediaViewerAdapter(this, mediaData != null ? mediaData : Collections.<MediaViewerData>emptyList(), mediaFileCacheDir));
        viewPager.setCurrentItem(index);
        // Leaves a 16 dp gap between pages, converted to pixels for this display.
        viewPager.setPageMargin(DisplayUtils.dip2px(viewPager.getContext(), 16f));
        // After 2000 ms the status bar is hidden for full-screen viewing, and onBackPressed shows
        // it again.
        viewPager.postDelayed(new Runnable() {
            @Override
            public final void run() {
                StatusBarUtils.hideStatusBar(MediaViewerActivity.this);
            }
        }, 2000L);
    }

    /**
     * Lets content extend into the display cutout and draw under a translucent status bar.
     */
    private void configStatusBar(Context context, Window window) {
        StatusBarUtils.enableDisplayCutout(this);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }

    @Override
    public void onBackPressed() {
        StatusBarUtils.showStatusBar(this);
        super.onBackPressed();
    }

    public static final class Companion {
        /**
         * Starts the viewer at index. With a non-null view, the launch uses a scene transition
         * that shares that view under the fin_applet_share_element string as its transition name;
         * otherwise it is a plain start.
         */
        public void start(@NonNull Activity activity, ArrayList<MediaViewerData> mediaData, int index, @Nullable View view, @NonNull String mediaFileCacheDir) {
            Intent intent = new Intent(activity, MediaViewerActivity.class)
                    .putParcelableArrayListExtra(EXTRA_MEDIA_DATA, mediaData)
                    .putExtra(EXTRA_INDEX, index)
                    .putExtra(EXTRA_MEDIA_FILE_CACHE_DIR, mediaFileCacheDir);
            if (view == null) {
                activity.startActivity(intent);
            } else {
                String element = activity.getString(R.string.fin_applet_share_element);
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, view, element);
                ActivityCompat.startActivity(activity, intent, options.toBundle());
            }
        }
    }
}
