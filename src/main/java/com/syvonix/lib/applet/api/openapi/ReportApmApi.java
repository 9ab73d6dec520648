/*
 * Serves the applet "reportApmMonitor" call. It checks eventType and eventName, normalizes the
 * timestamp and passes these with the optional payload to FinAppAidlServer.trackAction, together
 * with the current app's id, version, sequence and gray flag. The request goes through the hosting
 * FinAppHomeActivity's invokeServerApi as an ApmReportAction, which answers the ICallback itself.
 * When the context is not that activity the call fails, and other events get no answer.
 */
package com.syvonix.lib.applet.api.openapi;

import android.app.Activity;
import android.content.Context;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.ipc.FinAppAidlServer;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.statusbar.JsonUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.json.JSONObject;

public final class ReportApmApi extends BaseApi {

    public ReportApmApi(Activity activity) {
        super(activity);
        if (activity == null) {
            Intrinsics.checkParameterIsNotNull(activity, "activity");
        }
    }

    /**
     * The checks run in order (an empty param, then eventType, then eventName), and the first one
     * that fails ends the call with onFail.
     */
    private void reportApmMonitor(JSONObject param, final ICallback callback) {
        if (JsonUtils.isEmpty(param)) {
            callback.onFail();
        } else {
            final String eventType = param.optString("eventType");

            boolean eventTypeBlank;
            // optString turns a missing key into "", which isBlank treats as blank just like "  ",
            // so both fail.
            if (eventType != null && !StringsKt.isBlank(eventType)) {
                eventTypeBlank = false;
            } else {
                eventTypeBlank = true;
            }

            if (eventTypeBlank) {
                callback.onFail();
            } else {
                final String eventName = param.optString("eventName");

                boolean eventNameBlank;
                if (eventName != null && !StringsKt.isBlank(eventName)) {
                    eventNameBlank = false;
                } else {
                    eventNameBlank = true;
                }

                if (eventNameBlank) {
                    callback.onFail();
                } else {
                    // The timestamp is wrapped in a Ref so the local class can read the value
                    // settled below.
                    final Ref.LongRef timestamp = new Ref.LongRef();
                    timestamp.element = param.optLong("timestamp");
                    // optLong gives 0 for a missing or non-numeric value; anything below 1, such
                    // as 0 or -5, is replaced by the current time in milliseconds, while 42 is
                    // kept as 42.
                    if (timestamp.element < 1L) {
                        timestamp.element = System.currentTimeMillis();
                    }

                    // payload may be null, and it is then sent to the server as a null string.
                    final JSONObject payload = param.optJSONObject("payload");
                    Context context = getContext();
                    final class ApmReportAction extends Lambda implements Function1 {
                        /**
                         * The hosting activity, which supplies the app info and current app id
                         * when the action runs.
                         */
                        final FinAppHomeActivity activity;

                        ApmReportAction(FinAppHomeActivity activity) {
                            super(1);
                            this.activity = activity;
                        }

                        public final void report(FinAppAidlServer server) {
                            if (server == null) {
                                Intrinsics.checkParameterIsNotNull(server, "$receiver");
                            }

                            try {
                                // App details are read when the action runs, not when the applet
                                // made the call.
                                FinAppInfo finAppInfo = activity.getAppInfo();
                                String appId = activity.getCurrentAppId();
                                String appVersion = finAppInfo.getAppVersion();
                                int sequence = finAppInfo.getSequence();
                                boolean grayVersion = finAppInfo.isGrayVersion();
                                JSONObject payloadObject = payload;
                                String payloadJson;
                                if (payloadObject != null) {
                                    payloadJson = payloadObject.toString();
                                } else {
                                    payloadJson = null;
                                }

                                // Arguments go in order: app id, version, sequence, gray flag,
                                // event type, event name, timestamp, then payload JSON or null.
                                server.trackAction(appId, appVersion, sequence, grayVersion, eventType, eventName, timestamp.element, payloadJson);
                                callback.onSuccess(null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFail();
                            }
                        }

                        @Override
                        public Object invoke(Object receiver) {
                            report((FinAppAidlServer) receiver);
                            return Unit.INSTANCE;
                        }
                    }

                    Object contextObject = context;
                    // A context of another type, or a null one, becomes null, which avoids a
                    // ClassCastException and leads to onFail below.
                    if (!(context instanceof  FinAppHomeActivity)) {
                        contextObject = null;
                    }

                    FinAppHomeActivity activity = (FinAppHomeActivity)contextObject;

                    if (activity == null) {
                        callback.onFail();
                    } else {
                        ApmReportAction apmReportAction = new ApmReportAction(activity);
                        // The activity runs the action under the name "recordApmMonitorEvent", and
                        // the action then answers the callback.
                        activity.invokeServerApi("recordApmMonitorEvent", apmReportAction);
                    }
                }
            }
        }
    }

    @Override
    public String[] apis() {
        return new String[]{
                "reportApmMonitor"};
    }

    static {
        new Companion(null);
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    @Override
    public void invoke(String event, JSONObject param, ICallback callback) {
        if (event == null) {
            Intrinsics.checkParameterIsNotNull(event, "event");
        }
        if (param == null) {
            Intrinsics.checkParameterIsNotNull(param, "param");
        }
        if (callback == null) {
            Intrinsics.checkParameterIsNotNull(callback, "callback");
        }

            // The hash picks a candidate and equals confirms it; any other event returns without
            // calling the callback.
            if (event.hashCode() == -746971728 && event.equals("reportApmMonitor")) {
                reportApmMonitor(param, callback);
            }
    }
}
