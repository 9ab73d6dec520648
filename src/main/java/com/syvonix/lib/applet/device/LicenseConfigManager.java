package com.syvonix.lib.applet.device;

import android.annotation.SuppressLint;
import android.app.Application;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.network.ApiClientHolder;
import com.syvonix.lib.applet.network.RequestUtilsKt;
import com.syvonix.lib.applet.network.api.AppletApi;
import com.syvonix.lib.applet.network.api.AppletApiHolder;
import com.syvonix.lib.applet.rest.model.LicenseConfig;
import com.syvonix.lib.applet.rest.model.LicenseConfigCipherText;
import com.syvonix.lib.applet.rest.model.LicenseConfigInfo;
import com.syvonix.lib.applet.utils.PreferenceProperty;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;
import kotlin.reflect.KProperty;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

import java.util.Iterator;

/**
 * Holds the decoded license. It is persisted as cipher text in preferences under "licenseConfig"
 * and decoded again when the class loads.
 */
public final class LicenseConfigManager {

    public static final KProperty[] properties;

    public static final LicenseConfigManager INSTANCE;

    public static LicenseConfig currentConfig;

    public static final PreferenceProperty licenseConfigStore;

    private LicenseConfigManager() {
    }

    /**
     * Returns null for blank text, for text neither decoder accepts, and for
     * JSON that Gson cannot parse.
     */
    private final LicenseConfig decodeLicense(String str) {
        if (StringsKt.isBlank(str)) {
            return null;
        }
        IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        String decodeKeyBySMx = finoLicenseService.decodeKeyBySMx(str, str.length());
        boolean z = true;
        // Falls back to decodeKey when the SMx decoder yields nothing.
        if (decodeKeyBySMx == null || StringsKt.isBlank(decodeKeyBySMx)) {
            decodeKeyBySMx = finoLicenseService.decodeKey(str, str.length());
        }
        if (decodeKeyBySMx == null || StringsKt.isBlank(decodeKeyBySMx)) {
            z = false;
        }
        if (z) {
            try {
                return (LicenseConfig) Singletons.getGson().fromJson(decodeKeyBySMx, LicenseConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public static final void updateLicense(LicenseConfigManager manager, LicenseConfigCipherText text) {
        manager.applyCipherText(text);
    }

    /**
     * Stores and swaps only after a successful decode. An undecodable response keeps both the
     * previous license and the stored text.
     */
    private final void applyCipherText(LicenseConfigCipherText licenseConfigCipherText) {
        String configCipherText = licenseConfigCipherText.getConfigCipherText();
        LicenseConfig decodeLicense = decodeLicense(configCipherText);
        if (decodeLicense != null) {
            saveCipherText(configCipherText);
            currentConfig = decodeLicense;
        }
    }

    private final String getCipherText() {
        return (String) licenseConfigStore.getValue(this, properties[0]);
    }

    private final void saveCipherText(String str) {
        licenseConfigStore.setValue(this, properties[0], str);
    }

    public final LicenseConfig getLicenseConfig() {
        return this.currentConfig;
    }

    /**
     * With no domain rule, or the rule ".*", every URL is allowed.
     */
    public final boolean isDomainAllowed() {
        LicenseConfigInfo config;
        Object found = null;
        String domain = (this.currentConfig == null || (config = this.currentConfig.getConfig()) == null) ? null : config.getDomain();
        if (domain == null || StringsKt.isBlank(domain)) {
            return true;
        }
        if (Intrinsics.areEqual((Object) ".*", (Object) domain)) {
            return true;
        }
        // Entries may be split by ASCII or full-width commas, so "a.*,b.*" gives two patterns.
        Iterator iterator = StringsKt.split(domain, new String[]{",", "，"}, false, 0).iterator();
        while (true) {
            Object matches = null;
            if (!iterator.hasNext()) {
                break;
            }
            Object candidate = iterator.next();
            String pattern = (String) candidate;
            // A ".*" entry accepts without looking at the URL. Other entries are checked against
            // the configured API URL, and a missing config or URL counts as no match.
            if (!Intrinsics.areEqual((Object) ".*", (Object) pattern)) {
                FinAppConfig finAppConfig = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
                String apiUrl = finAppConfig != null ? finAppConfig.getApiUrl() : null;
                if (apiUrl != null) {
                    matches = new Regex(pattern).matches(apiUrl);
                }
                if (!Intrinsics.areEqual(matches, (Object) true)) {
                    continue;
                }
            }
            found = candidate;
            break;
        }
        if (found != null) {
            return true;
        }
        return false;
    }

    @SuppressLint({"CheckResult"})
    public final void fetchLicenseConfig() {
        Single request = AppletApi.DefaultImpls.getLicenseConfig(AppletApiKt.getAppletApi(), 0, 0L, null, null, 15, null);
        StringBuilder sb = new StringBuilder();
        sb.append(ApiClientHolder.INSTANCE.getBaseUrl());
        sb.append("runtime/control/config-info");
        String url = sb.toString();
        // With tracking disabled, the request is dropped unless the URL is a config-info path.
        if (!RequestUtilsKt.isTrackingEnabled()) {
            if (!RequestUtilsKt.isConfigInfoPath(url)) {
                request = null;
            }
        }
        if (request != null) {
            Single subscribed = request.subscribeOn(Schedulers.io());
            if (subscribed != null) {
                Single observed = subscribed.observeOn(AndroidSchedulers.mainThread());
                if (observed != null) {
                    // Success updates the license; failures are reported against the same URL.
                    observed.subscribe(new LicenseConfigAcceptor(), new LicenseFetchErrorHandler(url));
                }
            }
        }
    }

    static {
        KProperty[] delegatedProperties = new KProperty[1];
        KClass owner = Reflection.getOrCreateKotlinClass(LicenseConfigManager.class);
        MutablePropertyReference1Impl licenseConfigPref = new MutablePropertyReference1Impl(owner, "licenseConfigPref", "getLicenseConfigPref()Ljava/lang/String;");
        Reflection.mutableProperty1(licenseConfigPref);
        delegatedProperties[0] = licenseConfigPref;
        properties = delegatedProperties;
        INSTANCE = new LicenseConfigManager();
        // The application must be set on FinAppClient before this class is first used, or class
        // initialization throws.
        Application application = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (application == null) {
            Intrinsics.throwNpe();
            throw null;
        }
        licenseConfigStore = new PreferenceProperty<>(application, "licenseConfig", "", null);
        // Restores the last saved license at load time; it stays null if nothing decodes.
        currentConfig = INSTANCE.decodeLicense(INSTANCE.getCipherText());
    }
}
