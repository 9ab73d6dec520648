package com.syvonix.lib.applet.image.target;

/**
 * 加载目标
 *
 * @param <T> 加载结果的类型
 */
public interface LoadTarget<T> {

    /**
     * 加载成功回调
     *
     * @param result 加载结果
     */
    void onLoadSuccess(T result);

    /**
     * 加载失败回调
     */
    void onLoadFailure();
}
