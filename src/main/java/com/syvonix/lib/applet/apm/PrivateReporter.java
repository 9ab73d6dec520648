/*
 * Decides when stored analytics events are sent and builds the requests that carry them.
 * checkReport loads events newer than the stored last report time and sends them as one batch when
 * there are at least 100, when 12 hours have passed, or when no batch has been reported yet. The
 * volatile reporting flag keeps batches from overlapping; ReportCleanupAction or
 * ReportRequestAction clears it when the batch ends. checkSingleReport serializes a one-event
 * request and sends it at once when it exceeds 10240 bytes, bypassing the database. Both paths
 * wrap events with app info, device info, the send time and the configured APM extension map.
 */
package com.syvonix.lib.applet.apm;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;

import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppConfig;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.device.DeviceIdManager;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.statusbar.DisplayUtils;
import com.syvonix.lib.applet.statusbar.NumberUtils;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.modules.report.model.AppInfo;
import com.syvonix.lib.applet.modules.report.model.DeviceInfo;
import com.syvonix.lib.applet.modules.report.model.Event;
import com.syvonix.lib.applet.modules.report.model.EventKt;
import com.syvonix.lib.applet.modules.report.model.PrivateReportRecord;
import com.syvonix.lib.applet.rest.model.PrivateReportExp;
import com.syvonix.lib.applet.rest.model.PrivateReportReq;
import com.syvonix.lib.applet.utils.PackageUtils;
import com.syvonix.lib.applet.utils.PreferenceProperty;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PrivateReporter {
    // Kotlin property metadata for the "lastReportTime" preference property
    public static final KProperty[] delegatedProperties;

    /**
     * True from when checkReport starts a batch until that batch succeeds, fails a second time or
     * is skipped; while it is true, further checkReport calls return at once. Being volatile makes
     * writes from the main-thread callbacks visible to the next caller.
     */
    public volatile boolean reporting;

    /**
     * Holds the time of the last finished batch under the key lastReportTime, defaulting to 0,
     * which checkReport reads as never reported.
     */
    public final PreferenceProperty lastReportTimeStore;
    public final Context context;

    private final long getLastReportTime() {
        return ((Number) this.lastReportTimeStore.getValue(this, delegatedProperties[0])).longValue();
    }

    /**
     * Example: 40 new events with the last report 5 hours ago only clear the flag; the same 40
     * events 13 hours after the last report, or 120 events at any time, are converted back to
     * Event objects and sent as one batch.
     */
    public final void checkReport() {
        if (this.reporting) {
            FinAppTrace.d("PrivateReporter", "Is reporting……");
            return;
        }
        // Set before any work, so calls made while this batch is loading or in flight return
        // early; every exit below or in the request chain must clear it again.
        this.reporting = true;

        EventRecorder eventRecorder = Singletons.getEventRecorder();
        List<ReportEvent> events = eventRecorder.loadEventsAfter(getLastReportTime());

        FinAppTrace.d("PrivateReporter", "checkReport events : " + events);

        // No DAO or no new rows means nothing to send, so the flag is released at once.
        if (events == null || events.isEmpty()) {
            this.reporting = false;
        } else {
            // Fewer than 100 events are only sent once 12 hours have passed since the last report
            if (events.size() < 100) {
                FinAppTrace.d("PrivateReporter",
                        "checkReport lastReportTime : " + getLastReportTime());
                // The check for a value above 0 lets the very first batch go out whatever its
                // size.
                if (getLastReportTime() > 0 && System.currentTimeMillis() - getLastReportTime() < 43200000) {
                    this.reporting = false;
                    return;
                }
            }
            List<Event<Object>> eventList = new ArrayList(CollectionsKt.collectionSizeOrDefault(events, 10));

            for (Object element : events) {
                ReportEvent it = (ReportEvent) element;
                eventList.add(EventKt.toEvent(it));
            }
            // The stored rows travel alongside their Event copies: the events go into the request,
            // and the rows are kept so they can be deleted once the send ends.
            reportEvents(events, eventList);
        }
    }

    // 判断事件上报的大小，以决定上报，还是存到DB缓存
    // 超过 1024 * 10 就直接上报
    public final boolean checkSingleReport(Event<Object> event) {
        // Builds the full request this one event would be sent in, serializes it with the shared
        // Gson and measures its UTF-8 byte length, counting a null JSON string as 0. Example: a
        // 15000-byte request is sent now and returns true, so the caller skips the database; a
        // 3000-byte one returns false.
        Intrinsics.checkParameterIsNotNull(event, "event");

        AppInfo appInfo = buildAppInfo();
        DeviceInfo deviceInfo = buildDeviceInfo();

        List<Event<Object>> events = CollectionsKt.listOf(event);
        long clientSendTime = System.currentTimeMillis();

        FinAppConfig finAppConfig =
                FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();

        Map<String, Object> params = (finAppConfig != null)
                ? finAppConfig.getApmExtendInfo()
                : null;
        if (params == null) {
            params = MapsKt.emptyMap();
        }

        PrivateReportRecord privateReportRecord = new PrivateReportRecord(appInfo, deviceInfo, events, clientSendTime, params);

        PrivateReportReq privateReportReq = new PrivateReportReq(privateReportRecord, new PrivateReportExp());

        String data = Singletons.getGson().toJson(privateReportReq);

        int reqSize = NumberUtils.orZero(data != null ? Integer.valueOf(data.getBytes(Charsets.UTF_8).length) : null).intValue();

        FinAppTrace.d(
                "PrivateReporter",
                "checkSingleReport reqSize : " + reqSize);
        if (reqSize > 10240) {
            // This send touches neither the reporting flag nor the database, so it can run while a
            // batch is in flight.
            reportSingle(privateReportReq);
            return true;
            
        } else {
            return false;
        }
    }


    private final void setLastReportTime(long value) {
        this.lastReportTimeStore.setValue(this, delegatedProperties[0], value);
    }

    /**
     * Lets ReportCleanupAction reach the private setter once a batch succeeds or is given up.
     */
    public static final void updateLastReportTime(PrivateReporter reporter, long value) {
        reporter.setLastReportTime(value);
    }

    public static final void updateReporting(PrivateReporter reporter, boolean value) {
        reporter.reporting = value;
    }

    @SuppressLint("CheckResult")
    private final void reportRecords(List<? extends ReportEvent> events, PrivateReportRecord record) {
        FinAppTrace.d("PrivateReporter", "report : " + record);
        reportRequest(events, new PrivateReportReq(record, new PrivateReportExp()));
    }


    @SuppressLint("CheckResult")
    private final void reportSingle(PrivateReportReq privateReportReq) {
        // A fresh counter per single send, shared with its error handler, allows one retry.
        Ref.IntRef retryCount = new Ref.IntRef();
        retryCount.element = 0;
        new SingleReportAction(privateReportReq, retryCount).doInvoke();
    }


    @SuppressLint("CheckResult")
    private final void reportRequest(List<? extends ReportEvent> events, PrivateReportReq req) {
        // The action and its error handler share the counter and the cleanup, so a retried request
        // still ends by cleaning up the same rows.
        Ref.IntRef retryCount = new Ref.IntRef();
        retryCount.element = 0;
        ReportCleanupAction cleanup = new ReportCleanupAction(this, events);
        new ReportRequestAction(req, cleanup, retryCount).doInvoke();
    }


    /**
     * The config is read at send time; a missing config or extension map is sent as an empty map.
     */
    private final void reportEvents(List<? extends ReportEvent> events, List<? extends Event<Object>> eventList) {
        AppInfo appInfo = buildAppInfo();
        DeviceInfo deviceInfo = buildDeviceInfo();
        long clientSendTime = System.currentTimeMillis();
        FinAppConfig finAppConfig =
                FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();
        Map<String, Object> params = (finAppConfig != null)
                ? finAppConfig.getApmExtendInfo()
                : null;
        if (params == null) {
            params = MapsKt.emptyMap();
        }
        reportRecords(events, new PrivateReportRecord(appInfo, deviceInfo, eventList, clientSendTime, params));
    }

    /**
     * A missing package name, app name, version name or SDK key is sent as an empty string, not
     * null.
     */
    private final AppInfo buildAppInfo() {
        Context context = this.context;
        String packageName = PackageUtils.getPackageName(context);
        if (packageName == null) {
            packageName = "";
        }


        String appName = PackageUtils.getAppName(this.context);
        if (appName == null) {
            appName = "";
        }


        String versionName = PackageUtils.getVersionName(this.context);
        if (versionName == null) {
            versionName = "";
        }

        FinAppConfig finAppConfig =
                FinAppClient.INSTANCE.getFinAppConfig$finapplet_release();

        String sdkKey = (finAppConfig != null ? finAppConfig.getSdkKey() : null);
        if (sdkKey == null) {
            sdkKey = "";
        }
        String factoryVersion = "2.12.39";

        return new AppInfo(packageName, appName, versionName, sdkKey, factoryVersion);
    }

    @SuppressLint({"HardwareIds"})
    private final DeviceInfo buildDeviceInfo() {
        String brand = Build.BRAND;
        String model = Build.MODEL;
        String deviceId = new DeviceIdManager(this.context).getDeviceId();
        // Height first, then width, joined by an asterisk, such as 2400*1080.
        String deviceSize = DisplayUtils.getScreenHeight(this.context) + "*" + DisplayUtils.getScreenWidth(this.context);
        String RELEASE = Build.VERSION.RELEASE;
        Intrinsics.checkExpressionValueIsNotNull(RELEASE, "Build.VERSION.RELEASE");
        Intrinsics.checkExpressionValueIsNotNull(brand, "brand");
        Intrinsics.checkExpressionValueIsNotNull(model, "model");

        return new DeviceInfo(deviceId, "Android", RELEASE, brand, model, deviceSize);
    }

    public PrivateReporter(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        this.context = context;

        this.lastReportTimeStore = new PreferenceProperty<>(this.context, "lastReportTime", Long.valueOf(0L), null);
    }

    static {
        MutablePropertyReference1Impl property = new MutablePropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(PrivateReporter.class), "lastReportTime", "getLastReportTime()J");
        Reflection.mutableProperty1(property);
        delegatedProperties = new KProperty[]{property};
        new Companion(null);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
