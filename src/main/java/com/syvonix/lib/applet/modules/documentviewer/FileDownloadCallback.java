/*
 * Opens the viewer on a downloaded file, using the directory, name and extension chosen in
 * Launcher.openFromUrl; progress and errors are ignored.
 */
package com.syvonix.lib.applet.modules.documentviewer;

import android.content.Context;

import com.syvonix.lib.applet.interfaces.FinCallback;

import kotlin.jvm.internal.Ref;

import java.io.File;

public final class FileDownloadCallback implements FinCallback<File> {

    @Override
    public void onProgress(int progress, String message) {

    }

    @Override
    public void onSuccess(File file) {
        // The File argument is not used; the path is rebuilt from dir and fileName.
        DocumentViewerActivity.launcher
                .startViewer(context, dir + fileName,
                        (String) extRef.element);
    }

    @Override
    public void onError(int code, String message) {

    }

    private final Context context;
    private final String dir;
    private final String fileName;
    /**
     * Shared with openFromUrl, which stores the resolved extension in it.
     */
    private final Ref.ObjectRef extRef;


    public FileDownloadCallback(Context context, String dir, String fileName,
                                Ref.ObjectRef extRef) {
        this.context = context;
        this.dir = dir;
        this.fileName = fileName;
        this.extRef = extRef;
    }
}
