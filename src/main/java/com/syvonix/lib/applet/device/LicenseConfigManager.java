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
import com.syvonix.lib.applet.network.api.AppletApiKt;
import com.syvonix.lib.applet.rest.model.LicenseConfig;
import com.syvonix.lib.applet.rest.model.LicenseConfigCipherText;
import com.syvonix.lib.applet.rest.model.LicenseConfigInfo;
import com.syvonix.lib.applet.utils.PreferenceProperty;

import e.a.u;

import f.k.c.n;
import f.k.c.y;
import f.n.i;
import f.p.m;

import java.util.Iterator;

/**
 * Holds the decoded license. It is persisted as cipher text in preferences under "licenseConfig"
 * and decoded again when the class loads.
 */
public final class LicenseConfigManager {

    public static final i[] properties;

    public static final LicenseConfigManager INSTANCE;

    public static LicenseConfig currentConfig;

    public static final PreferenceProperty licenseConfigStore;

    private LicenseConfigManager() {
    }

    /**
     * Returns null for text rejected by the m.b check, for text neither decoder accepts, and for
     * JSON that Gson cannot parse.
     */
    private final LicenseConfig decodeLicense(String str) {
        if (m.b(str)) {
            return null;
        }
        IFinoLicenseService finoLicenseService = FinoChatSDKCoreClient.getInstance().finoLicenseService();
        String decodeKeyBySMx = finoLicenseService.decodeKeyBySMx(str, str.length());
        boolean z = true;
        // Falls back to decodeKey when the SMx decoder yields nothing.
        if (decodeKeyBySMx == null || m.b(decodeKeyBySMx)) {
            decodeKeyBySMx = finoLicenseService.decodeKey(str, str.length());
        }
        if (decodeKeyBySMx == null || m.b(decodeKeyBySMx)) {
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
        if (domain == null || m.b(domain)) {
            return true;
        }
        if (f.k.c.i.a((Object) ".*", (Object) domain)) {
            return true;
        }
        // Entries may be split by ASCII or full-width commas, so "a.*,b.*" gives two patterns.
        Iterator iterator = m.a(domain, new String[]{",", "，"}, false, 0, 6).iterator();
        while (true) {
            Object matches = null;
            if (!iterator.hasNext()) {
                break;
            }
            Object candidate = iterator.next();
            String pattern = (String) candidate;
            // A ".*" entry accepts without looking at the URL. Other entries are checked against
            // the configured API URL, and a missing config or URL counts as no match.
            if (!f.k.c.i.a((Object) ".*", (Object) pattern)) {
                FinAppConfig finAppConfig = FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
                String apiUrl = finAppConfig != null ? finAppConfig.getApiUrl() : null;
                if (apiUrl != null) {
                    matches = new f.p.i(pattern).a(apiUrl);
                }
                if (!f.k.c.i.a(matches, (Object) true)) {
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
        u request = AppletApi.DefaultImpls.getLicenseConfig(AppletApiKt.getAppletApi(), 0, 0L, null, null, 15, null);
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
            u subscribed = request.b(e.a.g0.b_2.b());
            if (subscribed != null) {
                u observed = subscribed.a(e.a.z.a.a_2.a());
                if (observed != null) {
                    // Success updates the license; failures are reported against the same URL.
                    observed.a(new LicenseConfigAcceptor(), new LicenseFetchErrorHandler(url));
                }
            }
        }
    }

    static {
        i[] delegatedProperties = new i[1];
        f.n.c_2 owner = y.a(LicenseConfigManager.class);
        n licenseConfigPref = new n(owner, "licenseConfigPref", "getLicenseConfigPref()Ljava/lang/String;");
        y.a.a(licenseConfigPref);
        delegatedProperties[0] = licenseConfigPref;
        properties = delegatedProperties;
        INSTANCE = new LicenseConfigManager();
        // The application must be set on FinAppClient before this class is first used, or class
        // initialization throws.
        Application application = FinAppClient.INSTANCE.getApplication$finapplet_release();
        if (application == null) {
            f.k.c.i.a();
            throw null;
        }
        licenseConfigStore = new PreferenceProperty<>(application, "licenseConfig", "", null, 8, null);
        // Restores the last saved license at load time; it stays null if nothing decodes.
        currentConfig = INSTANCE.decodeLicense(INSTANCE.getCipherText());
    }
}
