/*
 * Turns base64 image data into a temporary PNG file and reports its path. The decoded bytes are
 * written to a file named from an MD5 hash of the input and decoded back into a bitmap. The bitmap
 * may then be cropped and scaled before it overwrites that same file. Every failure, whether
 * decoding, cropping or writing, ends in callback.onFail.
 */
package com.syvonix.lib.applet.api.finstore;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.syvonix.lib.applet.api.ApiListener;
import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.utils.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageApi extends BaseApi {
    public ApiListener apiListener;

    public ImageApi(Context context, ApiListener apiListener) {
        super(context);
        this.apiListener = apiListener;
    }

    /**
     * Hex-encodes the MD5 digest, two lowercase digits per byte: byte 0x0A gives i=10, which is
     * below 16, so "0" and then "a" are appended to make "0a". Returns null only if the platform
     * lacks MD5.
     */
    private String md5Hex(String myinfo) {
        String result;
        MessageDigest md5;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(myinfo.getBytes(StandardCharsets.UTF_8));
            StringBuilder stringBuilder = new StringBuilder(2 * bytes.length);
            for (byte b : bytes) {
                int i = b & 255;
                if (i < 16) {
                    stringBuilder.append("0");
                }
                stringBuilder.append(Integer.toHexString(i));
            }
            result = stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }


    @Override
    public String[] apis() {
        return new String[]{"base64ToTempFilePath"};
    }


    @Override
    public void invoke(String event, JSONObject params, ICallback callback) {
        // The event name is not checked, since apis declares only base64ToTempFilePath.
        String base64data = params.optString("base64Data");
        String dir = apiListener.getAppConfig().getMiniAppTempPath(getContext());
        // The same base64 input always yields the same name, so repeated calls reuse and overwrite
        // one file.
        String tmpName = "tmp_" + md5Hex(base64data) + ".png";
        File destFile = new File(dir, tmpName);
        FileOutputStream fop;
        try {
            // Base64.decode throws IllegalArgumentException on bad input, which the catch below
            // turns into onFail.
            byte[] bytes = Base64.decode(base64data, Base64.DEFAULT);
            destFile.createNewFile();
            // Opening the stream truncates any existing file, so a leftover file from an earlier
            // call is replaced; createNewFile only makes sure it exists.
            fop = new FileOutputStream(destFile);
            try {
                fop.write(bytes);
            } finally {
                fop.close();
            }

            // The raw bytes must already be an encoded image such as PNG or JPEG; otherwise
            // decodeFile returns null.
            Bitmap bitmap = BitmapFactory.decodeFile(destFile.getAbsolutePath());
            if (bitmap == null) {
                callback.onFail();
                return;
            }
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                callback.onFail();
                return;
            }
            final int x = Math.max(0, params.optInt("x", 0));
            final int y = Math.max(0, params.optInt("y", 0));
            // Width and height default to the rest of the image past the offset. For a 100x80
            // bitmap with x=10 and y=0, they become 90 and 80. A negative result clamps to 0, and
            // then cropping is skipped.
            final int width = Math.max(0, params.optInt("width", bitmapWidth - x));
            final int height = Math.max(0, params.optInt("height", bitmapHeight - y));
            if (width > 0 && height > 0) {
                // Throws IllegalArgumentException when the rectangle goes past the bitmap's edges;
                // that exception is caught below.
                bitmap = Bitmap.createBitmap(bitmap, x, y, width, height);
            }
            if (bitmap == null) {
                callback.onFail();
                return;
            }
            bitmapWidth = bitmap.getWidth();
            bitmapHeight = bitmap.getHeight();
            if (bitmapWidth == 0 || bitmapHeight == 0) {
                callback.onFail();
                return;
            }
            // optInt returns 0 when the key is missing, so scaling only happens when both target
            // sizes are given and positive.
            final int destWidth = Math.max(0, params.optInt("destWidth"));
            final int destHeight = Math.max(0, params.optInt("destHeight"));
            if (destWidth > 0 && destHeight > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, destWidth, destHeight, true);
            }
            // Overwrites the same temp file with the processed bitmap. PNG is lossless, so the
            // quality value has no effect.
            FileUtils.saveBitmap(destFile, bitmap, Bitmap.CompressFormat.PNG, 100);
            JSONObject ret = new JSONObject();

            ret.put("errMsg", "base64ToTempFilePath:ok");
            ret.put("tempFilePath", String.format("%s%s", "finfile://", tmpName));
            callback.onSuccess(ret);
        } catch (IOException | JSONException | IllegalArgumentException e) {
            e.printStackTrace();
            callback.onFail();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

}
