package com.syvonix.lib.applet.statusbar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class JsonUtils {
    public static final boolean isEmpty(JSONObject $this$isEmpty) {
        Intrinsics.checkParameterIsNotNull($this$isEmpty, "$this$isEmpty");
        // True only when the object has no keys.
        return ((long) $this$isEmpty.length()) < 1;
    }

    public static final byte[] toByteArray(JSONObject $this$toByteArray) {
        Intrinsics.checkParameterIsNotNull($this$toByteArray, "$this$toByteArray");
        String jsonString = $this$toByteArray.toString();
        Intrinsics.checkExpressionValueIsNotNull(jsonString, "toString()");
        // Encodes the toString() text as UTF-8.
        byte[] bytes = jsonString.getBytes(Charsets.UTF_8);
        Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
        return bytes;
    }
}
