/*
 * Runs the one-time setup of the client library when start is called, in a fixed order. The steps
 * are the crash handler, the local database, the passed manager, the HTTP client, the
 * cross-process router, optional WebView debugging, the framework pack check, the TBS engine, the
 * license config fetch and the gray-version parameters. Each step hands off to a singleton or a
 * new helper object; start itself only checks its arguments and fixes the order. The Companion
 * object carries no members.
 */
package com.syvonix.lib.applet.client;

import android.app.Application;
import android.content.Context;

import com.syvonix.lib.applet.db.DaoSessionHolder;
import com.syvonix.lib.applet.crash.SandboxExceptionHandler;
import com.syvonix.lib.applet.device.LicenseConfigManager;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.ipc.FinAppAidlRouter;
import com.syvonix.lib.applet.modules.grayversion.GrayVersionManager;
import com.syvonix.lib.applet.network.ApiClientHolder;
import com.syvonix.lib.applet.tbs.TbsInitializer;
import com.syvonix.lib.applet.utils.StorageUtil;

import com.tencent.smtt.sdk.WebView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.anko.AsyncKt;

public final class FinAppInitializer {

    public static final String TAG = "FinAppInitializer";

    /**
     * Steps run synchronously in the written order, except the debug WebView switch, which goes
     * through runOnUiThread and may run after start returns.
     */
    public void start(Application application, FinAppConfig finAppConfig, FinAppManager finAppManager) {
        // A null argument aborts with an IllegalArgumentException naming the parameter.
        Intrinsics.checkParameterIsNotNull(application, "application");
        Intrinsics.checkParameterIsNotNull(finAppConfig, "finAppConfig");
        Intrinsics.checkParameterIsNotNull(finAppManager, "finAppManager");
        FinAppTrace.d(TAG, "start");
        initExceptionHandler();
        initDbService(application);
        initFinAppManager(finAppManager);
        initRetrofit();
        initAIDLRouter(application);
        initWebView(finAppConfig, application);
        initFramework(application);
        initTbs(application, finAppConfig);
        initLicenseConfig();
        initGrayVersionManager();
    }

    private void initAIDLRouter(Application application) {
        FinAppAidlRouter.instance.init(application);
    }

    private void initDbService(Application application) {
        DaoSessionHolder.INSTANCE.init(application);
    }

    private void initExceptionHandler() {
        SandboxExceptionHandler.INSTANCE.init();
    }

    private void initFinAppManager(FinAppManager finAppManager) {
        finAppManager.initialize();
    }

    private void initFramework(Application application) {
        // Checks the latest basic pack: downloaded and unpacked when missing or newer.
        new FrameworkManager().updateFramework(StorageUtil.isFrameworkExists(application), null, null, null);
    }

    private void initGrayVersionManager() {
        GrayVersionManager.INSTANCE.initParams();
    }

    private void initLicenseConfig() {
        LicenseConfigManager.INSTANCE.fetchLicenseConfig();
    }

    private void initRetrofit() {
        ApiClientHolder.INSTANCE.resetRetrofit();
    }

    private void initTbs(Context context, FinAppConfig finAppConfig) {
        // Passes true, the config and null, with mask 4 marking the third argument as defaulted,
        // so its declared default is used instead of the null.
        TbsInitializer.init$default(new TbsInitializer(context), true, finAppConfig, null, 4, null);
    }

    private void initWebView(FinAppConfig finAppConfig, Application application) {
        // Remote debugging of web contents is switched on only in debug mode; otherwise this
        // method changes nothing.
        if (finAppConfig.isDebugMode()) {
            AsyncKt.runOnUiThread(application, new Function1() {
                @Override
                public Object invoke(Object receiver) {
                    // The receiver is the application passed to runOnUiThread; the lambda uses it
                    // only for the null check.
                    Context context = (Context) receiver;
                    Intrinsics.checkParameterIsNotNull(context, "$receiver");
                    WebView.setWebContentsDebuggingEnabled(true);
                    return Unit.INSTANCE;
                }
            });
        }
    }

    /**
     * Empty holder with no members; the marker constructor only delegates to the no-argument one.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    static {
        // Created once, when the class loads.
        Companion = new Companion(null);
    }

    public static final Companion Companion;
}
