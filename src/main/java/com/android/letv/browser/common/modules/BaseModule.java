package com.android.letv.browser.common.modules;

import android.content.Context;

/**
 * A module that ModuleManager builds once and sets up with the application context.
 */
public abstract class BaseModule implements IModule {

    public abstract void setup(Context context);
}
