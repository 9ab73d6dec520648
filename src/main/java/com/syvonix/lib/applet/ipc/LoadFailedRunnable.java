/*
 * It turns a framework load failure into the router's standard report: a toast plus a recorded
 * start failure.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.statusbar.NumberUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Reports a framework load failure using the framework_load_failed message. This runs as the
 * failure callback of ensureFramework.
 */
final class LoadFailedRunnable extends Lambda implements Function0 {
    private final Context context;

    private final String appId;

    private final String appVersion;

    private final int sequence;

    private final boolean grayVersion;

    private final void doInvoke() {
        FinAppAidlRouter finAppAidlRouter = FinAppAidlRouter.instance;
        // A null app id and a null version become empty strings, the same substitution the
        // router's launch checks make before calling reportLoadFailure.
        String appIdValue = appId;
        if (appIdValue == null) {
            appIdValue = "";
        }
        String versionValue = appVersion;
        if (versionValue == null) {
            versionValue = "";
        }
        int sequenceValue = NumberUtils.orZero(Integer.valueOf(sequence)).intValue();
        boolean isGrayVersion = grayVersion;
        // The message is read from resources only when the failure runs, using the stored context,
        // so that context must still be usable then.
        String message = context.getString(R.string.fin_applet_framework_load_failed);
        finAppAidlRouter.reportLoadFailure(context, appIdValue, versionValue, sequenceValue, isGrayVersion, message);
    }

    /**
     * The caller's context is held until doInvoke runs or this callback is discarded.
     */
    public LoadFailedRunnable(Context context, String appId, String appVersion, int sequence, boolean grayVersion) {
        super(0);
        this.context = context;
        this.appId = appId;
        this.appVersion = appVersion;
        this.sequence = sequence;
        this.grayVersion = grayVersion;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
