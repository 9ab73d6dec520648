/*
 * Unpacks an applet's zip archive into its source directory on a background thread and reports
 * success or failure through SyncCallback. sync passes appId, appPath and the forceExtract flag as
 * strings to a SyncTask running on AsyncTask's shared thread-pool executor. The task skips
 * extraction when StorageUtil says the applet is already unzipped and extraction isn't forced.
 * With an empty path it first copies assets/<appId>.zip into the archives directory. The callback
 * is called from doInBackground or from ZipUtil's listener; this class never posts it to the main
 * thread.
 */
package com.syvonix.lib.applet.download;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.StorageUtil;
import com.syvonix.lib.applet.utils.HexDigestUtils;
import com.syvonix.lib.applet.utils.TaskListener;
import com.syvonix.lib.applet.utils.ZipUtil;

import java.io.IOException;
import java.io.InputStream;

public class SyncManager {
    public interface SyncCallback {
        void onResult(boolean isSuccess);
    }

    public static void sync(Context context, String appId, String appPath, boolean forceExtract, SyncCallback callback) {
        SyncTask task = new SyncTask(context, callback);
        // AsyncTask takes arguments of one type, so the flag travels as a string and
        // doInBackground parses it back.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, appId, appPath, String.valueOf(forceExtract));
    }

    public static class SyncTask extends AsyncTask<String, Void, Void> {
        public Context context;
        public SyncCallback callback;


        public SyncTask(Context context, SyncCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(String... datas) {
            // With too few arguments, the callback receives false and nothing is unpacked.
            if (datas == null || datas.length < 2) {
                callback.onResult(false);
                return null;
            }

            String appId = datas[0];
            String appPath = datas[1];
            // parseBoolean yields true only for "true" in any letter case; any other value means
            // no forced extraction.
            boolean forceExtract = Boolean.parseBoolean(datas[2]);

            // When the applet is already unzipped and extraction isn't forced, the result is true
            // and appPath is never looked at.
            if (StorageUtil.isUnzipped(context, appId) && !forceExtract) {
                FinAppTrace.d("FinAppSyncManager", "The applet archive file does not need to be unzipped once again");
                callback.onResult(true);
                return null;
            }

            // An empty path means the archive is bundled in assets; it is copied to a file so
            // ZipUtil can read it from a path.
            if (TextUtils.isEmpty(appPath)) {
                try {
                    String fileName = appId + ".zip";
                    InputStream is = context.getAssets().open(fileName);
                    appPath = StorageUtil.getAppArchivesPath(context) + fileName;
                    FileUtils.writeStreamToFile(is, appPath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A missing asset or a failed copy clears the path, so the check below reports
                    // false.
                    appPath = null;
                }
            }

            if (TextUtils.isEmpty(appPath)) {
                callback.onResult(false);
                return null;
            }

            // The third argument is the MD5 hex of "miniprogram" + appId. Only onSuccess and
            // onFail reach the callback; start, progress and cancel are just logged.
            ZipUtil.unzipFile(appPath, StorageUtil.getMiniAppSourceDir(context, appId).getAbsolutePath(),
                    HexDigestUtils.md5("miniprogram" + appId), new TaskListener() {
                        @Override
                        public void onSuccess() {
                            FinAppTrace.d("FinAppSyncManager", "onSuccess");
                            callback.onResult(true);
                        }

                        @Override
                        public void onProgress(int progress) {
                            FinAppTrace.d("FinAppSyncManager", "onProgress : " + progress);
                        }

                        @Override
                        public void onFail(String msg) {
                            FinAppTrace.d("FinAppSyncManager", "onFailure : " + msg);
                            callback.onResult(false);
                        }

                        @Override
                        public void onStart() {
                            FinAppTrace.d("FinAppSyncManager", "onStarted");
                        }

                        @Override
                        public void onCancel() {
                            FinAppTrace.d("FinAppSyncManager", "onCancelled");
                        }
                    });
            return null;
        }

        @Override
        public void onPostExecute(Void s) {
            super.onPostExecute(s);
        }
    }
}
