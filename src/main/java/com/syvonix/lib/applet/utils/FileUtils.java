package com.syvonix.lib.applet.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * File helpers of the applet APIs: copying, digests, bitmaps, media-store entries and content URIs.
 */
public final class FileUtils {

    /**
     * Authority of modules.provider.FinAppletFileProvider: the app's package name plus this suffix.
     */
    public static final String FILE_PROVIDER_AUTHORITY_SUFFIX = ".finapplet.fileprovider";

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean deleteFile(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return file.delete();
    }

    /**
     * Copies the stream into path, creating the parent directories, and closes the stream.
     */
    public static void writeStreamToFile(InputStream is, String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            copy(is, os);
        } finally {
            IoUtils.closeQuietly(is, os);
        }
    }

    private static void copy(InputStream is, OutputStream os) throws IOException {
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) >= 0) {
            os.write(buffer, 0, len);
        }
        os.flush();
    }

    /**
     * Writes the stream to dir/name and returns that path. The mime type plays no part in a file
     * write. A null stream or a failed write leaves no file there, which the caller checks.
     */
    public static String writeToFile(InputStream is, String dir, String name, String mimeType) {
        File file = new File(dir, name);
        if (is != null) {
            try {
                writeStreamToFile(is, file.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
            }
        }
        return file.getAbsolutePath();
    }

    /**
     * The file: URL of a local path, without a trailing separator.
     */
    public static String getFileUrl(String path) {
        return Uri.fromFile(new File(path)).toString();
    }

    /**
     * The file's text as UTF-8; "" for a null, missing or unreadable file.
     */
    public static String readText(File file) {
        if (file == null || !file.isFile()) {
            return "";
        }
        try {
            return new String(readBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        FileInputStream is = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int len;
            while (off < data.length && (len = is.read(data, off, data.length - off)) > 0) {
                off += len;
            }
            return data;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * The suffix of the last path segment with its dot, e.g. ".png" for "a/b.png"; "" when there is
     * none.
     */
    public static String getFileSuffix(String path) {
        if (path == null) {
            return "";
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot) : "";
    }

    public static String getFileMd5(File file) {
        return digest(file, "MD5");
    }

    public static String getFileSha1(String path) {
        return digest(new File(path), "SHA-1");
    }

    /**
     * Lowercase hex digest of the file's content; null when it cannot be read.
     */
    private static String digest(File file, String algorithm) {
        InputStream is = null;
        try {
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            is = new FileInputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = is.read(buffer)) > 0) {
                digest.update(buffer, 0, len);
            }
            return HexDigestUtils.bytesToHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Copies src to dst, creating dst's parent directories. False when src is not a file or the
     * copy fails.
     */
    public static boolean copyFile(String src, String dst) {
        if (src == null || dst == null || !new File(src).isFile()) {
            return false;
        }
        try {
            writeStreamToFile(new FileInputStream(src), dst);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Size in bytes; 0 for a missing file.
     */
    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static boolean saveBitmap(File file, Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            boolean saved = bitmap.compress(format, quality, os);
            os.flush();
            return saved;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            IoUtils.closeQuietly(os);
        }
    }

    /**
     * Only JPEG and WebP lose detail by quality; other images are made smaller by scale.
     */
    public static boolean canCompressByQuality(String path) {
        return compressFormatOf(path) != Bitmap.CompressFormat.PNG;
    }

    /**
     * Re-encodes src into dst at the quality (0-100), in the format of src's suffix.
     */
    public static boolean compressByQuality(String src, String dst, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        return bitmap != null && saveBitmap(new File(dst), bitmap, compressFormatOf(src), quality);
    }

    /**
     * Decodes src at 1/scale of its width and height and saves it into dst in the format of src's
     * suffix.
     */
    public static boolean compressByScale(String src, String dst, int scale) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(src, options);
        int width = Math.max(options.outWidth / Math.max(scale, 1), 1);
        int height = Math.max(options.outHeight / Math.max(scale, 1), 1);
        options.inJustDecodeBounds = false;
        options.inSampleSize = Math.max(scale, 1);
        Bitmap bitmap = BitmapFactory.decodeFile(src, options);
        if (bitmap != null && (bitmap.getWidth() != width || bitmap.getHeight() != height)) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap != null && saveBitmap(new File(dst), bitmap, compressFormatOf(src), 100);
    }

    private static Bitmap.CompressFormat compressFormatOf(String path) {
        String suffix = getFileSuffix(path).toLowerCase();
        if (".jpg".equals(suffix) || ".jpeg".equals(suffix)) {
            return Bitmap.CompressFormat.JPEG;
        }
        return ".webp".equals(suffix) ? Bitmap.CompressFormat.WEBP : Bitmap.CompressFormat.PNG;
    }

    /**
     * The content resolver's type for a content: URI, else the type of the path's suffix.
     */
    public static String getMimeType(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return context.getContentResolver().getType(uri);
        }
        String suffix = getFileSuffix(uri.getPath());
        return suffix.isEmpty() ? null
                : MimeTypeMap.getSingleton().getMimeTypeFromExtension(suffix.substring(1).toLowerCase());
    }

    /**
     * The local path behind a file: URI, a media or external-storage document, or a content: URI
     * with a data column; null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String[] id = DocumentsContract.getDocumentId(uri).split(":", 2);
            if (id.length < 2) {
                return null;
            }
            if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
                return "primary".equalsIgnoreCase(id[0])
                        ? Environment.getExternalStorageDirectory() + File.separator + id[1] : null;
            }
            if ("raw".equals(id[0])) {
                return id[1];
            }
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                Uri media = "video".equals(id[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        : "audio".equals(id[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                return queryData(context, media, MediaStore.MediaColumns._ID + "=?", new String[]{id[1]});
            }
            return null;
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return queryData(context, uri, null, null);
        }
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, args, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * A new media-store entry in DCIM (Android Q and later), for the camera to write into: a video
     * entry for a video/ type, else an image entry. Null when the store refuses it.
     */
    public static Uri createMediaUri(Context context, String name, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
        Uri collection = mimeType != null && mimeType.startsWith("video/")
                ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        return context.getContentResolver().insert(collection, values);
    }

    /**
     * A file of that name in the public DCIM directory (before Android Q), for the camera to write
     * into.
     */
    public static File createFile(String name) {
        // The same directory as getExternalStoragePublicDirectory(DCIM), built from the root that
        // the provider's external-path serves.
        File dir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
        dir.mkdirs();
        return new File(dir, name);
    }

    /**
     * A content: URI for the file through FinAppletFileProvider, to hand to other apps.
     */
    public static Uri getUriForFile(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + FILE_PROVIDER_AUTHORITY_SUFFIX, file);
    }

    /**
     * Copies src into the public directory dir as name, so that galleries and file managers see
     * it: through the media store from Android Q on (a video under Movies), else as a file that the
     * media scanner is told of.
     */
    public static boolean saveToPublicDirectory(Context context, File src, File dir, String name, String mimeType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            File dst = new File(dir, name);
            if (!copyFile(src.getAbsolutePath(), dst.getAbsolutePath())) {
                return false;
            }
            MediaScannerConnection.scanFile(context, new String[]{dst.getAbsolutePath()}, new String[]{mimeType}, null);
            return true;
        }
        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        String relativePath = mimeType != null && mimeType.startsWith("video/") ? Environment.DIRECTORY_MOVIES
                : dir.getAbsolutePath().startsWith(root + File.separator)
                ? dir.getAbsolutePath().substring(root.length() + 1) : Environment.DIRECTORY_DOWNLOADS;
        Uri collection = relativePath.startsWith(Environment.DIRECTORY_DOWNLOADS) ? MediaStore.Downloads.EXTERNAL_CONTENT_URI
                : mimeType != null && mimeType.startsWith("video/") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
        ContentResolver resolver = context.getContentResolver();
        Uri uri = resolver.insert(collection, values);
        if (uri == null) {
            return false;
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(src);
            os = resolver.openOutputStream(uri);
            if (os == null) {
                throw new IOException("No output stream for " + uri);
            }
            copy(is, os);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            resolver.delete(uri, null, null);
            return false;
        } finally {
            IoUtils.closeQuietly(is, os);
        }
    }
}
