/*
 * Forwards TBS download events to an optional TbsCallback and logs every event. Install completion
 * is only logged and reaches no callback.
 */
package com.syvonix.lib.applet.tbs;

import com.syvonix.lib.applet.client.FinAppTrace;

import com.tencent.smtt.sdk.TbsListener;

public final class TbsDownloadListener implements TbsListener {
    public final TbsInitializer.TbsCallback callback;

    public TbsDownloadListener(final TbsInitializer.TbsCallback tbsCallback) {
        this.callback = tbsCallback;
    }

    @Override
    public void onDownloadFinish(final int i) {
        FinAppTrace.d("TbsInitializer", "Tbs onDownloadFinish : " + i);
        TbsInitializer.TbsCallback tbsCallback = this.callback;
        if (tbsCallback != null) {
            // Only a code of exactly 100 counts as success, and any other value is reported as
            // false. With a null callback nothing is forwarded, but the log still runs.
            tbsCallback.onDownloadFinished(i == 100);
        }
    }

    @Override
    public void onDownloadProgress(final int i) {
        FinAppTrace.d("TbsInitializer", "Tbs onDownloadProgress : " + i);
        TbsInitializer.TbsCallback tbsCallback = this.callback;
        if (tbsCallback != null) {
            tbsCallback.onProgress(i);
        }
    }

    @Override
    public void onInstallFinish(final int i) {
        FinAppTrace.d("TbsInitializer", "Tbs onInstallFinish : " + i);
    }
}
