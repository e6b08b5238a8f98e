/*
 * Persists the user's choice between the Baidu player and the default player as an int in
 * SharedPreferences behind a lazily created singleton, and holds the AK/SK pair that
 * BaiduCpuSoChecker passes with its VersionManager requests.
 */
package com.android.letv.browser.liveTV;

import android.content.Context;

import com.android.letv.browser.Browser;

public class BaiduPlayerConfigure {
    public static final String AK = "YOUR_BAIDU_AK";
    public static final String BAIDU_PLAYER_SHAREDPREFERENCES = "baidu_player_sharepreferences";
    public static final String PLAYER_DEFAULT_SETTING = "baidu_default_setting";
    public static final String SK = "YOUR_BAIDU_SK";
    public static final int USE_BAIDUPLAYER = 1;
    public static final int USE_DEFAULTPLAYER = 0;
    /**
     * Has the same value as USE_DEFAULTPLAYER, so a stored 0 means either.
     */
    public static final int USE_VIDEOPLAYER = 0;
    private static BaiduPlayerConfigure baiduPlayerConfigure;
    private boolean useBaiduPlayer = false;

    private BaiduPlayerConfigure() {
    }

    public static BaiduPlayerConfigure getInstance() {
        if (baiduPlayerConfigure == null) {
            synchronized (BaiduPlayerConfigure.class) {
                if (baiduPlayerConfigure == null) {
                    baiduPlayerConfigure = new BaiduPlayerConfigure();
                }
            }
        }
        return baiduPlayerConfigure;
    }

    public boolean useBaiduPlayer() {
        // Re-reads the preference on every call; a missing value counts as the default player, so
        // the answer is false.
        useBaiduPlayer = Browser.getBrowserApp().getApplicationContext().getSharedPreferences(BAIDU_PLAYER_SHAREDPREFERENCES, Context.MODE_PRIVATE).getInt(PLAYER_DEFAULT_SETTING, USE_DEFAULTPLAYER) == USE_BAIDUPLAYER;
        return useBaiduPlayer;
    }

    public void setUseBaiduPlayer(boolean useBaiduPlayer) {
        this.useBaiduPlayer = useBaiduPlayer;
        // apply writes to disk in the background, but later reads in this process already see the
        // new value.
        Browser.getBrowserApp().getApplicationContext().getSharedPreferences(BAIDU_PLAYER_SHAREDPREFERENCES, Context.MODE_PRIVATE).edit().putInt(PLAYER_DEFAULT_SETTING, useBaiduPlayer ? USE_BAIDUPLAYER : USE_DEFAULTPLAYER).apply();
    }
}
