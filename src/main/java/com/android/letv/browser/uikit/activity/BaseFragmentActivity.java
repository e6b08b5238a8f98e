/*
 * Gives activities built on it a set of lifecycle listeners and forwards framework callbacks to
 * them as integer codes, from 0 for onCreate through 13 for onSaveInstanceState, each sent after
 * the super call. The activity registers itself in onCreate, so its own onLifecycleChanged logs
 * each step and reports resume and pause to MobclickAgent analytics. onResume also notifies the
 * application's deliver component unless a subclass makes openDeliver return false. A plain
 * loading flag and startActivity shortcuts complete the base.
 */
package com.android.letv.browser.uikit.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.core.debug.logger.Logger;
import com.umeng.analytics.MobclickAgent;

import java.util.HashSet;

public abstract class BaseFragmentActivity extends FragmentActivity implements IActivity {

    /**
     * A HashSet, so registering the same listener twice keeps one entry and dispatch order is
     * unspecified. Listeners must not register or unregister from inside onLifecycleChanged, since
     * changing the set while dispatch iterates it throws ConcurrentModificationException.
     */
    private HashSet<ActivityLifecycleListener> activityLifecycleListeners = new HashSet<>();

    @Override
    public void registerActivityLifecycleListener(ActivityLifecycleListener lifecycleListener) {
        if (lifecycleListener ==null) return;
        activityLifecycleListeners.add(lifecycleListener);
    }

    @Override
    public void unregisterActivityLifecycleListener(ActivityLifecycleListener lifecycleListener) {
        if (lifecycleListener ==null) return;
        activityLifecycleListeners.remove(lifecycleListener);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the first dispatch lets this activity receive its own code 0.
        registerActivityLifecycleListener(this);
        dispatchActivityLifecycleListener(0);
    }

    @Override
    public boolean openDeliver(){
        return true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        dispatchActivityLifecycleListener(1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        dispatchActivityLifecycleListener(2);
        // Runs after code 2 is dispatched, so listeners see the resume before the deliver update.
        if(openDeliver()) {
            BaseApplication.getApplication().getDeliverApp().onUpdateDeliver(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        dispatchActivityLifecycleListener(3);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchActivityLifecycleListener(4);
    }

    @Override
    protected void onPause() {
        super.onPause();
        dispatchActivityLifecycleListener(5);
    }

    @Override
    protected void onStop() {
        super.onStop();
        dispatchActivityLifecycleListener(6);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dispatchActivityLifecycleListener(7);
        // Unregistered only after code 7 so the activity still logs its own destroy; any later
        // window detach reaches only the remaining listeners.
        unregisterActivityLifecycleListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dispatchActivityLifecycleListener(8);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        dispatchActivityLifecycleListener(9);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        dispatchActivityLifecycleListener(10);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        dispatchActivityLifecycleListener(11);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        dispatchActivityLifecycleListener(12);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        dispatchActivityLifecycleListener(13);
    }

    @Override
    public void onLifecycleChanged(IActivity activity, int lifeState) {
        // The bounds check only skips logging for codes outside the name table; the switch below
        // still runs for them.
        if (lifeState >= 0 && lifeState < sLifecycleNames.length) {
            Logger.i("[" + activity.getClass().getSimpleName() + "] " + sLifecycleNames[lifeState]);
        }
        // Only codes 2 (onResume) and 5 (onPause) feed analytics; every other code is log-only.
        switch (lifeState) {
            case 2:
                MobclickAgent.onResume(getContext());
                break;
            case 5:
                MobclickAgent.onPause(getContext());
                break;
        }
    }

    private void dispatchActivityLifecycleListener(int lifecycleState) {
        for (ActivityLifecycleListener listener : activityLifecycleListeners) {
            if (listener != null) {
                listener.onLifecycleChanged(this, lifecycleState);
            }
        }
    }

    public void nextActivity(Intent next) {
        startActivity(next);
    }

    public void nextActivity(Class next) {
        // Builds an explicit intent with this activity as the context.
        startActivity(new Intent(getContext(), next));
    }

    public void nextActivityForResult(Intent next, int code) {
        startActivityForResult(next, code);
    }

    /**
     * Flag only; BaseTitleActivity overrides show and hide to add a dialog and reads the flag back
     * through isLoading().
     */
    private boolean mIsLoading; 
    
    public void showLoading() {
        mIsLoading = true;
    }

    public void hideLoading(){
        mIsLoading = false;
    }
    
    public boolean isLoading() {
        return mIsLoading;
    }
}
