package com.android.letv.browser.common.app;

import android.app.Application;
import android.content.Context;

import com.android.letv.browser.common.modules.IModule;

/**
 * Application base: keeps the running application for code that has no context at hand, and the
 * process-wide flags that live TV and the settings share.
 */
public class BaseApplication extends Application {

    /** Set by the settings' live-TV reset; LiveTvView reloads the channel list while it is true. */
    public static boolean mShouldRefreshChannelList = true;

    private static BaseApplication sApplication;

    private final DeliverApp mDeliverApp = new DeliverApp();

    @Override
    public void onCreate() {
        sApplication = this;
        super.onCreate();
    }

    public static BaseApplication getApplication() {
        return sApplication;
    }

    public DeliverApp getDeliverApp() {
        return mDeliverApp;
    }

    /** Called for each module that the application prepares; subclasses set their modules up here. */
    public void onPrepareModule(Context context, IModule module) {
    }
}
