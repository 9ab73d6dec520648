package com.syvonix.lib.applet.statusbar;

import f.k.c.i;
import f.p.m;

public final class FilePathUtils {
    public static final String getFileName(String $this$fileName) {
        if ($this$fileName == null) {
            i.a("$this$fileName");
            throw null;
        }
        String fileName = m.a($this$fileName, "/", null, 2);
        // A name for which m.b holds is returned as null instead of as text.
        return m.b((CharSequence) fileName) ? null : fileName;
    }

    public static final String getFileExt(String $this$fileExt) {
        if ($this$fileExt != null) {
            String ext = m.b(m.a($this$fileExt, "/", null, 2), ".", "");
            // The text after the last '.' is kept; a result for which m.b holds becomes null.
            return m.b((CharSequence) ext) ? null : ext;
        }
        i.a("$this$fileExt");
        throw null;
    }
}
