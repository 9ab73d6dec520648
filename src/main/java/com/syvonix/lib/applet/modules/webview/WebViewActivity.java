/*
 * Hosts a FinAppletWebView that loads a URL passed in the launching intent, under a toolbar whose
 * title and navigation icon come from intent extras. Companion.start packs url, title, type and
 * screenOrientation into the intent under the same keys that onCreate reads. Back presses go to
 * the web view's history first. Activity results are forwarded to the web view's
 * handleActivityResult, and its file picker is initialized in onCreate before the URL loads.
 */
package com.syvonix.lib.applet.modules.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppTrace;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class WebViewActivity extends AppCompatActivity {
    /**
     * Looks up a view once and reuses it; the map is created on the first call. A null lookup
     * result is stored, but get then returns null again, so findViewById is retried on the next
     * call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }

        return view;
    }

    public HashMap viewCache;
    /**
     * Only the value "close" changes behavior: it shows a close icon, and the home button finishes
     * the activity instead of going back. Any other string behaves like "default".
     */
    public String type = "default";
    public static final WebViewActivity.Companion companion = new WebViewActivity.Companion(null);

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fin_applet_activity_web_view);
        // A missing extra defaults to 1, the value of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT.
        this.setRequestedOrientation(this.getIntent().getIntExtra("screenOrientation", 1));
        String typeExtra = this.getIntent().getStringExtra("type");
        if (typeExtra == null) {
            typeExtra = "default";
        }

        this.type = typeExtra;
        if (Intrinsics.areEqual(this.type, "close")) {
            ((Toolbar) this.findCachedView(R.id.toolbar)).setNavigationIcon(R.drawable.fin_applet_ic_webview_close);
        }

        String title = this.getIntent().getStringExtra("title");
        // The toolbar must be set as the support action bar before getSupportActionBar is read
        // below. The title is null when no extra was given.
        this.setSupportActionBar((Toolbar) this.findCachedView(R.id.toolbar));

        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        String extraUrl = this.getIntent().getStringExtra("url");

        FinAppTrace.d("WebViewActivity", "extraUrl : " + extraUrl);

        ((FinAppletWebView) this.findCachedView(R.id.finAppletWebView)).initFilePicker(this);

        FinAppletWebView webView = (FinAppletWebView) this.findCachedView(R.id.finAppletWebView);
        if (extraUrl == null) {
            extraUrl = "";
        }

        // A missing url extra loads an empty string.
        webView.loadUrl(extraUrl);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ((FinAppletWebView) this.findCachedView(R.id.finAppletWebView)).handleActivityResult(requestCode, resultCode, data);
    }

    public void onBackPressed() {
        // A true result from goBackIfPossible means the web view consumed the press, so the
        // activity stays open.
        if (((FinAppletWebView) this.findCachedView(R.id.finAppletWebView)).goBackIfPossible()) {
            return;
        }
        super.onBackPressed();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item == null) {
            Intrinsics.checkParameterIsNotNull(item, "item");
        }

        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (Intrinsics.areEqual(this.type, "close")) {
                finish();
            } else {
                onBackPressed();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public static final class Companion {
        public Companion() {
        }

        // Applies default values for the arguments whose bits are set in mask
        public static void start(WebViewActivity.Companion companion, Context context, String url, String title, String type, int screenOrientation, int mask, Object object) {
            // Example: mask 28 (4+8+16) starts with title null, type "default" and orientation 1,
            // whatever values were passed; mask 0 keeps all three arguments.
            companion.start(context, url, (mask & 4) != 0 ? null : title, (mask & 8) != 0 ? "default" : type, (mask & 16) != 0 ? 1 : screenOrientation);
        }

        /**
         * url and type must not be null; title may be. screenOrientation is stored as an int
         * extra, which matches getIntExtra in onCreate.
         */
        public final void start(Context context, String url, String title, String type, int screenOrientation) {
            if (context == null) {
                Intrinsics.checkParameterIsNotNull(context, "context");
            }

            if (url == null) {
                Intrinsics.checkParameterIsNotNull(url, "url");
            }

            if (type == null) {
                Intrinsics.checkParameterIsNotNull(type, "type");
            }

            Class activityClass = WebViewActivity.class;
            Pair[] extras = new Pair[4];
            extras[0] = new Pair("url", url);
            extras[1] = new Pair("title", title);
            extras[2] = new Pair("type", type);
            extras[3] = new Pair("screenOrientation", screenOrientation);
            AnkoInternals.internalStartActivity(context, activityClass, extras);
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
