/*
 * Gathers app, device and environment info into a record and posts it to a reporting endpoint only
 * when its JSON differs from the last one that was sent successfully. reportIfChanged is the entry
 * point: it checks the license config and tracking, calls buildRecord, and compares the result
 * with the JSON kept in preferences. report signs and sends the request asynchronously, and a
 * per-call ReportCallback saves the record's JSON only after an HTTP 200. Two pieces of state are
 * shared across calls: currentCall, the latest request, and the lastCommonReportData preference.
 */
package com.syvonix.lib.applet.apm;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;

import com.syvonix.finochat.sdkcore.client.FinoChatSDKCoreClient;
import com.syvonix.finochat.sdkcore.client.IFinoLicenseService;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.device.DeviceIdManager;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.device.LicenseConfigManager;
import com.syvonix.lib.applet.framework.FrameworkManager;
import com.syvonix.lib.applet.statusbar.RequestHelper;
import com.syvonix.lib.applet.modules.report.model.CommonAppInfo;
import com.syvonix.lib.applet.modules.report.model.CommonDeviceInfo;
import com.syvonix.lib.applet.modules.report.model.CommonReportRecord;
import com.syvonix.lib.applet.modules.report.model.EnvInfo;
import com.syvonix.lib.applet.modules.report.model.ExtendInfo;
import com.syvonix.lib.applet.network.RequestUtilsKt;
import com.syvonix.lib.applet.rest.model.BaseReq;
import com.syvonix.lib.applet.rest.model.CommonReportExp;
import com.syvonix.lib.applet.rest.model.CommonReportReq;
import com.syvonix.lib.applet.rest.model.FrameworkInfo;
import com.syvonix.lib.applet.rest.model.LicenseConfig;
import com.syvonix.lib.applet.rest.model.LicenseConfigInfo;
import com.syvonix.lib.applet.utils.PackageUtils;
import com.syvonix.lib.applet.utils.PreferenceProperty;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class CommonReporter {

    /**
     * Supplies the JSON media type to LazyKt.lazy, so the string is parsed once, on the first
     * getMediaType call.
     */
    public static final class JsonMediaTypeFactory extends Lambda<MediaType> implements Function0<MediaType> {

        public static final JsonMediaTypeFactory INSTANCE = new JsonMediaTypeFactory();

        public JsonMediaTypeFactory() {
            super(0);
        }

        @Override
        public final MediaType invoke() {
            return MediaType.parse("application/json; charset=utf-8");
        }
    }

    /**
     * Property descriptors passed to the preference accessors; index 0 must be the
     * lastCommonReportData reference built in the static block below.
     */
    public static final KProperty[] delegatedProperties;

    public final Context context;
    /**
     * Defaults to an empty string, so before any successful report every serialized record
     * compares as changed.
     */
    public final PreferenceProperty<String> lastReportDataPref;
    public final Lazy<MediaType> mediaTypeLazy = LazyKt.lazy(JsonMediaTypeFactory.INSTANCE);

    /**
     * The most recent request; report cancels it before starting another, so at most one report
     * from this instance is in flight.
     */
    public Call currentCall;
    public final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(10L, TimeUnit.SECONDS)
            .readTimeout(10L, TimeUnit.SECONDS)
            .build();

    /**
     * Template whose own reportRecord stays null; attach creates the per-call instances that are
     * actually enqueued.
     */
    public final ReportCallback reportCallback;

    static{
        new Companion();
    }

    public CommonReporter(Context context) {
        this.context = context;
        this.lastReportDataPref = new PreferenceProperty<>(context, "lastCommonReportData", "", null);
        this.reportCallback = new ReportCallback();
    }

    public final class ReportCallback implements Callback {

        public CommonReportRecord reportRecord;

        /**
         * Returns a separate instance holding this record, so a call that later succeeds
         * stores only the record it sent.
         */
        public final Callback attach(Request request, CommonReportRecord commonReportRecord) {
            ReportCallback callback = new ReportCallback();
            callback.reportRecord = commonReportRecord;
            return callback;
        }

        @Override
        public void onFailure(Call call, IOException iOException) {
            StringBuilder message = new StringBuilder("okHttpCallback : ");
            message.append(iOException.getLocalizedMessage());
            FinAppTrace.e("CommonReporter", message.toString());
        }

        @Override
        public void onResponse(Call call, Response httpResponse) {
            try {
                // Any code other than 200 leaves the stored JSON untouched, so the next
                // reportIfChanged sends the same info again.
                if (httpResponse.code() != 200) {
                    Log.e("CommonReporter", httpResponse.toString());
                } else {
                    FinAppTrace.d("CommonReporter", "report succeed");
                    // Remember what was reported so unchanged info is not sent again.
                    setLastReportData(Singletons.getGson().toJson(this.reportRecord));
                }
            } finally {
                // Closing in finally releases the response whichever branch ran.
                httpResponse.close();
            }
        }
    }

    /**
     * Returns as soon as the call is enqueued; the outcome is seen only through the attached
     * callback, and a cancelled earlier call ends in onFailure, which only logs.
     */
    public final void report(CommonReportRecord commonReportRecord) {
        FinAppTrace.d("CommonReporter", "report commonInfo : " + commonReportRecord);

        Call call = this.currentCall;
        if (call != null) {
            call.cancel();
        }

        Map<String, String> sdkKeys = getSdkKeys();
        String key = sdkKeys.get("key");
        String secret = sdkKeys.get("secret");
        // A missing secret still yields a "secret=" part in the signed strings.
        if (secret == null) {
            secret = "";
        }

        Request.Builder requestBuilder = RequestHelper.addCommonHeaders(new Request.Builder(), getAppConfig());

        // The endpoint is the record's domain, then the config's API prefix, then the fixed report
        // path.
        String domain = commonReportRecord.getEnv_info().getDomain();
        StringBuilder sb = new StringBuilder();
        sb.append(domain);
        FinAppConfig appConfig = getAppConfig();
        sb.append((Object) (appConfig == null ? null : appConfig.getApiPrefix()));
        sb.append("runtime/data-report/apm/common");
        requestBuilder = requestBuilder.url(sb.toString());

        MediaType mediaType = getMediaType();
        BaseReq commonReportReq = new CommonReportReq(commonReportRecord, new CommonReportExp());
        // The signature covers only the timestamp, uuid and secret strings, not the record body.
        commonReportReq.setSign(RequestUtilsKt.signParams("timestamp=" + commonReportReq.getTimestamp(), "uuid=" + commonReportReq.getUuid(), "secret=" + secret));

        RequestBody requestBody = RequestBody.create(mediaType, Singletons.getGson().toJson(commonReportReq));
        Request httpRequest = requestBuilder.post(requestBody).build();

        this.currentCall = this.httpClient.newCall(httpRequest);
        Call newCall = this.currentCall;
        if (newCall != null) {
            // A fresh callback per call ties the stored JSON to the record this request carried,
            // even if a later report replaces currentCall.
            Callback callback = this.reportCallback.attach(httpRequest, commonReportRecord);
            newCall.enqueue(callback);
        }
    }

    /**
     * Builds the record that is both sent and compared, so any change in these values triggers a
     * new report.
     */
    private final CommonReportRecord buildRecord(String url) {
        // Only the scheme and host of the url are kept as the domain.
        StringBuilder sb;
        // Matching is case-sensitive; for a url with either prefix, everything from the first
        // slash after the host is dropped, a url with no such slash is kept whole, and any other
        // url is used unchanged.
        if (StringsKt.startsWith(url, "http://", false)) {
            sb = new StringBuilder();
            sb.append("http://");
            String rest = StringsKt.removePrefix(url, "http://");
            sb.append(StringsKt.substringBefore(rest, "/", rest));

            url = sb.toString();
        }
        else if (StringsKt.startsWith(url, "https://", false)) {
            sb = new StringBuilder();
            sb.append("https://");
            String rest = StringsKt.removePrefix(url, "https://");
            sb.append(StringsKt.substringBefore(rest, "/", rest));

            url = sb.toString();
        }

        FrameworkManager frameworkManager = new FrameworkManager();
        Context context = this.context;
        String readFrameworkInfo = frameworkManager.readFrameworkInfo(context);
        // Missing, empty or unparseable framework info leaves frameworkInfo null, which becomes an
        // empty framework version below.
        if (readFrameworkInfo == null) {
            readFrameworkInfo = "";
        }

        FrameworkInfo frameworkInfo;

        String frameworkJson = readFrameworkInfo;
        try {
            frameworkInfo = (FrameworkInfo) Singletons.getGson().fromJson(frameworkJson, FrameworkInfo.class);
        }
        catch (Exception e) {
            frameworkInfo = null;
        }

        Context packageContext = this.context;
        String packageName = PackageUtils.getPackageName(packageContext);
        String appId = packageName != null ? packageName : "";

        String version;
        if (frameworkInfo != null) {
            version = frameworkInfo.getVersion();
        }
        else {
            version = null;
        }

        String frameworkVersion = version != null ? version : "";

        CommonAppInfo appInfo = new CommonAppInfo(appId, frameworkVersion, "2.12.39");

        String deviceId = new DeviceIdManager(this.context).getDeviceId();

        String model = Build.MODEL;

        String osVersion = Build.VERSION.RELEASE;
        // Model and OS release come from the running device; the platform name is fixed.
        CommonDeviceInfo deviceInfo = new CommonDeviceInfo(deviceId, model, "Android", osVersion);

        EnvInfo envInfo = new EnvInfo(url);

        return new CommonReportRecord(appInfo, deviceInfo, envInfo, new ExtendInfo());
    }

    private final FinAppConfig getAppConfig() {
        return FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
    }

    private final MediaType getMediaType() {
        return this.mediaTypeLazy.getValue();
    }

    /**
     * Picks which SDK key pair signs the request, based on the app config's encryption type.
     */
    private final Map<String, String> getSdkKeys() {
        IFinoLicenseService client = FinoChatSDKCoreClient.getInstance().finoLicenseService();

        FinAppConfig appConfig = getAppConfig();
        String encryptionType = appConfig == null ? null : appConfig.getEncryptionType();

        // The hash test is only a quick precheck; equals decides, so only the exact value "SM"
        // selects the SMx keys, and null, a missing config or any other value selects the default
        // keys.
        if (encryptionType != null && encryptionType.hashCode() == 2650 && encryptionType.equals("SM")) {
            return client.getSDKKeyBySMx();

        }
        return client.getSDKKey();

    }

    /**
     * Guards run in order: the license flag, then the URL, then tracking; the record is built only
     * if all pass.
     */
    public final void reportIfChanged() {
        String url;
        LicenseConfig config = LicenseConfigManager.INSTANCE.getLicenseConfig();

        LicenseConfigInfo info;
        if (config != null) {
            info = config.getConfig();
        }
        else {
            info = null;
        }

        // Only an explicit false disables reporting; a null flag continues to the URL check.
        if (Boolean.FALSE.equals(info == null ? null : info.getOpenCommonAPM())) {
            return;
        }

        if (info != null) {
            url = info.getCommonAPMUrl();
        }
        else {
            url = null;
        }

        // A missing config gives a null url, which is not a network URL, so nothing is reported.
        if (!URLUtil.isNetworkUrl(url)) {
            return;
        }
        else if (!RequestUtilsKt.isTrackingEnabled()) {

            return;
        }

        if (url == null) {
            url = "";
        }

        CommonReportRecord buildRecord = buildRecord(url);
        // Gson output for equal records is the same string, so comparing JSON text detects any
        // change in any field.
        if (Singletons.getGson().toJson(buildRecord).equals(getLastReportData())) {
            FinAppTrace.d("CommonReporter", "common info does not change");
            return;
        }
        else {
            report(buildRecord);
            return;
        }
    }

    private final void setLastReportData(String data) {
        // Writes through descriptor 0, the same one getLastReportData reads, so both use the same
        // preference entry.
        this.lastReportDataPref.setValue(this, delegatedProperties[0], data);
    }

    private final String getLastReportData() {
        return (String) this.lastReportDataPref.getValue(this, delegatedProperties[0]);
    }

    public static final class Companion {
        public Companion() {
        }
    }

    static {
        // Index 0 must stay the lastCommonReportData reference because both preference accessors
        // read delegatedProperties[0].
        MutablePropertyReference1Impl lastDataProperty = new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(CommonReporter.class), "lastCommonReportData", "getLastCommonReportData()Ljava/lang/String;");
        Reflection.mutableProperty1(lastDataProperty);
        PropertyReference1Impl mediaTypeProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(CommonReporter.class), "mediaTypeJson", "getMediaTypeJson()Lokhttp3/MediaType;");
        Reflection.property1(mediaTypeProperty);
        delegatedProperties = new KProperty[]{lastDataProperty, mediaTypeProperty};
    }
}
