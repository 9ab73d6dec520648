/*
 * Starts the applet's home activity on the success path of loadAppletFramework. It picks the
 * activity class through the process pool and builds an intent carrying the JSON config and info
 * plus the new-version and hot-start flags. The intent is started in single-task form, followed by
 * the shared transition animation.
 */
package com.syvonix.lib.applet.ipc;

import android.content.Context;
import android.content.Intent;

import com.syvonix.lib.applet.anim.AnimKt;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.client.FinAppInfo;
import com.syvonix.lib.applet.statusbar.DisplayUtils;
import com.syvonix.lib.applet.statusbar.IntentUtils;
import com.syvonix.lib.applet.utils.ProcessUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OpenAppletRunnable extends Lambda implements Function0 {
    private final String appId;

    private final Context context;

    private final boolean openNewVersion;

    private final FinAppInfo info;

    private final void doInvoke() {
        String activityClassName;
        FinAppProcess finAppProcess = FinAppProcessPool.INSTANCE.getFinAppProcess(appId);
        if (finAppProcess != null) {
            // With a registered process, the home activity index is taken from the last character
            // of its process name; for example, a name ending in '2' selects
            // getAppHomeActivityName(2).
            String processName = ProcessUtils.getProcessName(context, finAppProcess.getProcessId());
            // Only a null or empty name falls back to the pool's next home activity; a name whose
            // last character is not a digit makes parseInt throw NumberFormatException.
            if (processName == null || processName.length() == 0) {
                activityClassName = FinAppProcessPool.INSTANCE.nextAppHomeActivityName();
            } else {
                FinAppProcessPool finAppProcessPool = FinAppProcessPool.INSTANCE;
                String processIndex = processName.substring(processName.length() - 1);
                activityClassName = finAppProcessPool.getAppHomeActivityName(Integer.parseInt(processIndex));
            }
        } else {
            activityClassName = FinAppProcessPool.INSTANCE.nextAppHomeActivityName();
        }
        // A hot start needs a registered process and no new-version request; for example, a
        // present process with openNewVersion true gives false.
        boolean isHotStart = finAppProcess != null && !openNewVersion;
        Intent intent = new Intent().setClassName(context, activityClassName).putExtra("finAppConfig", FinAppAidlRouter.instance.getGson().toJson(FinAppClient.INSTANCE.getFinAppConfig$finapplet_release())).putExtra("finAppInfo", FinAppAidlRouter.instance.getGson().toJson(info)).putExtra("isOpenNewVersionApp", openNewVersion).putExtra("isHotStart", isHotStart);
        // NegatedFlagSupplier passes !isHotStart to addFlagsIf as the condition for
        // FLAG_ACTIVITY_CLEAR_TASK.
        IntentUtils.startBy(IntentUtils.addFlagsIf(IntentUtils.singleTask(intent), Intent.FLAG_ACTIVITY_CLEAR_TASK, new NegatedFlagSupplier(isHotStart)), context);
        DisplayUtils.overridePendingTransition(context, AnimKt.getActivityTransitionAnim().getEnterAnim(), AnimKt.getActivityTransitionAnim().getExitAnim());
    }

    public OpenAppletRunnable(String appId, Context context, boolean openNewVersion, FinAppInfo finAppInfo) {
        super(0);
        this.appId = appId;
        this.context = context;
        this.openNewVersion = openNewVersion;
        this.info = finAppInfo;
    }

    public Object invoke() {
        doInvoke();
        return Unit.INSTANCE;
    }
}
