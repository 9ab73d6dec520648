/*
 * Displays a document file in a TBS reader view. Launcher starts the activity with a file path and
 * extension. For a network URL, Launcher first downloads the file into the applet's temp directory
 * under an MD5-based name, and FileDownloadCallback starts the activity once the download
 * succeeds. On creation the activity loads the TBS plugin and reports progress, disabled state and
 * retries in a text label. When the plugin reports it is ready, the activity adds the reader view
 * and opens the file named by the intent extras.
 */
package com.syvonix.lib.applet.modules.documentviewer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.client.FinAppClient;
import com.syvonix.lib.applet.ipc.FinAppProcess;
import com.syvonix.lib.applet.main.AppDataSource;
import com.syvonix.lib.applet.statusbar.FilePathUtils;
import com.syvonix.lib.applet.tbs.TbsInitializer;
import com.syvonix.lib.applet.utils.FileDownloader;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.StorageUtil;
import com.syvonix.lib.applet.utils.HexDigestUtils;
import com.tencent.smtt.sdk.TbsReaderView;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.File;
import java.util.HashMap;

public final class DocumentViewerActivity extends AppCompatActivity implements TbsReaderView.ReaderCallback {

    /**
     * Shared entry point for opening documents; it holds no per-activity state.
     */
    public static final Launcher launcher = new Launcher();

    /**
     * Maps view ids to views already looked up by findCachedView; it is created on the first
     * lookup.
     */
    public HashMap viewCache;

    /**
     * Reader actions are ignored; the activity implements the callback only so it can pass itself
     * to the reader view.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object reply, Object extra) {

    }

    /**
     * Built on first use and bound to this activity; only loadTbsPlugin uses it.
     */
    public final Lazy tbsInitializerLazy = LazyKt.lazy(new Function0<TbsInitializer>() {
        public final TbsInitializer invoke() {
            DocumentViewerActivity activity = DocumentViewerActivity.this;
            return new TbsInitializer(activity);
        }
    });
    /**
     * One reader view per activity, created on first access, with this activity as its callback.
     * The same instance is added to the layout, opened, and stopped in onDestroy.
     */
    public final Lazy tbsReaderViewLazy = LazyKt.lazy(new Function0<TbsReaderView>() {
        public final TbsReaderView invoke() {
            DocumentViewerActivity activity = DocumentViewerActivity.this;
            return new TbsReaderView(activity, activity);
        }
    });
    /**
     * Number of plugin load attempts so far; loadTbsPlugin increments it before each try, and the
     * download-failure handler compares it with 3.
     */
    public int retryCount;

    public static final class Launcher {

        /**
         * Created on the first download and reused by all later downloads.
         */
        private static final Lazy fileDownloaderLazy =
                LazyKt.lazy(FileDownloaderFactory.INSTANCE);

        /**
         * Passes the path and extension as intent extras that openFromIntent reads back; both must
         * be non-null there.
         */
        public final void startViewer(Context context, String filePath, String fileExt) {
            Intent intent =
                    (new Intent(context, DocumentViewerActivity.class))
                            .putExtra("filePath", filePath)
                            .putExtra("fileExt", fileExt);
            // If a viewer is already in the task, the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Starting an activity from a non-Activity context, such as the application context,
            // requires a new task.
            if (!(context instanceof Activity)) {
                (intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        }

        /**
         * Non-network URLs are ignored. The extension comes from the argument or, failing that,
         * from the URL; if neither gives one, nothing happens.
         */
        public final void openFromUrl(Context context, final String url, String fileExt) {
            if (URLUtil.isNetworkUrl(url)) {
                // Held in a Ref so FileDownloadCallback can read the resolved extension after the
                // download.
                Ref.ObjectRef extRef = new Ref.ObjectRef();
                extRef.element = fileExt;
                String ext = (String) extRef.element;
                if (ext == null || StringsKt.isBlank(ext)) {
                    extRef.element = FilePathUtils.getFileExt(url);
                }

                ext = (String) extRef.element;
                if (ext == null || StringsKt.isBlank(ext)) {
                    return;
                }

                File tempDir = StorageUtil.getMiniAppTempDir(context, AppDataSource.INSTANCE.getFinAppInfo().getAppId());
                final String dir = tempDir.getAbsolutePath() + File.separator;
                // Naming the file by the URL's MD5 hash, e.g. md5(url) + ".pdf", lets a later open
                // of the same URL find the existing file instead of downloading again.
                String fileName = HexDigestUtils.md5(url) + "." + (String) extRef.element;
                if ((new File(dir, fileName)).exists()) {
                    startViewer(context, dir + fileName, (String) extRef.element);
                } else {
                    // The callback starts the viewer with dir + fileName once the download
                    // succeeds.
                    FileDownloadCallback callback = new FileDownloadCallback(context, dir, fileName, extRef);
                    getFileDownloader().download(url, dir, fileName, callback);
                }
            }

        }

        /**
         * Returns true only for network URLs whose extension equals one of the nine listed ones.
         */
        public final boolean isSupportedExt(String filePath) {
            if (!URLUtil.isNetworkUrl(filePath)) {
                return false;
            }
            String fileExt;
            if (filePath != null) {
                fileExt = FilePathUtils.getFileExt(filePath);
            } else {
                fileExt = null;
            }
            if (fileExt == null || StringsKt.isBlank(fileExt)) {
                return false;
            }
            return ArraysKt.contains(new String[]{"doc", "docx", "ppt",
                    "pptx", "xls", "xlsx", "pdf", "txt", "epub"}, (Object) fileExt);
        }

        private FileDownloader getFileDownloader() {
            return (FileDownloader) fileDownloaderLazy.getValue();
        }
    }

    /**
     * Prepares the file and opens it in the reader. It returns without opening anything if the
     * path is blank or no extension can be given or derived.
     */
    private void openDocument(String filePath, String fileExt) {

        if (StringsKt.isBlank(filePath)) {
            return;
        }
        if (fileExt == null || StringsKt.isBlank(fileExt)) {
            fileExt = FilePathUtils.getFileExt(filePath);
        }
        if (fileExt == null || StringsKt.isBlank(fileExt)) {
            return;
        }

        String filePathName;

        // The TBS reader must support this platform and the file extension, then it is created and initialised
        TbsReaderView readerView = getTbsReaderView();
        // preOpen returns false when the reader cannot handle this extension, and the method then
        // stops.
        boolean initialized = readerView.preOpen(fileExt, false);
        if (!initialized) {
            return;
        }

        // This holds the extension found in the path itself. If the path has none, the file is
        // renamed to end in fileExt, e.g. "/x/abc" with "pdf" becomes "/x/abc.pdf".
        String fileName = FilePathUtils.getFileExt(filePath);
        filePathName = "";
        filePathName+=filePath;
        if (fileName == null || StringsKt.isBlank(fileName)) {
            File f = new File(filePath);
            File f2 = new File(filePath+"."+fileExt);
            f.renameTo(f2);
            filePathName = f2.getAbsolutePath();
        }
        // The file is copied under its own name into the cache directory, and the reader opens
        // that copy with the cache directory as its temporary path.
        fileName = FilePathUtils.getFileName(filePathName);
        File cacheDir = this.getCacheDir();
        String tempPath = cacheDir.getAbsolutePath();
        String filePathTar = new StringBuilder(tempPath).append(File.separator).append(fileName).toString();
        FileUtils.copyFile(filePathName,filePathTar);

        Bundle bundle = new Bundle();
        bundle.putString("filePath",filePathTar);
        bundle.putString("tempPath",tempPath);

        // Open the copied file with the reader, telling it which browser core features are available
        TbsReaderView openView = getTbsReaderView();
        openView.openFile(bundle);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Release the reader instance held by the reader view
        TbsReaderView readerView = this.getTbsReaderView();
        readerView.onStop();
    }

    private TbsInitializer getTbsInitializer() {
        return (TbsInitializer) this.tbsInitializerLazy.getValue();
    }

    private TbsReaderView getTbsReaderView() {
        return (TbsReaderView) this.tbsReaderViewLazy.getValue();
    }

    /**
     * Must run after setContentView, because it adds the reader view to flContent. A missing
     * filePath or fileExt extra throws a null-pointer exception.
     */
    private void openFromIntent() {
        ((FrameLayout) findCachedView(R.id.flContent)).addView(this.getTbsReaderView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        String filePath = this.getIntent().getStringExtra("filePath");

        if (filePath == null) {
            Intrinsics.throwNpe();
        }

        String fileExt = this.getIntent().getStringExtra("fileExt");
        if (fileExt == null) {
            Intrinsics.throwNpe();
        }

        openDocument(filePath, fileExt);
    }

    /**
     * Looks a view up once and serves later requests for the same id from viewCache; a null result
     * is stored but looked up again on the next call.
     */
    public View findCachedView(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    /**
     * Each call counts as one attempt. The config comes from AppDataSource inside the applet
     * process and from FinAppClient otherwise. Every handler switches to the UI thread with
     * runOnUiThread before it touches views.
     */
    private void loadTbsPlugin() {
        retryCount++;
        TbsInitializer.init$default(getTbsInitializer(), false,
                FinAppProcess.CREATOR.isFinAppProcess(this) ? AppDataSource.INSTANCE.getFinAppConfig()
                        : FinAppClient.INSTANCE.getFinAppConfig$finapplet_release(),
                new TbsInitializer.TbsCallback() {
                    @Override
                    public void onInitFinished() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                TextView view = (TextView) findCachedView(R.id.tvDownloadingTbs);
                                // The progress label is hidden once the plugin is
                                // installed.
                                view.setVisibility(View.GONE);
                                openFromIntent();
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int progress) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                TextView view = (TextView) findCachedView(R.id.tvDownloadingTbs);
                                // Progress above 100 is shown as 100, e.g. 130 is shown as 100.
                                view.setText(getString(R.string.fin_applet_downloading_tbs_plugin,
                                        Integer.valueOf(Math.min(progress, 100))));
                            }
                        });
                    }

                    @Override
                    public void onCanLoadX5(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // When X5 cannot load, the label is shown instead of the document.
                                if (success) {
                                    openFromIntent();
                                } else {
                                    TextView view = (TextView) findCachedView(R.id.tvDownloadingTbs);
                                    view.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                    @Override
                    public void onTbsDisabled() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                TextView view = (TextView) findCachedView(R.id.tvDownloadingTbs);
                                view.setVisibility(View.VISIBLE);
                                TextView textView = (TextView) findCachedView(R.id.tvDownloadingTbs);
                                textView.setText(getString(R.string.fin_applet_tbs_plugin_is_disabled));
                            }
                        });
                    }

                    @Override
                    public void onDownloadFinished(final boolean success) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                // A successful download needs no action here; the document is
                                // opened from onInitFinished or onCanLoadX5.
                                if (!success) {
                                    // Retry the plugin download a limited number of times
                                    if (retryCount < 3) {
                                        // Because retryCount is incremented before each try,
                                        // failures on attempts 1 and 2 schedule another try, and
                                        // the third failure shows the final message, so at most
                                        // three attempts are made.
                                        TextView view = (TextView) findCachedView(R.id.tvDownloadingTbs);
                                        view.setText(getString(R.string.fin_applet_download_tbs_plugin_failed_with_retry,
                                                Integer.valueOf(2)));
                                        ((TextView) findCachedView(R.id.tvDownloadingTbs)).postDelayed(new Runnable() {
                                            @Override
                                            public final void run() {
                                                loadTbsPlugin();
                                            }
                                        }, 2000L);
                                    } else {
                                        TextView view = (TextView) findCachedView(R.id.tvDownloadingTbs);
                                        view.setText(getString(R.string.fin_applet_download_tbs_plugin_failed));
                                    }
                                }
                            }
                        });
                    }
                }, 1, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadTbsPlugin, because its callbacks look up
        // tvDownloadingTbs and flContent.
        this.setContentView(R.layout.fin_applet_activity_document_viewer);
        this.loadTbsPlugin();
    }
}
