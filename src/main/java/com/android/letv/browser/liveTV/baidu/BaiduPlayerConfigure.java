/*
 * Lazily created singleton that holds player-choice constants, the AK/SK credentials that
 * BaiduCpuSoChecker passes to VersionManager, shared-preference names, and an in-memory flag for
 * whether the Baidu player is used.
 */
package com.android.letv.browser.liveTV.baidu;

public class BaiduPlayerConfigure {
    public static final int USE_DEFAULTPLAYER = 0;
    public static final int USE_VIDEOPLAYER = 1;
    public static final int USE_BAIDUPLAYER = 2;
    public static final String AK = "YOUR_BAIDU_AK";
    public static final String SK = "YOUR_BAIDU_SK";
    public static final String BAIDU_PLAYER_SHAREDPREFERENCES = "baidu_player_sharepreferences";
    public static final String PLAYER_DEFAULT_SETTING = "baidu_default_setting";
    private static BaiduPlayerConfigure baiduPlayerConfigure;
    
    /**
     * Private, so getInstance is the only way to obtain the object.
     */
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
    
    /**
     * Kept only in memory, so it is false again whenever the process starts.
     */
    private boolean useBaiduPlayer = false;
    
    public boolean useBaiduPlayer() {
        return useBaiduPlayer;
    }
    
    public void setUseBaiduPlayer(boolean value) {
        useBaiduPlayer = value;
    }
}
