/*
 * Forwards update-check and update-result events to the applet's service layer through the
 * activity's notifyServiceSubscribeHandler, holding them back until the applet is ready. Before
 * flushPending, each event is stored in a lazily created map under hasNewVersion or updateSuccess,
 * so only the latest value of each kind survives. flushPending sets the ready flag and sends the
 * stored values, availability first. After that, events are sent at once, always by posting to the
 * UI thread.
 */
package com.syvonix.lib.applet.main;

import kotlin.LazyKt;

import kotlin.Lazy;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * desc   : 小程序更新事件通知
 */
public final class AppletUpdateNotifier {
    public final FinAppHomeActivity activity;
    public final Lazy appletUpdateStatus$delegate = LazyKt.lazy(StatusMapFactory.INSTANCE);
    /**
     * Set only by flushPending, and nothing in this class resets it to false.
     */
    public boolean ready;

    /**
     * 构造更新事件通知
     *
     * @param activity 小程序Activity
     */
    public AppletUpdateNotifier(FinAppHomeActivity activity) {
        this.activity = activity;
    }

    private HashMap<String, Boolean> getAppletUpdateStatus() {
        Lazy lazy = appletUpdateStatus$delegate;
        return (HashMap<String, Boolean>) lazy.getValue();
    }

    /**
     * 小程序准备就绪后，将之前未来得及通知的更新状态进行通知
     */
    public final void flushPending() {
        ready = true;

        // remove reads and clears the entry in one step, so a buffered value is delivered at most
        // once.
        final Boolean hasNewVersion = getAppletUpdateStatus().remove("hasNewVersion");
        if (hasNewVersion != null) {
            notifyUpdateAvailable(hasNewVersion);
        }

        final Boolean updateSuccess = getAppletUpdateStatus().remove("updateSuccess");
        if (updateSuccess != null) {
            notifyUpdateResult(updateSuccess);
        }

    }

    /**
     * 通知：更新结果
     *
     * @param updateSuccess 更新是否成功，true: 更新成功，false: 更新失败
     */
    public final void onUpdateResult(boolean updateSuccess) {
        if (ready) {
            // Drops any value still buffered, so a later flushPending call cannot resend an older
            // result.
            getAppletUpdateStatus().remove("updateSuccess");
            notifyUpdateResult(updateSuccess);
        } else {
            getAppletUpdateStatus().put("updateSuccess", updateSuccess);
        }
    }

    /**
     * 通知：是否有新版本
     *
     * @param hasNewVersion 是否有新版本，true: 有，false: 没有
     */
    public final void onHasNewVersion(boolean hasNewVersion) {
        if (ready) {
            getAppletUpdateStatus().remove("hasNewVersion");
            notifyUpdateAvailable(hasNewVersion);
        } else {
            getAppletUpdateStatus().put("hasNewVersion", hasNewVersion);
        }
    }

    private void notifyUpdateAvailable(boolean hasUpdate) {
        try {
            // The payload is {"hasUpdate":true} or {"hasUpdate":false}; a checked JSONException
            // from put is rethrown unwrapped through sneakyThrow.
            String payload = new JSONObject().put("hasUpdate", hasUpdate).toString();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.notifyServiceSubscribeHandler("onCheckForUpdate", payload, 0);
                }
            });
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    private void notifyUpdateResult(final boolean success) {
        // Result events carry an empty object "{}", and only the event name tells success from
        // failure.
        String payload = new JSONObject().toString();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.notifyServiceSubscribeHandler(success ? "onUpdateReady" : "onUpdateFailed", payload, 0);
            }
        });
    }

    // 不包装，直接抛出受检异常
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased to Throwable, so the checked exception escapes undeclared; the
        // RuntimeException return type lets callers write throw.
        throw (T) thrown;
    }

    // ======================== Static Block ======================== //
    public static final class Companion {
    }

    static {
        new Companion();
    }
    // ======================== End Static Block ======================== //
}
