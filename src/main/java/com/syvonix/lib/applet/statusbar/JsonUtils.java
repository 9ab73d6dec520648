package com.syvonix.lib.applet.statusbar;

import f.k.c.i;

import org.json.JSONObject;

public final class JsonUtils {
    public static final boolean isEmpty(JSONObject $this$isEmpty) {
        if ($this$isEmpty != null) {
            // True only when the object has no keys.
            return ((long) $this$isEmpty.length()) < 1;
        }
        i.a("$this$isEmpty");
        throw null;
    }

    public static final byte[] toByteArray(JSONObject $this$toByteArray) {
        if ($this$toByteArray == null) {
            i.a("$this$toByteArray");
            throw null;
        }
        String jsonString = $this$toByteArray.toString();
        i.a((Object) jsonString, "toString()");
        // Encodes the toString() text with the charset f.p.a_2.a.
        byte[] bytes = jsonString.getBytes(f.p.a_2.a);
        i.a(bytes, "(this as java.lang.String).getBytes(charset)");
        return bytes;
    }
}
