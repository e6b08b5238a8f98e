/*
 * Keeps a static reference to itself, set in onCreate, so other code can reach the running service
 * through getDownloadService, and fetches the DownLoadManager instance on creation; binding always
 * returns null.
 */
package com.android.letv.browser.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.android.letv.browser.download.manager.DownLoadManager;

public class DownloadService extends Service {
	private DownLoadManager downLoadManager;
	private static DownloadService instance;
	
	@Override
	public void onCreate() {
		// Until the system runs onCreate, getDownloadService returns null.
		instance = this;
		downLoadManager = DownLoadManager.getInstance();
		super.onCreate();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public static DownloadService getDownloadService(){
		return instance;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
