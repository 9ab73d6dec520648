package com.syvonix.lib.applet.statusbar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FilePathUtils {
    public static final String getFileName(String path) {
        Intrinsics.checkParameterIsNotNull(path, "$this$fileName");
        String fileName = StringsKt.substringAfterLast(path, "/", path);
        // A blank name is returned as null instead of as text.
        return StringsKt.isBlank(fileName) ? null : fileName;
    }

    public static final String getFileExt(String path) {
        Intrinsics.checkParameterIsNotNull(path, "$this$fileExt");
        String ext = StringsKt.substringAfterLast(StringsKt.substringAfterLast(path, "/", path), ".", "");
        // The text after the last '.' is kept; a blank result becomes null.
        return StringsKt.isBlank(ext) ? null : ext;
    }
}
