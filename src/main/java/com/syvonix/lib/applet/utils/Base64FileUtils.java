/*
 * Helpers for base64 image strings. One checks whether a string is a data-URI image header,
 * another strips that header to leave the encoded payload, and a third decodes a base64 payload
 * and writes the bytes to a file path.
 */
package com.syvonix.lib.applet.utils;

import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;

import kotlin.text.StringsKt;

/**
 * base64 转 file
 */
public final class Base64FileUtils {

    public static final boolean isBase64Image(String imgStr){
        if (imgStr == null || StringsKt.isBlank(imgStr)) { // 图像数据为空
            return false;
        }
        // With no "base64," marker, the whole string is kept as the prefix. Example:
        // "data:image/png;base64,AAAA" gives "data:image/png;", which starts with "data:image/"
        // and contains ";", so it passes.
        String subStr = StringsKt.substringBefore(imgStr, "base64,", imgStr);
        if(subStr.startsWith("data:image/") && subStr.contains(";")){
            return true;
        }
        return false;
    }

    public static final String normalizeBase64(String base64String){
        if(isBase64Image(base64String)){
            // Returns only the text after ";base64,". Anything not recognised as an image data URI
            // gives "" rather than the input.
            return StringsKt.substringAfter(base64String,";base64,",base64String);
        }
        return "";
    }

    /**
     * 将Base64转换为File
     */
    public static final File saveBase64ToFile(String base64, String path) {
        // Expects the raw payload, not a full data URI. A value from normalizeBase64 fits here. A
        // blank payload or a blank path gives null before the file is touched.
        if (base64 == null || StringsKt.isBlank(base64)) { // 图像数据为空
            return null;
        }

        if (path == null || StringsKt.isBlank(path)) {
            return null;
        }

        FileOutputStream fos = null;
        File file = null;
        try {
            file = new File(path);
            if (!file.exists())
                file.createNewFile();
            // Base64解码
            byte[] b = Base64.decode(base64, Base64.DEFAULT);

            // FileOutputStream truncates the file, so an existing file is overwritten. Any
            // failure, including bad base64 rejected by Base64.decode, is caught and turns into a
            // null return.
            fos = new FileOutputStream(file);
            fos.write(b);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(fos);
        }
        return file;
    }
}
