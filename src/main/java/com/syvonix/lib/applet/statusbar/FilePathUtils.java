package com.syvonix.lib.applet.statusbar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class FilePathUtils {
    public static final String getFileName(String $this$fileName) {
        Intrinsics.checkParameterIsNotNull($this$fileName, "$this$fileName");
        String fileName = StringsKt.substringAfterLast($this$fileName, "/", $this$fileName);
        // A blank name is returned as null instead of as text.
        return StringsKt.isBlank(fileName) ? null : fileName;
    }

    public static final String getFileExt(String $this$fileExt) {
        Intrinsics.checkParameterIsNotNull($this$fileExt, "$this$fileExt");
        String ext = StringsKt.substringAfterLast(StringsKt.substringAfterLast($this$fileExt, "/", $this$fileExt), ".", "");
        // The text after the last '.' is kept; a blank result becomes null.
        return StringsKt.isBlank(ext) ? null : ext;
    }
}
