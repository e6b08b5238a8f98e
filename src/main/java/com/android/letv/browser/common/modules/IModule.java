package com.android.letv.browser.common.modules;

/** A part of the application that BaseApplication.onPrepareModule sets up. */
public interface IModule {
}
