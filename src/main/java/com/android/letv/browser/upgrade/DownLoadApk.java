/*
 * downloadApk starts a new thread for each call, and that thread runs download: it opens the
 * profile's url, reports the length, streams the body into the file through saveTo, then records
 * the version and, with a handler, dismisses the dialog and starts the installer. mStopDownload is
 * shared between the caller's thread and the download thread, hence volatile;
 * setStopDownload(true) makes saveTo delete the partial file and give up at its next chunk.
 * setUpdateData must be called before downloadApk, because download reads the url and version from
 * it.
 */
package com.android.letv.browser.upgrade;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the package the upgrade profile names to ifacetvbrowser.apk (the file UpgradeAbility
 * deletes before a check), tells the dialog's handler the progress (UpgradeDialog's message codes),
 * keeps the downloaded version in upgrade_version_management and opens the package to install it.
 * Without a handler it downloads quietly and installs nothing.
 */
public class DownLoadApk {
	private static final String APK_NAME = "ifacetvbrowser.apk";
	private static final int CONNECTION_TIMEOUT = 20 * 1000;

	private final Context mContext;
	private final Handler mHandler;
	private UpdateData mUpdateData;
	private volatile boolean mStopDownload = false;

	public DownLoadApk(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
	}

	public void setUpdateData(UpdateData updateData) {
		mUpdateData = updateData;
	}

	public void setStopDownload(boolean stop) {
		mStopDownload = stop;
	}

	/** Where the package goes: the same place UpgradeAbility.deleteUpgradeFile looks. */
	File getApkFile() {
		String path;
		// On mounted external storage the file goes into a letv folder there; otherwise it goes
		// into the app's private files directory.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory() + File.separator + "letv" + File.separator;
		} else {
			path = mContext.getFilesDir().getAbsolutePath();
		}
		return new File(path, APK_NAME);
	}

	public void downloadApk() {
		// Cleared here so that a stop from an earlier download does not end the new one at its
		// first chunk.
		mStopDownload = false;
		new Thread() {
			public void run() {
				download();
			}
		}.start();
	}

	private void download() {
		File apk = getApkFile();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUpdateData.getUrl()).openConnection();
			conn.setConnectTimeout(CONNECTION_TIMEOUT);
			conn.setReadTimeout(CONNECTION_TIMEOUT);
			// Any status other than 200 is reported as a server failure, and nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				send(UpgradeDialog.UPDATE_FAIL_SERVER, 0, 0);
				return;
			}
			// getContentLength is -1 when the server sends no length, and that value is passed to
			// the dialog as the maximum unchanged.
			int length = conn.getContentLength();
			send(UpgradeDialog.PROGRESS_SET_MAX, 0, length);
			InputStream in = conn.getInputStream();
			try {
				// A stop or a write failure returns here, without recording a version or
				// installing; saveTo has already reported any write failure.
				if (!saveTo(in, apk, length)) {
					return;
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			send(UpgradeDialog.UPDATE_FAIL_SERVER, 0, 0);
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		// Reached only after a complete copy; the version is stored even without a handler, so a
		// quiet download is still recorded.
		SharedPreferences sf = mContext.getApplicationContext().getSharedPreferences(
				UpgradeAbility.UPGRADE_VERSION_MANAGEMENT, Context.MODE_PRIVATE);
		sf.edit().putString(UpgradeAbility.DOWNLOADED_APK_VERSION, mUpdateData.getVersion()).commit();
		if (mHandler != null) {
			send(UpgradeDialog.CURRENT_DIALOG_DISMISS, 0, 0);
			installApk(apk);
		}
	}

	/** Copies the package to the file; false when stopped or the file can't be written. */
	private boolean saveTo(InputStream in, File apk, int length) {
		File dir = apk.getParentFile();
		if (dir != null && !dir.isDirectory()) {
			dir.mkdirs();
		}
		try {
			OutputStream out = new FileOutputStream(apk, false);
			try {
				byte[] buf = new byte[4096];
				int count = 0;
				int len;
				while ((len = in.read(buf)) != -1) {
					// Checked after each read, so a stop takes effect only when the next chunk
					// arrives.
					if (mStopDownload) {
						// Closed before the delete so the file is no longer held open; the finally
						// block closes it a second time, which FileOutputStream allows.
						out.close();
						apk.delete();
						return false;
					}
					out.write(buf, 0, len);
					count += len;
					// One message per chunk carries the bytes so far and the total; after three
					// reads of 4096 bytes, count is 12288.
					send(UpgradeDialog.PROGRESS_SET_PROGRESS, count, length);
				}
			} finally {
				out.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			apk.delete();
			send(UpgradeDialog.UPDATE_FAIL_CLIENT, 0, 0);
			return false;
		}
	}

	/**
	 * Every progress and status message passes through here, so with no handler the whole download
	 * sends nothing.
	 */
	private void send(int what, int arg1, int arg2) {
		if (mHandler != null) {
			mHandler.obtainMessage(what, arg1, arg2).sendToTarget();
		}
	}

	private void installApk(File apk) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because the activity is started from mContext, which may not be
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
