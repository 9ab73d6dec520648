/*
 * Supplies a new FileDownloader each time it is invoked; Launcher wraps it in a lazy, so one
 * downloader is created on first use and reused after that.
 */
package com.syvonix.lib.applet.modules.documentviewer;

import com.syvonix.lib.applet.utils.FileDownloader;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class FileDownloaderFactory extends Lambda<FileDownloader> implements Function0<FileDownloader> {
    public static final FileDownloaderFactory INSTANCE = new FileDownloaderFactory();

    public FileDownloaderFactory() {
        super(0);
    }

    @Override
    public final FileDownloader invoke() {
        return new FileDownloader();
    }
}
