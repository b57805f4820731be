package com.xy.common.xysdk.util;

/**
 * 结果回调接口
 * @param <T> 返回数据类型
 */
public interface ResultCallback<T> {
    /**
     * 处理结果
     * @param event 事件类型
     * @param result 返回结果
     */
    void onResult(ApiEvent event, T result);
}
