/*
 * Wraps Android logging so that every message goes out only while the client is in debug mode, and
 * turns exceptions into full stack text first. It also finds the current process name by scanning
 * the running processes for its own pid. The trace methods keep, per session id, an ordered list
 * of event names and millisecond timestamps in one static map. A start event resets that list.
 * Each later event is appended and logged with the time since the previous entry, and the display
 * event also logs the total since the first entry.
 */
package com.syvonix.lib.applet.client;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;
import android.util.Pair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Log class/trace class of FinAppClient
 */
public class FinAppTrace {

    public static final String TAG = "FinAppTrace";

    public static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault());
    /**
     * Entries are never removed by this class; a start event only clears and reuses the list of
     * its session.
     */
    public static Map<String, List<Pair<String, Long>>> eventTimestamp = new HashMap<>();
    public static final String TRACE = "APPLET_TRACE";

    public static final String EVENT_GET_INFO = "get_info";
    public static final String EVENT_GET_INFO_DONE = "get_info_done";
    public static final String EVENT_DOWNLOAD = "download";
    public static final String EVENT_DOWNLOAD_DONE = "download_done";
    public static final String EVENT_UNZIP = "unzip";
    public static final String EVENT_UNZIP_DONE = "unzip_done";
    public static final String EVENT_LAUNCH = "launch";
    public static final String EVENT_START = "start";
    public static final String EVENT_SERVICE_READY = "service_ready";
    public static final String EVENT_DISPLAY = "display";

    public static void w(String msg) {
        w(TAG, msg);
    }

    public static void w(String tag, String msg) {
        if (isLogEnable()) {
            Log.w(tag, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (isLogEnable()) {
            Log.e(tag, msg);
        }
    }

    /**
     * 打印到logcat
     *
     * @param ex 异常
     */
    public static void e(Exception ex) {
        e(TAG, ex);
    }

    /**
     * 打印到logcat
     *
     * @param tag 标签
     * @param ex  异常
     */
    public static void e(String tag, Exception ex) {
        e(tag, getAllStackInformation(ex));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (isLogEnable()) {
            Log.d(tag, msg);
        }
    }

    /**
     * Get all the stack information of a throwable including its causes (if any)
     *
     * @param tr The throwable to be parsed.
     * @return A complete stack information of the throwable
     */
    public static String getAllStackInformation(Throwable tr) {
        // Returned unchanged if building the text throws.
        String exception = "unknown: get stack information error";
        try {
            StringWriter info = new StringWriter();
            PrintWriter printWriter = new PrintWriter(info);
            tr.printStackTrace(printWriter);
            Throwable cause = tr.getCause();
            // Appends the own trace of each cause, walking the chain until getCause returns null.
            while (cause != null) {
                cause.printStackTrace(printWriter);
                cause = cause.getCause();
            }
            printWriter.close();
            exception = info.toString();
        } catch (Throwable e) {
            // Goes through the debug-mode gate like every other message.
            e("class FinAppTrace.java - method getAllStackInformation(Throwable) catch error " + e);
        }
        return exception;
    }

    public static boolean isLogEnable() {
        return FinAppClient.INSTANCE.isDebugMode();
    }

    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // If no entry has this pid, the name stays empty; with several matches the last one wins.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static boolean isMainProcess(Context context) {
        String processName = getProcessName(context);
        // An empty name from a failed lookup gives false, because an app package name is never
        // empty.
        return processName == null || processName.equals(context.getPackageName());
    }

    public static void trace(String sessionId, String event) {
        trace(sessionId,event,System.currentTimeMillis());
    }

    public static void trace(String sessionId, String event, long start) {
        List<Pair<String, Long>> list = eventTimestamp.get(sessionId);
        if (list == null) {
            // A fresh list reaches the map only through the put calls below.
            list = new ArrayList<>();
        }
        if (EVENT_START.equals(event)) {
            list.clear();
            list.add(new Pair<>(event, start));
            eventTimestamp.put(sessionId, list);
            // Logs the current clock, not the start argument, so a start recorded with a past time
            // shows when it was logged.
            d(TRACE, sessionId + ":applet start:" + format.format(System.currentTimeMillis()));
        } else {
            // With no earlier entry, lastEvent stays null and lastStart stays 0, so the logged
            // cost is the raw timestamp; with entries, start at 1000 and then get_info at 1250
            // logs a cost of 250.
            int lastIndex = list.size() - 1;
            String lastEvent = null;
            Long lastStart = 0L;
            if (lastIndex >= 0) {
                lastEvent = list.get(lastIndex).first;
                lastStart = list.get(lastIndex).second;
            }
            list.add(new Pair<>(event, start));
            eventTimestamp.put(sessionId, list);
            d(TRACE, sessionId + ":applet " + lastEvent + " -> " + event + " cost time: " + (start - lastStart));
            d(TRACE, sessionId + ":applet " + event + ":" + format.format(start));
            if (event.equals(EVENT_DISPLAY)) {
                // Total launch time measured from the first entry of the list, normally the start
                // event; if display is the first event for the session, this is 0.
                long startTime = list.get(0).second;
                d(TRACE, sessionId + ":applet launch cost time: " + (start - startTime));
            }
        }
    }
}
