/*
 * Holds the SDK's process-wide state in static fields and runs its one-time startup. init stores
 * the Application and FinAppConfig, creates a FinAppManager, queues the caller's callback as an
 * observer and checks the license. Only if the check passes does it start FinAppInitializer and
 * report success to every queued observer. A passed license is cached in isLicensed, so later
 * checks skip decoding. The API managers, native view manager and observer list are built lazily
 * through Kotlin Lazy instances, each fed by a small Function0 factory on first access.
 */
package com.syvonix.lib.applet.client;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.impl.AppletApiManagerImpl;
import com.syvonix.lib.applet.api.impl.ExtensionApiManagerImpl;
import com.syvonix.lib.applet.api.impl.ExtensionWebApiManagerImpl;
import com.syvonix.lib.applet.api.impl.NativeViewRegistry;
import com.syvonix.lib.applet.api.impl.NoopAppletHandler;
import com.syvonix.lib.applet.api.impl.NoopAppletLifecycleCallback;
import com.syvonix.lib.applet.interfaces.FinCallback;
import com.syvonix.lib.applet.ipc.FinAppProcess;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.sdk.api.IAppletApiManager;
import com.syvonix.lib.applet.sdk.api.IAppletHandler;
import com.syvonix.lib.applet.sdk.api.IAppletLifecycleCallback;
import com.syvonix.lib.applet.sdk.api.IExtensionApiManager;
import com.syvonix.lib.applet.sdk.api.IExtensionWebApiManager;
import com.syvonix.lib.applet.sdk.api.INativeViewManager;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;

public final class FinAppClient {
    public static final String LOG_TAG = "FinAppClient";
    public static final int ERROR_CODE_INVALID_SDK_KEY = -1;
    /**
     * Caches a passed license check; once true, checkLicense returns at once without decoding the
     * key again.
     */
    public static boolean isLicensed = false;

    /**
     * Set by init before the license check runs and null until then, a case that isDebugMode and
     * checkAppId both handle.
     */
    public static FinAppConfig finAppConfig;
    public static FinAppManager finAppManager;
    public static Application application;
    /**
     * Becomes true on a licensed init once FinAppInitializer.start has returned; setInitSuccess
     * lets other code change it as well.
     */
    public static boolean initSuccess = false;

    /**
     * Assigned in the static block, which runs after all field initializers. The getters index it
     * as 0 appletApiManager, 1 extensionWebApiManager, 2 extensionApiManager, 3 nativeViewManager
     * and 4 initStatusObservers.
     */
    public static final KProperty[] $$delegatedProperties;
    public static final FinAppClient INSTANCE = new FinAppClient();

    /**
     * Each Lazy runs its factory on the first getValue and returns the same instance afterwards.
     * The default LazyKt.lazy mode is synchronized, so concurrent first calls still build one
     * instance.
     */
    public static final Lazy appletApiManager$delegate = LazyKt.lazy(AppletApiManagerFactory.INSTANCE);
    public static final Lazy extensionWebApiManager$delegate = LazyKt.lazy(ExtensionWebApiManagerFactory.INSTANCE);
    public static final Lazy extensionApiManager$delegate = LazyKt.lazy(ExtensionApiManagerFactory.INSTANCE);
    /**
     * Starts as a no-op implementation, so callers can invoke it without a null check until
     * setAppletHandler replaces it.
     */
    public static IAppletHandler appletHandler = new NoopAppletHandler();
    public static final Lazy nativeViewManager$delegate = LazyKt.lazy(NativeViewManagerFactory.INSTANCE);
    public static IAppletLifecycleCallback appletLifecycleCallback = new NoopAppletLifecycleCallback();
    public static final Lazy initStatusObservers$delegate = LazyKt.lazy(InitStatusObserversFactory.INSTANCE);

    /**
     * True only when appId equals the host's package name. With no application stored, the
     * comparison is against null, so any non-null appId fails.
     */
    private final boolean checkAppId(String appId) {
        return Intrinsics.areEqual((Object) appId, (Object) (application != null ? application.getPackageName() : null));
    }

    /**
     * Notifies every queued observer and then empties the list, so a later init does not report to
     * the same observers again.
     */
    private final void initCallbackError(int errCode, String errMsg) {
        for (FinCallback<Object> observer : getInitStatusObservers()) {
            observer.onError(errCode, errMsg);
        }
        getInitStatusObservers().clear();
    }

    private final void initCallbackSuccess(Object result) {
        for (FinCallback<Object> observer : getInitStatusObservers()) {
            observer.onSuccess(result);
        }
        getInitStatusObservers().clear();
    }

    /**
     * Unlike the error and success paths, progress leaves observers registered, since more updates
     * or a final result may follow.
     */
    private final void initCallbackProgress(int progress, String message) {
        for (FinCallback<Object> observer : getInitStatusObservers()) {
            observer.onProgress(progress, message);
        }
    }

    public final void init(
            Application application,
            FinAppConfig finAppConfig,
            FinCallback<Object> callback) {
        // In the applet process nothing is stored here, and the callback is neither registered nor
        // called.
        if (isFinAppProcess(application)) {
            return;
        }
        FinAppClient.application = application;
        FinAppClient.finAppConfig = finAppConfig;

        finAppManager = new FinAppManager(application);

        // Queued before the license check, so the callback receives either the error or the
        // success report below; a null callback is skipped.
        if (callback != null) {
            FinAppClient.INSTANCE.getInitStatusObservers().add(callback);
        }

        // Depends on the two assignments above: the check reads the SDK key from finAppConfig and
        // matches it against application's package name.
        final boolean isLicensed = checkLicense$finapplet_release();
        Log.d(LOG_TAG, "init isLicensed : " + isLicensed);
        if (!isLicensed) {
            // Observers get -1 with the localized invalid-key message and are then cleared. The
            // initializer is not started, and initSuccess is left untouched.
            FinAppClient.INSTANCE.initCallbackError(ERROR_CODE_INVALID_SDK_KEY, application.getString(R.string.fin_applet_app_key_is_invalid));
            return;
        }

        new FinAppInitializer().start(application, finAppConfig, finAppManager);

        initSuccess = true;
        // Success carries a null result and clears the observer queue.
        initCallbackSuccess(null);
    }

    public final boolean isFinAppProcess(Context context) {
        return FinAppProcess.CREATOR.isFinAppProcess(context);
    }

    /**
     * Before init has stored an application, for example in the applet process where init returns
     * early, the flag comes from AppDataSource instead of the config.
     */
    public final boolean isDebugMode() {
        if (application == null) {
            return AppDataSource.INSTANCE.isDebugMode();
        }
        // Boxed so that a missing config yields null, which the equality check below turns into
        // false.
        Boolean isDebugMode = null;
        if (FinAppClient.finAppConfig != null) {
            isDebugMode = FinAppClient.finAppConfig.isDebugMode();
        }
        return Intrinsics.areEqual(isDebugMode, Boolean.TRUE);
    }

    /**
     * Observers added here wait for the next init outcome and are removed with all others once an
     * error or success is reported.
     */
    public final void addInitStatusObserver$finapplet_release(FinCallback<Object> callback) {
        this.getInitStatusObservers().add(callback);
    }

    public final void removeInitStatusObserver$finapplet_release(FinCallback<Object> callback) {
        this.getInitStatusObservers().remove(callback);
    }

    /**
     * Returns true only for a non-blank SDK key that decodes, by either decoder, to at least two
     * '&'-separated fields whose second equals the package name.
     */
    public final boolean checkLicense$finapplet_release() {
        if (isLicensed) {
            return true;
        }

        String sdkKey = finAppConfig != null ? finAppConfig.getSdkKey() : null;

        // A null or blank key fails without calling the license service.
        boolean empty = sdkKey == null || StringsKt.isBlank(sdkKey);

        if (empty) {
            return false;
        }

        IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        // The SM-based decoder is tried first. A null or blank result falls through to decodeKey,
        // and if both give nothing usable the check fails.
        String decodeKey = finoLicenseService.decodeKeyBySMx(sdkKey, sdkKey.length());
        if (decodeKey == null || StringsKt.isBlank(decodeKey)) {
            decodeKey = finoLicenseService.decodeKey(sdkKey, sdkKey.length());
        }

        if (decodeKey == null || StringsKt.isBlank(decodeKey)) return false;

        // The decoded key holds '&'-separated fields; the second one has to match the package name.
        List<String> decodeKeyInfo = StringsKt.split((CharSequence) decodeKey, new String[]{"&"}, false, 0);
        // For example, a decoded value "x&com.example.host&y" splits into three fields, and field
        // 1, "com.example.host", must equal the package name. A value with no '&' gives a single
        // field and fails here.
        if (decodeKeyInfo.size() < 2) return false;

        if (checkAppId(decodeKeyInfo.get(1))) {
            // Only success is cached; a failure is recomputed on every call, so a later change to
            // finAppConfig can still pass.
            isLicensed = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * A plain ArrayList without synchronization that the notify loops walk with for-each, so
     * observers must not be added or removed from inside a callback.
     */
    private final ArrayList<FinCallback<Object>> getInitStatusObservers() {
        Lazy delegate = initStatusObservers$delegate;
        KProperty property = $$delegatedProperties[4];
        return (ArrayList<FinCallback<Object>>) delegate.getValue();
    }

    static {
        // Each reference records a delegated property's name and getter signature, in the same
        // order the getters index them.
        KProperty[] properties = new KProperty[5];
        PropertyReference1Impl appletApiManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "appletApiManager", "getAppletApiManager()Lcom/syvonix/lib/applet/sdk/api/IAppletApiManager;");
        Reflection.property1(appletApiManagerProperty);
        properties[0] = appletApiManagerProperty;
        PropertyReference1Impl extensionWebApiManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "extensionWebApiManager", "getExtensionWebApiManager()Lcom/syvonix/lib/applet/sdk/api/IExtensionWebApiManager;");
        Reflection.property1(extensionWebApiManagerProperty);
        properties[1] = extensionWebApiManagerProperty;
        PropertyReference1Impl extensionApiManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "extensionApiManager", "getExtensionApiManager()Lcom/syvonix/lib/applet/sdk/api/IExtensionApiManager;");
        Reflection.property1(extensionApiManagerProperty);
        properties[2] = extensionApiManagerProperty;
        PropertyReference1Impl nativeViewManagerProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "nativeViewManager", "getNativeViewManager()Lcom/syvonix/lib/applet/sdk/api/INativeViewManager;");
        Reflection.property1(nativeViewManagerProperty);
        properties[3] = nativeViewManagerProperty;
        PropertyReference1Impl initStatusObserversProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(FinAppClient.class), "initStatusObservers", "getInitStatusObservers()Ljava/util/ArrayList;");
        Reflection.property1(initStatusObserversProperty);
        properties[4] = initStatusObserversProperty;
        $$delegatedProperties = properties;
    }

    public final Application getApplication$finapplet_release() {
        return application;
    }

    public final FinAppManager getFinAppManager$finapplet_release() {
        return finAppManager;
    }

    public final boolean getInitSuccess$finapplet_release() {
        return initSuccess;
    }

    public final FinAppConfig getFinAppConfig$finapplet_release() {
        return finAppConfig;
    }

    public final void setInitSuccess$finapplet_release(boolean initSuccess) {
        FinAppClient.initSuccess = initSuccess;
    }

    public final IAppletApiManager getAppletApiManager() {
        Lazy delegate = appletApiManager$delegate;
        KProperty property = $$delegatedProperties[0];
        return (IAppletApiManager) delegate.getValue();
    }

    public final IExtensionWebApiManager getExtensionWebApiManager() {
        Lazy delegate = extensionWebApiManager$delegate;
        KProperty property = $$delegatedProperties[1];
        return (IExtensionWebApiManager) delegate.getValue();
    }

    public final IExtensionApiManager getExtensionApiManager() {
        Lazy delegate = extensionApiManager$delegate;
        KProperty property = $$delegatedProperties[2];
        return (IExtensionApiManager) delegate.getValue();
    }

    /**
     * Stored as given, with no null check.
     */
    public final void setAppletHandler(IAppletHandler appletHandler) {
        FinAppClient.appletHandler = appletHandler;
    }

    public final IAppletHandler getAppletHandler() {
        return appletHandler;
    }

    /**
     * Backed by a NativeViewRegistry created on first access.
     */
    public final INativeViewManager getNativeViewManager() {
        Lazy delegate = nativeViewManager$delegate;
        KProperty property = $$delegatedProperties[3];
        return (INativeViewManager) delegate.getValue();
    }

    public final void setAppletLifecycleCallback$finapplet_release(IAppletLifecycleCallback appletLifecycleCallback) {
        FinAppClient.appletLifecycleCallback = appletLifecycleCallback;
    }

    public final IAppletLifecycleCallback getAppletLifecycleCallback$finapplet_release() {
        return appletLifecycleCallback;
    }

    /**
     * Zero-argument Lambda that serves as the initializer for appletApiManager$delegate. invoke
     * builds a new instance on each call, but the Lazy calls it only once. The three factories
     * below follow the same pattern.
     */
    private static final class AppletApiManagerFactory extends Lambda<AppletApiManagerImpl> implements Function0<AppletApiManagerImpl> {

        public static final AppletApiManagerFactory INSTANCE = new AppletApiManagerFactory();

        public AppletApiManagerFactory() {
            super(0);
        }

        @Override
        public final AppletApiManagerImpl invoke() {
            return new AppletApiManagerImpl();
        }
    }

    private static final class ExtensionWebApiManagerFactory extends Lambda<ExtensionWebApiManagerImpl> implements Function0<ExtensionWebApiManagerImpl> {

        public static final ExtensionWebApiManagerFactory INSTANCE = new ExtensionWebApiManagerFactory();

        public ExtensionWebApiManagerFactory() {
            super(0);
        }

        @Override
        public final ExtensionWebApiManagerImpl invoke() {
            return new ExtensionWebApiManagerImpl();
        }
    }

    private static final class ExtensionApiManagerFactory extends Lambda<ExtensionApiManagerImpl> implements Function0<ExtensionApiManagerImpl> {

        public static final ExtensionApiManagerFactory INSTANCE = new ExtensionApiManagerFactory();

        public ExtensionApiManagerFactory() {
            super(0);
        }

        @Override
        public final ExtensionApiManagerImpl invoke() {
            return new ExtensionApiManagerImpl();
        }
    }

    private static final class NativeViewManagerFactory extends Lambda<NativeViewRegistry> implements Function0<NativeViewRegistry> {

        public static final NativeViewManagerFactory INSTANCE = new NativeViewManagerFactory();

        public NativeViewManagerFactory() {
            super(0);
        }

        @Override
        public final NativeViewRegistry invoke() {
            return new NativeViewRegistry();
        }
    }

    /**
     * Supplies the empty observer list, created on the first add, remove or notification,
     * whichever comes first.
     */
    private static final class InitStatusObserversFactory extends Lambda<ArrayList<FinCallback<Object>>>
            implements Function0<ArrayList<FinCallback<Object>>> {

        public static final InitStatusObserversFactory INSTANCE = new InitStatusObserversFactory();

        public InitStatusObserversFactory() {
            super(0);
        }

        @Override
        public final ArrayList<FinCallback<Object>> invoke() {
            return new ArrayList<FinCallback<Object>>();
        }
    }
}
