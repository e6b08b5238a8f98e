package com.android.letv.browser.common.modules.property;

import android.provider.Settings;

import com.android.letv.browser.common.app.BaseApplication;

/** Properties of the device the app runs on. */
public class PhoneProperties {

    /** The device's Android id. */
    public static String getDeviceId() {
        return Settings.Secure.getString(BaseApplication.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }
}
