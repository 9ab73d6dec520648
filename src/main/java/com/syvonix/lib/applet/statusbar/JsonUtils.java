/*
 * JSONObject helpers: an emptiness check by key count and the UTF-8 bytes of the object's text.
 */
package com.syvonix.lib.applet.statusbar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class JsonUtils {
    public static final boolean isEmpty(JSONObject json) {
        Intrinsics.checkParameterIsNotNull(json, "$this$isEmpty");
        // True only when the object has no keys; the cast to long does not change the result.
        return ((long) json.length()) < 1;
    }

    public static final byte[] toByteArray(JSONObject json) {
        Intrinsics.checkParameterIsNotNull(json, "$this$toByteArray");
        String jsonString = json.toString();
        Intrinsics.checkExpressionValueIsNotNull(jsonString, "toString()");
        // Encodes the toString() text as UTF-8.
        byte[] bytes = jsonString.getBytes(Charsets.UTF_8);
        Intrinsics.checkExpressionValueIsNotNull(bytes, "(this as java.lang.String).getBytes(charset)");
        return bytes;
    }
}
