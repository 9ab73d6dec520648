/*
 * Supplies the inverse of a captured flag as a boxed Boolean; OpenAppletRunnable passes
 * isHotStart, so it yields true exactly when isHotStart is false.
 */
package com.syvonix.lib.applet.ipc;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class NegatedFlagSupplier extends Lambda implements Function0 {
    private final boolean flag;

    private final boolean doInvoke() {
        return !flag;
    }

    public NegatedFlagSupplier(boolean flag) {
        super(0);
        this.flag = flag;
    }

    public Object invoke() {
        return Boolean.valueOf(doInvoke());
    }
}
