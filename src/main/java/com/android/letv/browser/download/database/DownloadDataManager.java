package com.android.letv.browser.download.database;

import com.android.letv.browser.Browser;

/**
 * Holds the single DownloadStatusDatabasTools of the app. It is built on the application context,
 * so it can be used from the service, the download threads and the UI alike.
 */
public class DownloadDataManager {
	private static volatile DownloadDataManager instance = null;
	private DownloadStatusDatabasTools mDatabaseTools;

	private DownloadDataManager() {
		mDatabaseTools = new DownloadStatusDatabasTools(Browser.getBrowserApp());
	}

	public static DownloadDataManager getInstance() {
		if (instance == null) {
			synchronized (DownloadDataManager.class) {
				if (instance == null) {
					instance = new DownloadDataManager();
				}
			}
		}
		return instance;
	}

	public DownloadStatusDatabasTools getDownloadDatabaseTools() {
		return mDatabaseTools;
	}
}
