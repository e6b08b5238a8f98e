/*
 * Finds the device CPU type through Baidu's VersionManager. When it differs from the type saved in
 * the "cpu_sf" preferences, it fetches the matching download URL, downloads "cpu.zip", unzips it
 * into the app's files directory and saves the new type. Control flows asynchronously: checkCPU,
 * then mCpuTypeCallBack, then downloadCPUSO, then mDownloadCallBack, whose worker thread does the
 * file work. The static isLatestCpuSo flag records the outcome, and callers poll it through
 * isLatestCpuSo(). BaiduPlayer points its native library directory at the same files directory.
 */
package com.android.letv.browser.liveTV.features.baiduplayer;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.utils.FileUtils;
import com.baidu.cyberplayer.utils.VersionManager;

public class BaiduCpuSoChecker {
	
	private static BaiduCpuSoChecker baiduCpuSoChecker;
	/**
	 * Static application context, resolved when the class loads, so BaseApplication must already
	 * exist when this class is first used.
	 */
	private static Context mContext = BaseApplication.getApplication()
			.getApplicationContext();

	
	private static final String CPUSharedPreferencesName = "cpu_sf";
	private static final String CURRENT_CPU_NAME = "s";
	private static boolean isLatestCpuSo = false;

	private BaiduCpuSoChecker() {
	}

	/**
	 * Type from the latest CPU callback; downloadCPUSO and the download thread both read it, so it
	 * is set before either runs.
	 */
	private VersionManager.CPU_TYPE mCurrentCpuType;
	public static BaiduCpuSoChecker getInstance() {
		if (baiduCpuSoChecker == null) {
			synchronized (BaiduCpuSoChecker.class) {
				if (baiduCpuSoChecker == null) {
					baiduCpuSoChecker = new BaiduCpuSoChecker();
				}
			}
		}
		return baiduCpuSoChecker;
	}

	/**
	 * 检测CPU型号
	 */
	public void checkCPU() {
		// Returns at once; isLatestCpuSo keeps its previous value until mCpuTypeCallBack fires.
		VersionManager.getInstance().getCurrentSystemCpuTypeAndFeature(
				5000, BaiduPlayerConfigure.AK, BaiduPlayerConfigure.SK, mCpuTypeCallBack);

	}

	private VersionManager.RequestCpuTypeAndFeatureCallback mCpuTypeCallBack = new VersionManager.RequestCpuTypeAndFeatureCallback() {

		@Override
		public void onComplete(VersionManager.CPU_TYPE cpuType, int features) {

			mCurrentCpuType = cpuType;
			String current_cpu_type = getCurrentCpuType();
			
			// The saved value is compared with the enum constant's name, which is the same string
			// that saveCurrentCpuType stores.
			if (!current_cpu_type.equals(cpuType.name())) {
				isLatestCpuSo = false;
				downloadCPUSO();
			}else{
				isLatestCpuSo = true;
			}

		}
	};

	/**
	 * 下载cpu的so库 * 当前cpu的最新so库下载地址
	 */
	private void downloadCPUSO() {
		VersionManager.getInstance()
				.getDownloadUrlForCurrentVersion(5000, mCurrentCpuType,
						BaiduPlayerConfigure.AK, BaiduPlayerConfigure.SK, mDownloadCallBack);
	}

	private VersionManager.RequestDownloadUrlForCurrentVersionCallback mDownloadCallBack = new VersionManager.RequestDownloadUrlForCurrentVersionCallback() {

		@Override
		public void onComplete(final String uri, int availHost) {

			// Download and unzip run on their own thread so the callback's thread is not held up
			// by network and file work.
			new Thread() {

				@Override
				public void run() {

					boolean dowoad = FileUtils.downloadFile("cpu.zip", uri);

					if (!dowoad) {
						isLatestCpuSo = false;
					} else if (FileUtils.unzip(mContext.getFilesDir()
								.getAbsolutePath() + "/cpu.zip", mContext
								.getFilesDir().getAbsolutePath())) {

						// The type is saved only after the unzip succeeds, so a failed download or
						// unzip keeps the old type and the next checkCPU tries again; a failed
						// unzip leaves the flag false, as it was set before downloading.
						saveCurrentCpuType(mCurrentCpuType.name());
						isLatestCpuSo = true;
					}

				};

			}.start();
		}
	};

	private String getCurrentCpuType() {

		SharedPreferences mPre = mContext.getSharedPreferences(
				CPUSharedPreferencesName, Context.MODE_PRIVATE);
		String type = mPre.getString("cpu_type", "s");

		return type;
	}

	private void saveCurrentCpuType(String type) {

		SharedPreferences mPre = mContext.getSharedPreferences(
				CPUSharedPreferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor mEditor = mPre.edit();
		mEditor.putString("cpu_type", type);
		mEditor.commit();
	}

	public boolean isLatestCpuSo() {
		return isLatestCpuSo;
	}
}
