package com.android.letv.browser.common.core.internet;

/**
 * 接口回调: receives the model of a finished request on the main thread.
 */
public interface ApiCallback<T> {
    void onResult(T result);
}
