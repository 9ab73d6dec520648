/*
 * Returns the byte count reported by available() on a stream over the file. For a missing file it
 * creates an empty file, logs an error and returns 0.
 */
package com.syvonix.lib.applet.utils;

import com.syvonix.lib.applet.client.FinAppTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 获取文件的大小
 */
public class FileSizeUtils {
    public static long getFileSize(File file) throws IOException {
        long size = 0;
        if (file.exists()){
            FileInputStream fis = new FileInputStream(file);
            try {
                size = fis.available();
            } finally {
                // The finally block closes the stream even if available() throws, and the
                // exception still propagates to the caller.
                fis.close();
            }
        }else{
            file.createNewFile();
            FinAppTrace.e("获取文件大小","文件不存在!");
        }
        return size;
    }

}
