/*
 * Keeps a singleton that holds the Baidu AK/SK used by the other player classes and the saved
 * choice of whether to play through the Baidu player. useBaiduPlayer re-reads that choice from
 * SharedPreferences on each call and caches it; setUseBaiduPlayer updates the cache and stores 1
 * or 0.
 */
package com.android.letv.browser.liveTV.features.baiduplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.letv.browser.common.app.BaseApplication;

public class BaiduPlayerConfigure {

	public static final String BAIDU_PLAYER_SHAREDPREFERENCES = "baidu_player_sharepreferences";
	public static final String PLAYER_DEFAULT_SETTING = "baidu_default_setting";
	private static BaiduPlayerConfigure baiduPlayerConfigure;
	private boolean  useBaiduPlayer = false;
	
	public static final String AK = "YOUR_BAIDU_AK";
	public static final String SK = "YOUR_BAIDU_SK";
	
	public static final int USE_DEFAULTPLAYER = 0;
	
	public static final int USE_VIDEOPLAYER = 0;
	
	public static final int USE_BAIDUPLAYER = 1;
	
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
		
		SharedPreferences mPre = BaseApplication.getApplication().getSharedPreferences(BAIDU_PLAYER_SHAREDPREFERENCES,
				Context.MODE_PRIVATE);
		// Defaults to 0 when nothing is stored, so the answer is false until
		// setUseBaiduPlayer(true) is called; any stored value other than 1 also reads as false.
		int useBaiduPlayer = mPre.getInt(PLAYER_DEFAULT_SETTING, USE_VIDEOPLAYER);
		this.useBaiduPlayer = (useBaiduPlayer == 1);
		
		return this.useBaiduPlayer;
	}
	
	/**
	 * 是否使用百度云点播
	 * 
	 */
	public void setUseBaiduPlayer(boolean bingo){
		this.useBaiduPlayer = bingo;
		// apply updates the in-memory preferences at once and writes to disk in the background, so
		// a following useBaiduPlayer call already sees the new value.
		BaseApplication.getApplication().getSharedPreferences(BAIDU_PLAYER_SHAREDPREFERENCES, Context.MODE_PRIVATE)
				.edit().putInt(PLAYER_DEFAULT_SETTING, bingo ? USE_BAIDUPLAYER : USE_VIDEOPLAYER).apply();
	}
	
}
