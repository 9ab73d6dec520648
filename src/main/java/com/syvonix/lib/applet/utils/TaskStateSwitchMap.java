package com.syvonix.lib.applet.utils;

/**
 * 状态枚举到 switch 分支序号的映射
 */
public final class TaskStateSwitchMap {
    /**
     * Sized by values().length and indexed by ordinal(), so entries follow the enum if constants
     * are reordered. Unlisted states stay 0.
     */
    public static final int[] $SwitchMap$com$syvonix$lib$applet$c$e$g$a_2$a_3 = new int[com.syvonix.lib.applet.c.e.g.a_2.a_3.values().length];

    static {
        $SwitchMap$com$syvonix$lib$applet$c$e$g$a_2$a_3[com.syvonix.lib.applet.c.e.g.a_2.a_3.SUCCESS.ordinal()] = 1;
        $SwitchMap$com$syvonix$lib$applet$c$e$g$a_2$a_3[com.syvonix.lib.applet.c.e.g.a_2.a_3.ERROR.ordinal()] = 2;
        $SwitchMap$com$syvonix$lib$applet$c$e$g$a_2$a_3[com.syvonix.lib.applet.c.e.g.a_2.a_3.CANCELLED.ordinal()] = 3;
    }
}
