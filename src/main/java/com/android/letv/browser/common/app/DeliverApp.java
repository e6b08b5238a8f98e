package com.android.letv.browser.common.app;

import com.android.letv.browser.uikit.activity.IActivity;

/** What the app delivers its updates to: the activity that came to the front last. */
public class DeliverApp {

    private IActivity mFront;

    /** Called by each activity that takes deliveries as it resumes. */
    public void onUpdateDeliver(IActivity activity) {
        mFront = activity;
    }
}
