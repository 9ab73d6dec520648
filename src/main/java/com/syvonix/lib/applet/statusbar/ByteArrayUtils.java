/*
 * Joins byte arrays into one and cuts one array into fixed-size chunks; mergeAll folds its inputs
 * pairwise through merge.
 */
package com.syvonix.lib.applet.statusbar;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;

public final class ByteArrayUtils {

    public static final byte[] merge(byte[] bytes, byte[] another) {
        Intrinsics.checkParameterIsNotNull(bytes, "$this$merge");
        Intrinsics.checkParameterIsNotNull(another, "another");
        int length = bytes.length;
        int length2 = another.length;
        // Result length is the sum of both lengths, with another copied right after bytes; neither
        // input is changed.
        byte[] merged = new byte[(length + length2)];
        System.arraycopy(bytes, 0, merged, 0, length);
        System.arraycopy(another, 0, merged, length, length2);
        return merged;
    }

    public static final byte[] mergeAll(byte[][] targets) {
        Intrinsics.checkParameterIsNotNull(targets, "$this$merge");
        int length = targets.length;
        // No inputs give null; a single input is returned as the same array, not a copy.
        if (length == 0) {
            return null;
        }
        if (length == 1) {
            return targets[0];
        }
        byte[] target = targets[0];
        for (int index = 1; index < length; index++) {
            byte[] another = targets[index];
            // Null entries are skipped, and a null first entry keeps the result null whatever
            // follows. Example: [2 bytes, null, 3 bytes] gives 5 bytes.
            if (another != null) {
                if (target != null) {
                    target = merge(target, another);
                } else {
                    target = null;
                }
            }
        }
        return target;
    }

    public static final byte[][] split(byte[] bytes, int size) {
        Intrinsics.checkParameterIsNotNull(bytes, "$this$split");
        int length = bytes.length;
        // Chunk count rounds up: 10 bytes with size 4 give ceil(2.5) = 3 chunks, [0,4), [4,8) and
        // [8,10); an empty array gives no chunks.
        int ceil = (int) Math.ceil(((double) length) / ((double) size));
        byte[][] result = new byte[0][];
        for (int index = 0; index < ceil; index++) {
            int start = index * size;
            int end = start + size;
            if (end > length) {
                end = length;
            }
            if (end > bytes.length) {
                StringBuilder append = new StringBuilder().append("toIndex (")
                        .append(end).append(") is greater than size (");
                throw new IndexOutOfBoundsException(append.append(bytes.length).append(").").toString());
            }
            byte[] chunk = Arrays.copyOfRange(bytes, start, end);
            Intrinsics.checkExpressionValueIsNotNull(chunk, "java.util.Arrays.copyOfR\u2026this, fromIndex, toIndex)");
            int count = result.length;
            // The result array grows by one slot per chunk, keeping chunks in input order.
            byte[][] grown = Arrays.copyOf(result, count + 1);
            grown[count] = chunk;
            result = grown;
        }
        return result;
    }
}
