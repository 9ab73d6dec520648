/*
 * Maps each zip4j ProgressMonitor.Result constant to a small branch number by its ordinal, so that
 * switch statements can branch on these codes.
 */
package com.syvonix.lib.applet.utils;

/**
 * 状态枚举到 switch 分支序号的映射
 */
public final class TaskStateSwitchMap {
    /**
     * Sized to the number of Result constants. SUCCESS maps to 1, ERROR to 2 and CANCELLED to 3,
     * and any other constant keeps the default 0.
     */
    public static final int[] $SwitchMap$net$lingala$zip4j$progress$ProgressMonitor$Result = new int[net.lingala.zip4j.progress.ProgressMonitor.Result.values().length];

    static {
        $SwitchMap$net$lingala$zip4j$progress$ProgressMonitor$Result[net.lingala.zip4j.progress.ProgressMonitor.Result.SUCCESS.ordinal()] = 1;
        $SwitchMap$net$lingala$zip4j$progress$ProgressMonitor$Result[net.lingala.zip4j.progress.ProgressMonitor.Result.ERROR.ordinal()] = 2;
        $SwitchMap$net$lingala$zip4j$progress$ProgressMonitor$Result[net.lingala.zip4j.progress.ProgressMonitor.Result.CANCELLED.ordinal()] = 3;
    }
}
