package com.android.letv.browser.uikit.activity;

/**
 * Told of each lifecycle step of an IActivity, as the state number BaseFragmentActivity sends:
 * the index into sLifecycleNames.
 */
public interface ActivityLifecycleListener {

    String[] sLifecycleNames = {
            "onCreate", "onStart", "onResume", "onAttachedToWindow", "onNewIntent", "onPause",
            "onStop", "onDestroy", "onDetachedFromWindow", "onLowMemory", "onPostResume",
            "onRestart", "onRestoreInstanceState", "onSaveInstanceState"
    };

    void onLifecycleChanged(IActivity activity, int lifeState);
}
