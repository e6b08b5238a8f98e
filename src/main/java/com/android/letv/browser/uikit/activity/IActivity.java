/*
 * Contract for the base activities: a listener registry, a deliver switch and context access.
 * Because it extends ActivityLifecycleListener, an implementing activity can register itself and
 * receive its own lifecycle codes.
 */
package com.android.letv.browser.uikit.activity;

import android.content.Context;

public interface IActivity extends ActivityLifecycleListener {

    /**
     * 添加生命周期监听器
     *
     * @param lifecycleListener 生命周期监听器
     *
     * @see #unregisterActivityLifecycleListener(ActivityLifecycleListener)
     */
    void registerActivityLifecycleListener(ActivityLifecycleListener lifecycleListener);

    /**
     * 移除生命周期监听器
     *
     * @param lifecycleListener 生命周期监听器
     *
     * @see #registerActivityLifecycleListener(ActivityLifecycleListener)
     */
    void unregisterActivityLifecycleListener(ActivityLifecycleListener lifecycleListener);

    boolean openDeliver();
    Context getContext();
}
