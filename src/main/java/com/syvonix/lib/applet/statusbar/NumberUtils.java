/*
 * Null-tolerant helpers for boxed numbers: fallbacks for null, and comparisons that give null a
 * fixed answer.
 */
package com.syvonix.lib.applet.statusbar;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class NumberUtils {
    public static final <T extends Number> T orDefault(T $this$orDefault, T number) {
        Intrinsics.checkParameterIsNotNull(number, "number");
        return $this$orDefault != null ? $this$orDefault : number;
    }

    public static final <T extends Number> T orZero(T $this$orZero) {
        // The fallback is always an Integer 0, whatever T is.
        return orDefault($this$orZero, (T) Integer.valueOf(0));
    }

    public static final <T extends Number> boolean stringEquals(T $this$stringEquals, T number) {
        Intrinsics.checkParameterIsNotNull(number, "number");
        // Compares by string prefix: 123 with 12 gives "123".startsWith("12"), true; a null
        // receiver compares as "null".
        return StringsKt.startsWith(String.valueOf($this$stringEquals), number.toString(), false);
    }

    public static final boolean greaterThan(Integer $this$greaterThan, int number) {
        // Null is never greater, while lessThan below counts null as less than any number.
        return $this$greaterThan != null && $this$greaterThan.intValue() > number;
    }

    public static final boolean lessThan(Integer $this$lessThan, int number) {
        return $this$lessThan == null || $this$lessThan.intValue() < number;
    }
}
