package com.syvonix.lib.applet.tbs;

import android.content.Context;
import android.content.SharedPreferences;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.webview.WebViewCookieManager;

import d.b.a.a.c.f.p;
import d.c.a.b.d_2;
import d.c.a.b.e_2;
import d.c.a.b.f_2;
import d.c.a.b.h0;
import d.c.a.b.k;
import d.c.a.b.m;
import d.c.a.b.q0;

import f.c_2;
import f.k.c.t;
import f.k.c.y;
import f.n.i;

import java.util.List;

/**
 * Decides whether to prepare the X5 web core, and reports each stage through an optional
 * TbsCallback.
 */
public final class TbsInitializer {
    public static final i[] $$delegatedProperties;

    public final Context context;
    public final c_2 cookieManager$delegate = p.a(CookieManagerFactory.INSTANCE);

    public TbsInitializer(final Context context) {
        this.context = context;
    }

    private final WebViewCookieManager getCookieManager() {
        c_2 delegate = this.cookieManager$delegate;
        i property = $$delegatedProperties[0];
        return (WebViewCookieManager) ((f.e_2) delegate).a();
    }

    public final void init(final boolean cleanCookies, final FinAppConfig config, final TbsCallback callback) {
        boolean enabled = true;
        // Only a config whose isDisableTbs() is true skips the setup. A null config counts as not
        // disabled and goes through the full path.
        if (!f.k.c.i.a(config != null ? Boolean.valueOf(config.isDisableTbs()) : null, Boolean.valueOf(true))) {
            boolean canLoadX5 = d_2.a(this.context, false);
            FinAppTrace.d("TbsInitializer", "Tbs canLoadX5 : " + canLoadX5);
            if (callback != null) {
                callback.onCanLoadX5(canLoadX5);
            }
            // If X5 can already load and no cookie cleanup is asked for, there is nothing left to
            // do. With cleanup asked for, it runs on to init so that onCoreInitFinished can remove
            // the cookies.
            if (canLoadX5) {
                if (!cleanCookies) {
                    return;
                }
            } else {
                d_2.b(this.context, false);
                // When X5 cannot load, the cookies are removed now, and again after core init if
                // cleanCookies is set.
                if (cleanCookies) {
                    removeCookies(config);
                }
            }
            // enabled is still true at this point. It is reused further down, where it may turn
            // false.
            d_2.u = enabled;
            // The download listener forwards progress and the download result to the same
            // callback. A null callback is allowed.
            d_2.s = new TbsDownloadListener(callback);
            Context context = this.context;
            d_2.d_3 preInitCallback = new d_2.d_3() {
                @Override
                public void onViewInitFinished(boolean isX5Core) {
                    FinAppTrace.d("TbsInitializer", "onViewInitFinished isX5Core: " + isX5Core);
                    TbsCallback tbsCallback = callback;
                    if (tbsCallback != null) {
                        tbsCallback.onInitFinished();
                    }
                }

                @Override
                public void onCoreInitFinished() {
                    FinAppTrace.d("TbsInitializer", "onCoreInitFinished");
                    if (cleanCookies) {
                        removeCookies(config);
                    }
                }
            };
            // Returning here means the callback never gets onInitFinished.
            if (context == null) {
                ((d.c.a.c.b_2) null).b("QbSdk", "initX5Environment,context=null");
                return;
            }
            // Clears the X5 plugin settings when the host app's version name changed
            try {
                if (context.getApplicationInfo().packageName.contains("com.tencent.portfolio")) {
                    ((d.c.a.c.b_2) null).c("QbSdk", "clearPluginConfigFile #1");
                    String oldVersionName = k.b(context).b.getString("app_versionname", null);
                    String versionName = context.getPackageManager().getPackageInfo("com.tencent.portfolio", 0).versionName;
                    ((d.c.a.c.b_2) null).c("QbSdk", "clearPluginConfigFile oldAppVersionName is " + oldVersionName + " newAppVersionName is " + versionName);
                    // A first run with no stored version name never clears anything. Clearing
                    // happens only when the stored name exists and does not contain the current
                    // one.
                    if (oldVersionName != null && !oldVersionName.contains(versionName)) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("plugin_setting", 0);
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor edit = sharedPreferences.edit();
                            edit.clear();
                            edit.commit();
                            ((d.c.a.c.b_2) null).c("QbSdk", "clearPluginConfigFile done");
                        }
                    }
                }
            } catch (Throwable error) {
                ((d.c.a.c.b_2) null).c("QbSdk", ((d.a.a.a.a_2) null).a("clearPluginConfigFile error is ").append(error.getMessage()).toString());
            }
            d_2.t_2 = new e_2(context, preInitCallback);
            if (((d.c.a.b.t) null).j(context)) {
                q0 instance = q0.a();
                // enabled goes false whenever h0.g is nonzero.
                if (h0.g != 0) {
                    enabled = false;
                }
                instance.b(context, enabled);
            }
            m.a(context, false, false, true, new f_2(context, preInitCallback));
            return;
        }
        FinAppTrace.d("TbsInitializer", "Tbs is disabled");
        if (callback != null) {
            callback.onTbsDisabled();
        }
    }

    /**
     * Each mask bit replaces one argument with its default: 1 sets cleanCookies to false, 2 sets
     * config to null, 4 sets callback to null. For example, mask 6 keeps only the given
     * cleanCookies.
     */
    public static void init$default(TbsInitializer initializer, boolean cleanCookies, FinAppConfig config, TbsCallback callback, int mask, Object marker) {
        initializer.init((mask & 1) != 0 ? false : cleanCookies, (mask & 2) != 0 ? null : config, (mask & 4) != 0 ? null : callback);
    }

    /**
     * Does nothing when the config or its domain list is null.
     */
    private final void removeCookies(final FinAppConfig finAppConfig) {
        List<String> needToRemoveCookiesDomains;
        if (finAppConfig != null && (needToRemoveCookiesDomains = finAppConfig.getNeedToRemoveCookiesDomains()) != null) {
            getCookieManager().removeCookies(needToRemoveCookiesDomains);
        }
    }

    static {
        i[] properties = new i[1];
        t property = new t(y.a(TbsInitializer.class), "cookieManager", "getCookieManager()Lcom/syvonix/lib/applet/modules/webview/WebViewCookieManager;");
        y.a.a(property);
        properties[0] = property;
        $$delegatedProperties = properties;
        new Companion(null);
    }

    /**
     * Every method is optional for callers, because init accepts a null callback and checks for it
     * before each call.
     */
    public interface TbsCallback {
        void onTbsDisabled();

        void onCanLoadX5(final boolean canLoadX5);

        void onInitFinished();

        void onProgress(final int progress);

        void onDownloadFinished(final boolean success);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(f.k.c.f_2 marker) {
            this();
        }
    }
}
