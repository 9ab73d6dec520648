/*
 * Extracts zip archives either from a file path with progress callbacks or from a raw input
 * stream. unzipFile checks the path and extracts the whole archive with zip4j on the calling
 * thread. It then polls the archive's progress monitor on a timer and passes progress and the
 * final outcome to the TaskListener on the Android main thread. unzipFromStream walks the entries
 * of a ZipInputStream one at a time and writes directories and files under a target directory. It
 * skips any entry whose path isInsideDir finds outside that directory.
 */
package com.syvonix.lib.applet.utils;

import android.util.Log;

import com.syvonix.lib.applet.client.FinAppTrace;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.progress.ProgressMonitor;

public final class ZipUtil {
    /**
     * Callbacks run in this order: onStart before extraction, then from the poll zero or more
     * onProgress calls followed by onSuccess, onFail or onCancel. A blank path or missing file
     * calls onFail without onStart. A ZipException calls onFail after onStart. The listener may be
     * null, since every callback is guarded.
     */
    public static final void unzipFile(final String zipPath, final String dstPath, final String password, final TaskListener listener) {
        // A null path gives the message "Zip file path is null", and a blank path puts the blank
        // text itself into the message.
        if (zipPath == null || StringsKt.isBlank(zipPath)) {
            if (listener != null) {
                listener.onFail("Zip file path is " + zipPath);
            }

            return;
        }
        File fileZip = new File(zipPath);
        if (!fileZip.exists()) {
            if (listener != null) {
                listener.onFail("Zip file does not exist");
            }

            return;
        }
        // The monitor is taken from this same ZipFile object, so the poll below reads the state
        // that this object's extraction records.
        final ZipFile zipFile = new ZipFile(zipPath);
        final ProgressMonitor progressMonitor = zipFile.getProgressMonitor();
        if (listener != null) {
            listener.onStart();
        }
        FinAppTrace.d("ZipUtil", "unzipFile onStarted");
        try {
            // An unencrypted archive ignores the password, and an encrypted archive with a null
            // password reaches extractAll with no password set.
            if (zipFile.isEncrypted() && password != null) {
                FinAppTrace.d("ZipUtil", "unzipFile isEncrypted");
                zipFile.setPassword(password.toCharArray());
            }

            zipFile.extractAll(dstPath);  // 开始解压
        } catch (ZipException e1) {
            e1.printStackTrace();
            if (listener != null) {
                listener.onFail(e1.getLocalizedMessage());
            }
            // extractAll runs in this thread, so the failure is already final: no poll, which
            // would report it a second time.
            return;
        }
        // Kotlin Ref holders give the anonymous consumers a mutable slot, because the disposable
        // only exists after subscribe returns and is stored into this holder afterwards.
        final Ref.ObjectRef<Disposable> disposableRef = new Ref.ObjectRef<>();
        disposableRef.element = null;
        // Set once a terminal state has been reported, so later ticks report nothing.
        final Ref.BooleanRef finishedRef = new Ref.BooleanRef();
        // intervalRange(0, 600, 0, 100 ms) emits 600 ticks, the first at once and each next one
        // 100 ms later, so polling spans at most 599 × 100 ms = 59.9 s. After the last tick the
        // stream completes and neither consumer runs again.
        Disposable disposable = Observable.intervalRange(0L, 600L, 0L, 100L, TimeUnit.MILLISECONDS)  // 发射的时间顺序
                .subscribeOn(Schedulers.io())  // 在子线程，不阻塞主界面
                .observeOn(AndroidSchedulers.mainThread())  // 在主线程显示UI
                .subscribe(
                        new Consumer<Long>() {
                            @Override
                            public final void accept(Long it) {
                                // A tick can arrive before the subscription is stored in
                                // disposableRef, so a terminal branch may find the holder null and
                                // dispose nothing. This check makes the next tick dispose the
                                // subscription without reporting anything a second time.
                                if (finishedRef.element) {
                                    Disposable finished = disposableRef.element;
                                    if (finished != null) {
                                        finished.dispose();
                                    }
                                    return;
                                }

                                // 获取最后状态
                                ProgressMonitor.Result state = progressMonitor.getResult();
                                // SUCCESS, ERROR and CANCELLED each set finishedRef, report once
                                // and dispose. Any other result, or a null one, is reported as the
                                // monitor's percentage done.
                                if (state != null) {
                                    switch (state) {
                                        case SUCCESS:
                                            finishedRef.element = true;
                                            if (listener != null) {
                                                listener.onSuccess();
                                            }
                                            Disposable disposable = disposableRef.element;
                                            if (disposable != null) {
                                                disposable.dispose();
                                            }
                                            FinAppTrace.d("ZipUtil", "unzipFile onSuccess");
                                            break;

                                        case ERROR:
                                            finishedRef.element = true;
                                            if (listener != null) {
                                                // The monitor may hold no exception, in which case
                                                // onFail receives null.
                                                Exception exception = progressMonitor.getException();
                                                listener.onFail(
                                                        exception != null
                                                                ? exception.getLocalizedMessage()
                                                                : null);
                                            }
                                            Disposable disposable2 = disposableRef.element;
                                            if (disposable2 != null) {
                                                disposable2.dispose();
                                            }
                                            break;

                                        case CANCELLED:
                                            finishedRef.element = true;
                                            if (listener != null) {
                                                listener.onCancel();
                                            }
                                            Disposable disposable3 = disposableRef.element;
                                            if (disposable3 != null) {
                                                disposable3.dispose();
                                            }
                                            FinAppTrace.d("ZipUtil", "unzipFile onCancelled");
                                            break;

                                        default:
                                            int percentage = progressMonitor.getPercentDone();
                                            if (listener != null) {
                                                listener.onProgress(percentage);
                                            }
                                            FinAppTrace.d("ZipUtil", "unzipFile progress : " + percentage);
                                    }
                                } else {
                                    int percentage = progressMonitor.getPercentDone();
                                    if (listener != null) {
                                        listener.onProgress(percentage);
                                    }
                                    FinAppTrace.d("ZipUtil", "unzipFile progress : " + percentage);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            // Errors from the timer stream end up here and are reported through
                            // onFail. This includes an exception thrown inside the tick consumer,
                            // which RxJava routes to onError.
                            @Override
                            public final void accept(Throwable e) {
                                if (listener != null) {
                                    listener.onFail(e != null ? e.getLocalizedMessage() : null);
                                }
                                Disposable disposable = disposableRef.element;
                                if (disposable != null) {
                                    disposable.dispose();
                                }
                            }
                        });
        // Stored only after subscribe returns; ticks delivered before this point see a null
        // holder, which finishedRef covers.
        disposableRef.element = disposable;
    }

    // 将输入流中的Zip内容解压到目标文件夹
    public static final boolean unzipFromStream(InputStream inputStream, String targetDir) {
        // Returns false for a null stream, a blank target directory or any IOException while
        // reading. Returns true once every entry has been handled, even if some file entries hit
        // FileNotFoundException and were skipped.
        if (inputStream == null) {
            return false;
        }
        if (targetDir == null || StringsKt.isBlank(targetDir)) {
            return false;
        }

        String TAG = "ZipUtil";

        // Declared as Closeable outside the try so the outer finally can close whatever is still
        // open when an exception escapes.
        Closeable zipStream = null;
        Closeable fos = null;
        // A 4 KiB copy buffer, allocated once and reused for every entry.
        int BUFFER_SIZE = 1024 * 4;

        try {
            zipStream = (Closeable) new ZipInputStream(inputStream);
            ZipEntry zEntry = ((ZipInputStream) zipStream).getNextEntry();
            byte[] buffer = new byte[BUFFER_SIZE];

            while (zEntry != null) {
                String name = zEntry.getName();
                // Entries with null or blank names are skipped without writing anything.
                if (name == null || StringsKt.isBlank(name)) {
                    zEntry = ((ZipInputStream) zipStream).getNextEntry();
                    continue;
                }

                // An entry name such as "../x.txt" resolves outside targetDir, so it is logged and
                // skipped. If canonical path resolution throws, the IOException aborts the whole
                // extraction and the method returns false.
                if (!isInsideDir(new File(targetDir), new File(targetDir, name))) {
                    Log.w(TAG, "skip entry outside target dir: " + name);
                    zEntry = ((ZipInputStream) zipStream).getNextEntry();
                    continue;
                }

                if (zEntry.isDirectory()) {
                    // 应当新建一次文件夹，而解压的过程中出现的空文件夹也是正常的。
                    File np = new File(targetDir, name);
                    Log.d(TAG, "unzip Dir: " + np.getAbsolutePath());
                    // The mkdirs result is not checked, and a directory that already exists is
                    // accepted.
                    np.mkdirs();  // 创建多层目录专用方法
                } else {
                    try {
                        File np = new File(targetDir, name);

                        Log.d(TAG, "unzip File: " + np.getCanonicalPath());
                        // Creates any missing parent directories, because an archive may list a
                        // file before its directory entry or without one.
                        np.getParentFile().mkdirs();

                        fos = new FileOutputStream(np);
                        while (true) {
                            // Reads from ZipInputStream return only the current entry's bytes, and
                            // -1 at the entry's end ends this copy.
                            int read = ((ZipInputStream) zipStream).read(buffer);

                            if (read <= 0) {
                                break;
                            }
                            ((FileOutputStream) fos).write(buffer, 0, read);
                        }
                    } catch (FileNotFoundException e) {
                        // A file that cannot be opened for writing is logged and skipped, and
                        // extraction goes on with the next entry.
                        e.printStackTrace();
                    } finally {
                        if (fos != null) {
                            ((FileOutputStream) fos).flush();
                            fos.close();
                            // fos is cleared after closing so the outer finally does not close it
                            // a second time.
                            fos = null;
                        }
                    }
                }

                // Advancing to the next entry also closes the current one inside ZipInputStream.
                zEntry = ((ZipInputStream) zipStream).getNextEntry();
            }
            Log.d(TAG, "unzip done");

            return true;
        } catch (IOException e) {
            Log.e(TAG, "unzip from inputStream exception, " + e.getMessage());
        } finally {
            // Runs on both success and failure; fos is normally already null here because the
            // inner finally closes and clears it.
            IoUtils.closeQuietly(zipStream, fos);
        }

        return false;
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. The separator is
     * appended to the base so that, with base /data/out, the path /data/out2/a is rejected while
     * /data/out/a and /data/out itself pass.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return filePath.equals(basePath) || filePath.startsWith(prefix);
    }
}
