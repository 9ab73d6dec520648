/*
 * Prepares the X5 web core through QbSdk and can clear cookies for configured domains, reporting
 * each stage through the caller's TbsCallback. init decides whether to stop, reset or start the
 * core, then installs a TbsDownloadListener and a pre-init callback. removeCookies relies on a
 * cookie manager that is created the first time it is needed. The static block builds the property
 * reference array for that lazy cookieManager.
 */
package com.syvonix.lib.applet.tbs;

import android.content.Context;

import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.modules.webview.WebViewCookieManager;

import com.tencent.smtt.sdk.QbSdk;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.List;

public final class TbsInitializer {
    public static final KProperty[] $$delegatedProperties;

    public final Context context;
    /**
     * Built the first time removeCookies reaches it, then reused by later calls on this instance.
     */
    public final Lazy cookieManager$delegate = LazyKt.lazy(CookieManagerFactory.INSTANCE);

    public TbsInitializer(final Context context) {
        this.context = context;
    }

    private final WebViewCookieManager getCookieManager() {
        Lazy delegate = this.cookieManager$delegate;
        return (WebViewCookieManager) delegate.getValue();
    }

    /**
     * Example: with config null and cleanCookies true, the disabled check fails, so X5 is probed.
     * If X5 can load, initialization starts and cookies are cleared once the core reports it has
     * finished initialising.
     */
    public final void init(final boolean cleanCookies, final FinAppConfig config, final TbsCallback callback) {
        boolean enabled = true;
        // Only a non-null config whose isDisableTbs() returns true takes the disabled branch. A
        // null config counts as enabled.
        if (!Intrinsics.areEqual(config != null ? Boolean.valueOf(config.isDisableTbs()) : null, Boolean.valueOf(true))) {
            boolean canLoadX5 = QbSdk.canLoadX5(this.context);
            FinAppTrace.d("TbsInitializer", "Tbs canLoadX5 : " + canLoadX5);
            if (callback != null) {
                callback.onCanLoadX5(canLoadX5);
            }
            // When X5 already loads and no cookie cleaning is asked for, nothing more starts, so
            // no download listener or init callbacks are installed.
            if (canLoadX5) {
                if (!cleanCookies) {
                    return;
                }
            } else {
                // When the core cannot load, the SDK state is reset before init. If cleaning is
                // asked for, cookies are removed here and again when the core finishes
                // initialising.
                QbSdk.reset(this.context);
                if (cleanCookies) {
                    removeCookies(config);
                }
            }
            // enabled is still true at this point.
            QbSdk.setDownloadWithoutWifi(enabled);
            QbSdk.setTbsListener(new TbsDownloadListener(callback));
            Context context = this.context;
            QbSdk.PreInitCallback preInitCallback = new QbSdk.PreInitCallback() {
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
            // Both callbacks run later, from the SDK. onInitFinished is forwarded even when
            // isX5Core is false.
            QbSdk.initX5Environment(context, preInitCallback);
            return;
        }
        FinAppTrace.d("TbsInitializer", "Tbs is disabled");
        if (callback != null) {
            callback.onTbsDisabled();
        }
    }

    public static void init$default(TbsInitializer initializer, boolean cleanCookies, FinAppConfig config, TbsCallback callback, int mask, Object marker) {
        // Each mask bit swaps one argument for its default: bit 1 gives cleanCookies false, bit 2
        // a null config and bit 4 a null callback. For example, mask 6 keeps only the passed
        // cleanCookies. The marker argument is ignored.
        initializer.init((mask & 1) != 0 ? false : cleanCookies, (mask & 2) != 0 ? null : config, (mask & 4) != 0 ? null : callback);
    }

    private final void removeCookies(final FinAppConfig finAppConfig) {
        List<String> needToRemoveCookiesDomains;
        // Does nothing when the config or its domain list is null.
        if (finAppConfig != null && (needToRemoveCookiesDomains = finAppConfig.getNeedToRemoveCookiesDomains()) != null) {
            getCookieManager().removeCookies(needToRemoveCookiesDomains);
        }
    }

    static {
        KProperty[] properties = new KProperty[1];
        PropertyReference1Impl property = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(TbsInitializer.class), "cookieManager", "getCookieManager()Lcom/syvonix/lib/applet/modules/webview/WebViewCookieManager;");
        Reflection.property1(property);
        properties[0] = property;
        $$delegatedProperties = properties;
        new Companion(null);
    }

    /**
     * On the disabled path, onTbsDisabled is the only method called. On other paths, calls can
     * arrive from the SDK after init has returned.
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

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
