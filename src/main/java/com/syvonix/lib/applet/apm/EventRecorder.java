/*
 * Records applet analytics events: applet starts and start failures, page show and hide, access
 * exceptions, sandbox crashes and APM monitor events. Each record method checks its arguments,
 * wraps them in an event with a payload and passes it to reportEvent. reportEvent first lets the
 * lazily created PrivateReporter send the event alone if its request is large; otherwise the event
 * becomes a ReportEvent row in the database and a batch check follows. PrivateReporter.checkReport
 * reads that table through loadEventsAfter, and ReportCleanupAction prunes it through deleteEvents
 * after a batch ends. When DaoSessionHolder has no session, every database step is skipped.
 */
package com.syvonix.lib.applet.apm;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.device.Singletons;
import com.syvonix.lib.applet.db.DaoSessionHolder;
import com.syvonix.lib.applet.db.entity.DaoSession;
import com.syvonix.lib.applet.db.entity.ReportEvent;
import com.syvonix.lib.applet.db.entity.ReportEventDao;
import com.syvonix.lib.applet.modules.grayversion.GrayVersionManager;
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEvent;
import com.syvonix.lib.applet.modules.report.model.AccessExceptionEventPayload;
import com.syvonix.lib.applet.modules.report.model.ApmMonitorEvent;
import com.syvonix.lib.applet.modules.report.model.AppletStartEvent;
import com.syvonix.lib.applet.modules.report.model.AppletStartEventPayload;
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEvent;
import com.syvonix.lib.applet.modules.report.model.AppletStartFailEventPayload;
import com.syvonix.lib.applet.modules.report.model.Event;
import com.syvonix.lib.applet.modules.report.model.EventKt;
import com.syvonix.lib.applet.modules.report.model.PageHideEvent;
import com.syvonix.lib.applet.modules.report.model.PageHideEventPayload;
import com.syvonix.lib.applet.modules.report.model.PageShowEvent;
import com.syvonix.lib.applet.modules.report.model.PageShowEventPayload;
import com.syvonix.lib.applet.modules.report.model.SandboxCrashEvent;
import com.syvonix.lib.applet.modules.report.model.SandboxCrashEventPayload;
import com.google.gson.JsonObject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EventRecorder {

    // Kotlin property metadata for the lazily delegated "eventReporter" property
    public static final KProperty[] delegatedProperties;

    // Lazily creates the PrivateReporter on first use
    public final Lazy eventReporterDelegate =
            LazyKt.lazy(EventReporterInitializer.INSTANCE);

    static {
        // Describes the eventReporter property by its getter signature; the single-entry array is
        // built once when the class loads, and getEventReporter below does not read it but goes
        // straight to the Lazy.
        PropertyReference1Impl property = new PropertyReference1Impl(
                Reflection.getOrCreateKotlinClass(EventRecorder.class),
                "eventReporter",
                "getEventReporter()Lcom/syvonix/lib/applet/modules/report/PrivateReporter;");
        Reflection.property1(property);
        delegatedProperties = new KProperty[]{property};
        new Companion(null);
    }

    /**
     * The payload holds the start duration, the description and the province name from
     * GrayVersionManager, read at the moment of this call. The null checks run before anything is
     * built, so a null id, version or desc throws and records nothing; the timestamp comes from
     * the caller, not from the clock.
     */
    public final void recordAppletStart(
            String appletId,
            String appletVersion,
            int sequence,
            boolean debug,
            long startDuration,
            String desc,
            long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        reportEvent(
                new AppletStartEvent(
                        timestamp,
                        appletId,
                        appletVersion,
                        sequence,
                        debug,
                        new  AppletStartEventPayload(
                                startDuration,
                                desc,
                                GrayVersionManager.INSTANCE.getProvinceName())));
    }

    /**
     * Page id and path form the payload; the caller's timestamp, applet id, version, sequence and
     * debug flag go to the event unchanged, and a null string argument throws before anything is
     * stored.
     */
    public final void recordPageShow(String appletId, String appletVersion,
                                     int sequence, boolean debug,
                                     String pageId, String pagePath,
                                     long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        reportEvent(
                new PageShowEvent(
                        timestamp,
                        appletId,
                        appletVersion,
                        sequence,
                        debug,
                        new PageShowEventPayload(pageId, pagePath)));
    }

    /**
     * Takes the same arguments and checks as recordPageShow; only the event and payload types
     * differ.
     */
    public final void recordPageHide(String appletId, String appletVersion,
                                     int sequence,
                                     boolean debug,
                                     String pageId,
                                     String pagePath,
                                     long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(pageId, "pageId");
        Intrinsics.checkParameterIsNotNull(pagePath, "pagePath");
        reportEvent(
                new PageHideEvent(
                        timestamp,
                        appletId,
                        appletVersion,
                        sequence,
                        debug,
                        new PageHideEventPayload(pageId, pagePath)
                ));
    }

    /**
     * Only the failure description goes into the payload; unlike recordAppletStart there is no
     * duration or province name.
     */
    public final void recordAppletStartFail(String appletId, String appletVersion,
                                            int sequence, boolean debug, String desc,
                                            long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        reportEvent(
                new AppletStartFailEvent(
                        timestamp,
                        appletId,
                        appletVersion,
                        sequence,
                        debug,
                        new AppletStartFailEventPayload(desc)
                ));
    }

    /**
     * The payload carries the URL that failed together with its description; both must be
     * non-null.
     */
    public final void recordAccessException(String appletId, String appletVersion,
                                            int sequence, boolean debug, String url, String desc,
                                            long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(url, "url");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        reportEvent(
                new AccessExceptionEvent(
                        timestamp,
                        appletId,
                        appletVersion,
                        sequence,
                        debug ,
                        new AccessExceptionEventPayload(url, desc)
                ));
    }

    /**
     * Records a sandbox crash with only its description as payload.
     */
    public final void recordSandboxCrash(String appletId, String appletVersion,
                                         int sequence, boolean debug, String desc,
                                         long timestamp) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(desc, "desc");
        reportEvent(
              new SandboxCrashEvent(
                      timestamp,
                      appletId,
                      appletVersion,
                      sequence,
                      debug,
                      new SandboxCrashEventPayload(desc)
              ));
    }

    /**
     * The first call runs EventReporterInitializer, which throws if the client Application is not
     * set yet; after a successful first call, every call returns the same PrivateReporter.
     */
    private PrivateReporter getEventReporter() {
        return (PrivateReporter) ((Lazy) this.eventReporterDelegate).getValue();
    }

    /**
     * Null when DaoSessionHolder has no session; saveReportEvent, loadEventsAfter and deleteEvents
     * each treat null as no database and skip their work.
     */
    private ReportEventDao getReportEventDao() {
        DaoSession daoSession = DaoSessionHolder.INSTANCE.getDaoSession();
        return daoSession != null ? daoSession.getReportEventDao() : null;
    }



    /**
     * insertOrReplaceInTx writes the row in its own transaction and overwrites any row with the
     * same key. checkReport is called even when there is no DAO; it then finds no rows and returns
     * after clearing its flag.
     */
    private void saveReportEvent(ReportEvent reportEvent) {
        FinAppTrace.d(
                "EventRecorder",
                "recordReportEvent : " + reportEvent);
        ReportEventDao dao = getReportEventDao();
        if (dao != null) {
            dao.insertOrReplaceInTx(reportEvent);
        }
        getEventReporter().checkReport();
    }

    /**
     * The size check receives the event after a round trip through ReportEvent, the same form a
     * stored row takes when checkReport later reads it back with toEvent.
     */
    private <Payload> void reportEvent(Event<Payload> event) {
        // 判断事件是否达到上报阈值
        // 如果达到，立即上报，不往 DB 写入
        if (!getEventReporter().checkSingleReport(EventKt.toEvent(EventKt.toReportEvent(event)))) {
            // Reached only when checkSingleReport returned false, meaning the request for this
            // event alone serialized to 10240 bytes or fewer.
            saveReportEvent(EventKt.toReportEvent(event));
        }
    }

    /**
     * With a positive timestamp, only rows strictly newer than it are kept; zero or a negative
     * value returns every stored row, and a missing DAO returns null in both cases. Example:
     * stored rows at 100, 200 and 300 with timestamp 200 give only the row at 300, because a row
     * equal to the cutoff is dropped.
     */
    public final List<ReportEvent> loadEventsAfter(long timestamp) {
        ReportEventDao reportEventDao = getReportEventDao();
        List<ReportEvent> list = reportEventDao != null ? reportEventDao.loadAll() : null;
        if (timestamp > 0) {
            List<ReportEvent> newList = null;
            if (list != null) {
                newList = new ArrayList();
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    ReportEvent it = (ReportEvent) element;
                    Intrinsics.checkExpressionValueIsNotNull(it, "reportEvent");
                    if (it.getTimestamp() <= timestamp) {
                        element = null;
                    }
                    if (element != null) {
                        newList.add((ReportEvent) element);
                    }
                }
            }
            return newList;
        }
        return list;
    }


    /**
     * payload must be JSON text for an object; the shared Gson parses it into a JsonObject before
     * the event exists, so malformed JSON throws here and nothing is recorded. Unlike the other
     * record methods, the event is built with type, name and start time first, and no separate
     * record time is passed.
     */
    public final void recordApmMonitor(String appletId, String appletVersion, int sequence,
                                       boolean debug,
                                       String eventType, String eventName, long startTimestamp,
                                       String payload) {
        Intrinsics.checkParameterIsNotNull(appletId, "appletId");
        Intrinsics.checkParameterIsNotNull(appletVersion, "appletVersion");
        Intrinsics.checkParameterIsNotNull(eventType, "eventType");
        Intrinsics.checkParameterIsNotNull(eventName, "eventName");
        Intrinsics.checkParameterIsNotNull(payload, "payload");
        reportEvent(
                new ApmMonitorEvent(
                        eventType,
                        eventName,
                        startTimestamp,
                        appletId, appletVersion,
                        sequence,
                        debug,
                        Singletons.getGson().fromJson(payload, JsonObject.class)
                ));
    }

    /**
     * Removes exactly the given rows in one transaction, so rows stored while the batch was being
     * sent stay in the table; with no DAO nothing is deleted.
     */
    public final void deleteEvents(List<? extends ReportEvent> events) {
        Intrinsics.checkParameterIsNotNull(events, "events");
        ReportEventDao reportEventDao = getReportEventDao();
        if (reportEventDao != null) {
            reportEventDao.deleteInTx((List<ReportEvent>) events);
        }
    }

    /**
     * Empty holder; the static block builds one instance and keeps no reference to it.
     */
    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
