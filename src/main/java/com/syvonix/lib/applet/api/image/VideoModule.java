/*
 * Serves three mini-app calls about video: picking a clip from the device or recording one,
 * opening one in a full-screen viewer, and copying one into the public Downloads folder. Picking
 * happens in two stages. invoke shows a bottom sheet and, once the needed permissions are granted,
 * starts a picker or capture activity under request code 1 or 2. The host later passes the result
 * back through onActivityResult, which queues assembleVideoResult on a single worker thread to
 * copy the clip, write a cover frame and report paths and metadata. cameraFilePath carries the
 * capture target from launch to result, so a capture must be started before its result can be
 * handled.
 */
package com.syvonix.lib.applet.api.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.MenuItem;

import com.syvonix.lib.applet.R;
import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.client.FinAppTrace;
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheet;
import com.syvonix.lib.applet.externallib.bottomsheet.BottomSheetListener;
import com.syvonix.lib.applet.externallib.bottomsheet.menu.BottomSheetItem;
import com.syvonix.lib.applet.statusbar.JsonUtils;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerActivity;
import com.syvonix.lib.applet.modules.mediaviewer.MediaViewerData;
import com.syvonix.lib.applet.modules.permission.PermissionKt;
import com.syvonix.lib.applet.pagehost.PageView;
import com.syvonix.lib.applet.utils.FileUtils;
import com.syvonix.lib.applet.utils.HexDigestUtils;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * getContext and HANDLER are not declared here and come from BaseApi; each name returned by apis
 * is routed by invoke to one private handler.
 */
public class VideoModule extends BaseApi {
    private Activity activity;
    private ApiListener apiContext;
    /**
     * One worker thread runs every assembly job in turn, which also means the single shared
     * retriever is never used by two jobs at once.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Created once in the constructor and reused for every chosen clip; each job points it at a
     * new data source.
     */
    private MediaMetadataRetriever retriever;
    /**
     * Set just before video capture starts and read when request code 2 comes back, because the
     * capture result Intent is not consulted for the output path.
     */
    private String cameraFilePath;

    public VideoModule(Activity activity, ApiListener apiContext) {
        super(activity);
        this.activity = activity;
        this.apiContext = apiContext;
        retriever = new MediaMetadataRetriever();
    }

    @Override
    public String[] apis() {
        // These names must match the strings tested in invoke, where an event with any other name
        // is ignored without a callback.
        return new String[]{
                "chooseVideo",
                "previewVideo",
                "saveVideoToPhotosAlbum"
        };
    }

    @Override
    public void invoke(String event, final JSONObject param, final ICallback callback) {
        if ("chooseVideo".equals(event)) {
            showSourceChooser(param, callback);
        } else if ("previewVideo".equals(event)) {
            previewVideo(param, callback);
        } else if ("saveVideoToPhotosAlbum".equals(event)) {
            saveVideoToAlbum(param, callback);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ICallback callback) {
        // Any non-OK result, such as the user backing out of the picker or the camera, is reported
        // as a cancel before the request code is checked.
        if (resultCode != Activity.RESULT_OK) {
            callback.onCancel();
            return;
        }
        // Code 1 comes from the document picker and code 2 from video capture, both started in
        // showSourceChooser; other codes get no callback at all.
        switch (requestCode) {
            case 1:
                if (data == null) {
                    callback.onFail();
                    return;
                }
                // Turns the picked Uri into a file path; a null or empty path is reported as a
                // failure.
                String path = FileUtils.getPath(activity, data.getData());
                if (path == null || path.isEmpty()) {
                    callback.onFail();
                    return;
                }
                // Assembly reads, copies and decodes the file, so it is handed to the worker
                // thread instead of running here.
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        assembleVideoResult(path, callback);
                    }
                });
                break;
            case 2:
                // Null when no capture target was prepared, so there is no file to assemble.
                if (cameraFilePath == null) {
                    callback.onFail();
                    return;
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        assembleVideoResult(cameraFilePath, callback);
                    }
                });
                break;
        }
    }

    private void previewVideo(JSONObject param, ICallback callback) {
        // A missing or empty params object is a failure, as is a missing or empty url.
        if (param == null || JsonUtils.isEmpty(param)) {
            callback.onFail();
            return;
        }
        String src = param.optString("url", "");
        if (TextUtils.isEmpty(src)) {
            FinAppTrace.w("VideoModule", "urls is null");
            callback.onFail();
            return;
        }
        param.optBoolean("autoplay", false);
        if (src.startsWith("finfile://")) {
            src = apiContext.getAppConfig().getLocalFileAbsolutePath(activity, src);
        }
        ArrayList<MediaViewerData> list = new ArrayList<>();
        // 2 marks the entry as a video
        MediaViewerData indicatorViewerData = new MediaViewerData(2, src);
        list.add(indicatorViewerData);
        // Opens the viewer at index 0 of a one-item list; success is reported as soon as the
        // activity is started, not when viewing ends.
        MediaViewerActivity.Companion.start(activity, list, 0, null, apiContext.getAppConfig().getMiniAppStorePath(activity));
        callback.onSuccess(null);
    }

    private void saveVideoToAlbum(final JSONObject params, final ICallback callback) {
        // Permissions are checked first and params are validated only inside the granted branch,
        // so even an invalid call asks for storage access.
        PermissionKt.checkPermissions(activity, new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        if (params == null || JsonUtils.isEmpty(params)) {
                            callback.onFail();
                            return null;
                        }
                        String filePath = params.optString("filePath");
                        if (TextUtils.isEmpty(filePath)) {
                            callback.onFail();
                            return null;
                        }
                        // filePath is resolved against the mini-app's own storage rather than used
                        // as a raw path.
                        File videoFile = apiContext.getAppConfig().getLocalFile(activity, filePath);
                        if (videoFile.exists()) {
                            String mimeType = FileUtils.getMimeType(activity, Uri.fromFile(videoFile));
                            // The MIME type is read from the file Uri; a missing type or one
                            // outside video/ fails, so video/mp4 passes while image/png does not.
                            if (!TextUtils.isEmpty(mimeType) &&
                                    mimeType.startsWith("video/")) {
                                File descDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                if (!descDir.exists()) {
                                    descDir.mkdirs();
                                }
                                // The new name is the current time in milliseconds plus the source
                                // file's suffix, for example <millis>.mp4 for an .mp4 source.
                                String descFilename = System.currentTimeMillis() + FileUtils.getFileSuffix(filePath);
                                if (FileUtils.saveToPublicDirectory(activity, videoFile, descDir, descFilename, mimeType)) {
                                    callback.onSuccess(null);
                                } else {
                                    callback.onFail();
                                }
                                return null;
                            }
                        }
                        // Reached when the file does not exist or is not a video.
                        callback.onFail();
                        return null;
                    }
                },
                null,
                new Function1<Activity, Unit>() {
                    @Override
                    public Unit invoke(Activity it) {
                        // Runs on denial with the activity passed in; the two callbacks after it
                        // both report failure.
                        PermissionKt.onPermissionDenied(it);
                        return null;
                    }
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        callback.onFail();
                        return null;
                    }
                },
                new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        callback.onFail();
                        return null;
                    }
                }
        );

    }

    /**
     * Builds a bottom sheet from the sourceType array and maps the user's choice to an album
     * picker or a camera capture; every path ends in exactly one of onFail, onCancel or a later
     * onActivityResult.
     */
    private void showSourceChooser(JSONObject param, final ICallback callback) {
        if (param == null || JsonUtils.isEmpty(param)) {
            callback.onFail();
            return;
        }
        final JSONArray sourceTypes = param.optJSONArray("sourceType");
        if (sourceTypes == null) {
            callback.onFail();
            return;
        }
        // An empty sourceType array fails at once instead of showing a sheet that holds only
        // Cancel.
        int len = sourceTypes.length();
        if (len < 1) {
            callback.onFail();
            return;
        }
        final List<MenuItem> menuItems = new ArrayList<>();
        // Each menu id is the entry's index in sourceType, and unknown types are skipped, so
        // ["camera","x","album"] gives camera id 0 and album id 2; a repeated type yields a
        // repeated entry.
        for (int index = 0; index < len; index++) {
            String type = sourceTypes.optString(index);
            BottomSheetItem item = null;
            if ("album".equals(type)) {
                item = new BottomSheetItem(getContext(), index, activity.getString(R.string.fin_applet_album), null);
            } else if ("camera".equals(type)) {
                item = new BottomSheetItem(getContext(), index, activity.getString(R.string.fin_applet_camera), null);
            }
            if (item != null) {
                menuItems.add(item);
            }
        }
        // Cancel is always the last entry and takes id len, which is 3 in the example above, so it
        // never shares an id with a source entry.
        menuItems.add(new BottomSheetItem(getContext(), len, activity.getString(R.string.fin_applet_cancel), null));
        BottomSheet.Builder builder = new BottomSheet.Builder(getContext());
        builder.setMenuItems(menuItems).setListener(new BottomSheetListener() {
            // Records that an item was picked, so the dismissal that follows does not send a
            // second callback.
            private boolean handled;

            @Override
            public void onSheetItemSelected(BottomSheet sheet, MenuItem item, Object object) {
                handled = true;
                // The choice is matched by its visible title, not its id, so any other title,
                // including the Cancel entry, ends in onCancel.
                String title = item.getTitle().toString();
                if (activity.getString(R.string.fin_applet_album).equals(title)) {
                    PermissionKt.checkPermissions(activity,
                            new String[]{
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            },
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    // The picker offers only video types and allows a single
                                    // selection.
                                    String[] mimeTypes = new String[]{
                                            "video/*"
                                    };
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    intent.setType("video/*");
                                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);
                                    // The chosen document comes back through onActivityResult
                                    // under code 1.
                                    activity.startActivityForResult(intent, 1);
                                    return null;
                                }
                            },
                            null,
                            new Function1<Activity, Unit>() {
                                @Override
                                public Unit invoke(Activity it) {
                                    PermissionKt.onPermissionDenied(it);
                                    return null;
                                }
                            },
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    callback.onFail();
                                    return null;
                                }
                            },
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    callback.onFail();
                                    return null;
                                }
                            }
                    );
                } else if (activity.getString(R.string.fin_applet_camera).equals(title)) {
                    PermissionKt.checkPermissions(activity,
                            new String[]{Manifest.permission.CAMERA,
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            },
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    Uri videoFileUri = null;
                                    // The output target depends on the OS level: from Q a
                                    // MediaStore entry is created and its path resolved, from N a
                                    // file is made and turned into a Uri by
                                    // FileUtils.getUriForFile, and below N a plain file Uri is
                                    // handed to the camera.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                        videoFileUri = FileUtils.createMediaUri(activity, System.currentTimeMillis() + ".mp4", "video/mp4");
                                        cameraFilePath = FileUtils.getPath(activity, videoFileUri);
                                    } else {
                                        File videoFile;
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                            videoFile = FileUtils.createFile(System.currentTimeMillis() + ".mp4");
                                            videoFileUri = FileUtils.getUriForFile(activity, videoFile);
                                        } else {
                                            videoFile = FileUtils.createFile(System.currentTimeMillis() + ".mp4");
                                            videoFileUri = Uri.fromFile(videoFile);
                                        }
                                        // cameraFilePath must be set before the camera starts,
                                        // since onActivityResult reads only this field for code 2.
                                        cameraFilePath = videoFile.getAbsolutePath();
                                    }
                                    param.optString("camera", "back");
                                    // maxDuration is in seconds, as EXTRA_DURATION_LIMIT expects,
                                    // and defaults to 60; a quality value of 0 asks the camera for
                                    // low quality.
                                    int duration = param.optInt("maxDuration", 60);
                                    Intent videoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                                            .putExtra(MediaStore.EXTRA_OUTPUT, videoFileUri)
                                            .putExtra(MediaStore.EXTRA_DURATION_LIMIT, duration)
                                            .putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                                    // The recording comes back through onActivityResult under code
                                    // 2.
                                    activity.startActivityForResult(videoIntent, 2);
                                    return null;
                                }
                            },
                            null,
                            new Function1<Activity, Unit>() {
                                @Override
                                public Unit invoke(Activity it) {
                                    PermissionKt.onPermissionDenied(it);
                                    return null;
                                }
                            },
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    callback.onFail();
                                    return null;
                                }
                            },
                            new Function0<Unit>() {
                                @Override
                                public Unit invoke() {
                                    callback.onFail();
                                    return null;
                                }
                            }
                    );
                } else {
                    callback.onCancel();
                }
            }

            @Override
            public void onSheetShown(BottomSheet sheet, Object object) {

            }

            @Override
            public void onSheetDismissed(BottomSheet sheet, Object object, int dismissEvent) {
                // Closing the sheet without picking anything counts as a cancel; after a pick the
                // flag keeps this from firing again.
                if (!handled) {
                    callback.onCancel();
                }
            }
        }).show();
    }

    /**
     * Runs on the worker thread and makes each of its callbacks and toast changes through HANDLER.
     * It copies the clip into the mini-app temp folder, saves a quarter-size frame as the cover
     * and reports tempFilePath, coverImagePath, duration, size, width and height.
     */
    private void assembleVideoResult(final String videoPath, final ICallback callback) {
        if (TextUtils.isEmpty(videoPath)) {
            callback.onFail();
            return;
        }

        // The page is looked up once so that the page that showed the loading toast is the one
        // that hides it; the activity is cast to FinAppHomeActivity before the try block.
        final PageView pageView = ((FinAppHomeActivity) activity).getCurrentPageView();
        // Shows a loading toast with a title meaning loading while the copy and decoding run.
        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("title", "加载中");
                jsonObject.addProperty("image", "loading");
                if (pageView != null) {
                    pageView.showToast(true, jsonObject.toString());
                }
            }
        });
        try {
            retriever.setDataSource(videoPath);
            // The hash of the source path names both the copied clip and its cover, so choosing
            // the same source path twice writes to the same two temp files.
            String md5 = HexDigestUtils.md5("chooseVideo_" + videoPath);
            String videoName = "tmp_" + md5 + FileUtils.getFileSuffix(videoPath);
            String dir = apiContext.getAppConfig().getMiniAppTempPath(activity);
            File videoFile = new File(dir, videoName);
            String tempFilePath = FileUtils.copyFile(videoPath, videoFile.getAbsolutePath()) ? "finfile://" + videoName : "file:" + videoPath;
            // A negative time lets the retriever pick a representative frame rather than one at a
            // set position.
            Bitmap bitmap = retriever.getFrameAtTime(-1);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The cover is scaled to a quarter of each side, so a 1920x1080 frame becomes 480x270,
            // while width and height report the unscaled frame.
            bitmap = Bitmap.createScaledBitmap(bitmap, width / 4, height / 4, false); //压缩图
            String imageName = "tmp_" + md5 + ".png";
            FileUtils.saveBitmap(new File(dir, imageName), bitmap, Bitmap.CompressFormat.PNG, 50);
            String coverImagePath = "finfile://" + imageName;
            final JSONObject result = new JSONObject();
            result.put("tempFilePath", tempFilePath);
            result.put("coverImagePath", coverImagePath);
            // The duration metadata is in milliseconds; if it is missing, parseInt throws and the
            // catch below reports a failure.
            result.put("duration", Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
            result.put("size", FileUtils.getFileSize(videoFile.getAbsolutePath()));
            result.put("width", width);
            result.put("height", height);
            // The result and the toast removal are posted together, so the page stops showing
            // loading once the caller has its data.
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                    if (pageView != null) {
                        pageView.hideToast();
                    }
                }
            });
        } catch (Exception e) {
            // Any error from the retriever, the copy, the bitmap or the JSON takes this path,
            // which reports a failure and still removes the toast.
            FinAppTrace.e("VideoModule", "chooseVideo assemble result exception!");
            HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFail();
                    if (pageView != null) {
                        pageView.hideToast();
                    }
                }
            });
        }
    }
}
