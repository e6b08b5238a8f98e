/*
 * Checks a remote upgrade service for a newer build of the browser, parses the answer and drives
 * an upgrade dialog and APK download. A check refreshes device details, sends some of them as
 * query parameters in an HTTP GET, and parses the body as JSON first and XML second into an
 * UpdateData whose command is 0 (none), 1 (optional) or 2 (forced). Network work runs on
 * background threads and posts back to a main-thread Handler, which shows the dialog or an
 * up-to-date toast. The isChecking flag is shared by those threads, the handler and the dialog's
 * dismiss listener, and it stops a second check from starting while one is under way.
 */
package com.android.letv.browser.upgrade;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.letv.browser.Browser;
import com.android.letv.browser.BrowserActivity;
import com.android.letv.browser.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xmlpull.v1.XmlPullParser;

public class UpgradeAbility {
	/**
	 * Connect timeout in milliseconds: 20 * 1000 = 20 seconds.
	 */
	private static final int CONNECTION_TIMEOUT = 20 * 1000;
	/**
	 * Every request is built from this endpoint; getUrlWithParams appends the query string.
	 */
	private static final String TRUE_URL = "http://api.upgrade.example/iptv/api/apk/getUpgradeProfile";
	private static final String TEST_URL = "http://test.upgrade.example/iptv/api/apk/getUpgradeProfile";
	private static final String ENCODEING = "utf-8";
	private static final int NETWORK_DISCONNECTED = 1001;

	/**
	 * Values of the "update" field in the server answer, also used as Handler message codes.
	 */
	private static final int UPDATE_NOT = 0;
	private static final int UPDATE_OPTIONAL = 1;
	private static final int UPDATE_FORCE = 2;

	/**
	 * Name of the private SharedPreferences file that holds the two version keys below.
	 */
	public static final String UPGRADE_VERSION_MANAGEMENT = "upgrade_version_management";
	/**
	 * Version of the last downloaded APK; checkUpgradeAndDownloadApk skips a download when the
	 * answer matches it.
	 */
	public static final String DOWNLOADED_APK_VERSION = "downloaded_apk_version";
	/**
	 * Version the user declined with cancel; an optional upgrade to that exact version is not
	 * offered again unless the check comes from settings.
	 */
	public static final String NOT_MIND_UPGRADE_VERSION = "not_mind_upgrade_version";

	/**
	 * These fields are refilled by getDeviceInfo at the start of every getUpdateData call.
	 */
	private String packageName;
	private String deviceType;
	private String packageVersion;
	private String deviceModel;
	private String deviceResolution;
	private String deviceMac;

	/**
	 * The last parsed answer, replaced by every check; dialog callbacks read this field when they
	 * run, so they act on whatever it holds at that moment.
	 */
	public UpdateData updateInfo;

	private UpgradeDialog upgradeDialog;
	private DownLoadApk downLoadApk;
	private IUpgradeAbility listener;
	/**
	 * Set when a check starts and cleared when it ends with nothing to show or when the dialog is
	 * dismissed.
	 */
	private boolean isChecking = false;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so
	 * construction must happen on a thread with a Looper, normally the main thread.
	 */
	private Handler mHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only reached for checks started from settings: tells the user the app is current,
			// reports false to the listener and ends the check.
			case UPDATE_NOT: {
				Toast.makeText(mContext,
						mContext.getResources().getString(R.string.is_new),
						Toast.LENGTH_SHORT).show();
				if (listener != null) {
					listener.hasNewVersion(false);
				}
				isChecking = false;
				break;
			}
			}
		}
	};

	private Context mContext;

	/**
	 * The context should be an Activity: the dialog is built on it and a dismissed forced upgrade
	 * casts it to BrowserActivity.
	 */
	public UpgradeAbility(Context context) {
		this.mContext = context;
	}

	/**
	 * from_setting marks a user-started check, which shows a declined optional version again and
	 * toasts when nothing is newer; offline, live TV is marked as not startable and no check runs.
	 */
	public void checkUpgrade(final boolean from_setting) {

		if (isNetworkConnected()) {
			exectiveChecking(from_setting);
		} else {
			Browser.getBrowserApp().setCanStartLiveTV(false);
		}
	}

	/**
	 * Reports only to the caller's handler: UPDATE_OPTIONAL for optional or forced answers,
	 * UPDATE_NOT otherwise, and nothing when the result is null. It sets isChecking but never
	 * clears it.
	 */
	public void checkNeedUpgrade(final Handler handler) {
		isChecking = true;
		new Thread() {
			public void run() {
				updateInfo = getUpdateData();
				if (updateInfo != null) {
					if (updateInfo.getCommand() == UPDATE_OPTIONAL
							|| updateInfo.getCommand() == UPDATE_FORCE) {
						handler.sendEmptyMessage(UPDATE_OPTIONAL);
					} else {
						handler.sendEmptyMessage(UPDATE_NOT);
					}
				}
			};
		}.start();
	}

	/**
	 * Needs a prior check that left a non-null updateInfo, because the dialog and its listeners
	 * read it.
	 */
	public void startUpgrade() {
		showOptionalUpgradeDialog();
	}

	/**
	 * Removes the downloaded APK from a fixed folder on external storage, or from the internal
	 * files dir when storage is not mounted.
	 */
	private void deleteUpgradeFile() {
		String path;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			path = Environment.getExternalStorageDirectory()
					+ File.separator
					+ "letv"
					+ File.separator;
		} else {
			path = mContext.getFilesDir().getAbsolutePath();
		}
		File localfile = new File(path, "ifacetvbrowser.apk");
		if (localfile.exists()) {
			localfile.delete();
		}
	}

	private void exectiveChecking(final boolean from_setting) {
		if (!isChecking) {
			deleteUpgradeFile();
			isChecking = true;
			new Thread() {
				public void run() {
					updateInfo = getUpdateData();
					// Null means offline, an HTTP failure or an unreadable body; the check ends
					// without any UI.
					if (updateInfo == null) {
						isChecking = false;
					}
					if (updateInfo != null) {
						if (UPDATE_OPTIONAL == updateInfo.getCommand()) {
							// Dialog work is posted so it runs on the Handler's main thread.
							mHander.post(new Runnable() {
								public void run() {
									SharedPreferences sf = mContext
											.getApplicationContext()
											.getSharedPreferences(
													UPGRADE_VERSION_MANAGEMENT,
													Context.MODE_PRIVATE);
									// Example: server version "2.1" and declined version "2.1"
									// skip the dialog unless from_setting is true; a server
									// version "2.2" is always shown.
									if (from_setting
											|| (!updateInfo
													.getVersion()
													.equals(sf.getString(
															NOT_MIND_UPGRADE_VERSION,
															"")))) {
										showOptionalUpgradeDialog();
									} else {
										isChecking = false;
									}
								}
							});
						} else if (UPDATE_FORCE == updateInfo.getCommand()) {
							// A forced upgrade ignores the declined version and also clears the
							// start_livetv preference.
							mHander.post(new Runnable() {
								public void run() {
									showOptionalUpgradeDialog();
									SharedPreferences sf = PreferenceManager
											.getDefaultSharedPreferences(Browser
													.getBrowserApp());
									if (sf.getBoolean("start_livetv", false)) {
										SharedPreferences.Editor ed = sf.edit();
										ed.putBoolean("start_livetv", false);
										ed.commit();
									}
								}
							});
						} else if (updateInfo.getCommand() == UPDATE_NOT) {
							// Up to date: live TV may start; the toast path leaves clearing
							// isChecking to the handler.
							Browser.getBrowserApp().setCanStartLiveTV(true);
							if (from_setting)
								mHander.sendEmptyMessage(UPDATE_NOT);
							else
								isChecking = false;
						}
					}
				};
			}.start();
		}
	}

	/**
	 * Runs the request on the calling thread, so it must not be called on the main thread. It
	 * downloads with no dialog and no progress handler; with nothing stored, "1.0" is compared, so
	 * an answer of version "1.0" is not downloaded.
	 */
	public void checkUpgradeAndDownloadApk() {
		updateInfo = getUpdateData();
		if (updateInfo != null) {
			SharedPreferences sf = Browser.getBrowserApp()
					.getApplicationContext()
					.getSharedPreferences(UPGRADE_VERSION_MANAGEMENT,
							Context.MODE_PRIVATE);
			downLoadApk = new DownLoadApk(mContext, null);
			if (!updateInfo.getVersion().equals(
					sf.getString(DOWNLOADED_APK_VERSION, "1.0"))) {
				downLoadApk.setUpdateData(updateInfo);
				downLoadApk.downloadApk();
			}
		}
	}

	public UpdateData getUpdateData() {
		boolean hasNewApp = false;

		try {
			// Probes whether the com.ifacetv.browser package is installed; NameNotFoundException
			// means it is not.
			mContext.getPackageManager().getPackageInfo("com.ifacetv.browser",
					0);
			hasNewApp = true;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		getDeviceInfo();

		// On API 17+ without the new browser installed, ask for the new browser's upgrade profile
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& !hasNewApp) {
			byte[] xmlData = getUpdateMessage("com.ifacetv.browser");
			if (xmlData == null) {
				return null;
			}
			// JSON is tried first; XML is parsed only when JSON parsing yields null.
			updateInfo = analysisJSON(xmlData);

			if (updateInfo == null) {
				updateInfo = analysisXML(xmlData);
			}
		} else {
			updateInfo = null;
			if (updateInfo == null) {
				// Asks for this app's own upgrade profile.
				byte[] xmlData = getUpdateMessage(packageName);
				if (xmlData == null) {
					return updateInfo;
				}
				updateInfo = analysisJSON(xmlData);

				if (updateInfo == null) {
					updateInfo = analysisXML(xmlData);
				}
			}
		}
		return updateInfo;
	}

	private void getDeviceInfo() {
		packageName = mContext.getPackageName();
		packageVersion = getPackageVersion();
		deviceType = getDeviceType();
		deviceModel = getDeviceModel();
		deviceResolution = getDeviceResolution();
		deviceMac = getDeviceMac();
	}

	/**
	 * Returns null when offline, on a non-200 status or on an IOException.
	 */
	private byte[] getUpdateMessage(String packageName) {
		if (!isNetworkConnected()) {
			Browser.getBrowserApp().setCanStartLiveTV(false);
			return null;
		}
		// HashMap gives no fixed order, so parameter order in the URL can vary.
		Map<String, String> params = new HashMap<String, String>();
		params.put("package", packageName);
		params.put("version", packageVersion);
		params.put("type", deviceType);
		params.put("mac", deviceMac);
		String url = getUrlWithParams(TRUE_URL, params);
		byte[] xmlData = null;
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet request = new HttpGet(url);
			client.getParams().setIntParameter(HttpConnectionParams.CONNECTION_TIMEOUT,
					CONNECTION_TIMEOUT);
			HttpResponse response = client.execute(request);
			if (response != null && response.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = response.getEntity();
				// getContentLength returns a negative value when the length is unknown; that
				// branch buffers the stream in 1 KB chunks.
				int length = (int) entity.getContentLength();
				InputStream is = entity.getContent();
				int len;
				if (length <= 0) {
					ByteArrayOutputStream bos = new ByteArrayOutputStream(2048);
					byte[] buf = new byte[1024];
					while ((len = is.read(buf, 0, buf.length)) != -1) {
						bos.write(buf, 0, len);
					}
					bos.flush();
					is.close();
					xmlData = bos.toByteArray();
				} else {
					xmlData = new byte[length];
					int off = 0;
					// Reads until the buffer is full or the stream ends; a short stream leaves the
					// remaining bytes as zeros.
					while (off < length
							&& (len = is.read(xmlData, off, length - off)) != -1) {
						off += len;
					}
					is.close();
				}
			} else {
				Browser.getBrowserApp().setCanStartLiveTV(true);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections on every path, including exceptions.
			client.getConnectionManager().shutdown();
		}
		
		return xmlData;
	}

	/**
	 * Expects an object such as {"update":1,"version":"2.0","note":"...","url":"..."}; a missing
	 * key, a non-object body or bad text throws and yields null.
	 */
	private UpdateData analysisJSON(byte[] xmlData) {
		UpdateData info = null;
		try {
			String str = new String(xmlData, "utf-8");
	        JSONTokener jsonParser = new JSONTokener(str);
	        JSONObject jsonObject = (JSONObject) jsonParser.nextValue();

			info = new UpdateData();
			info.setCommand(jsonObject.getInt("update"));
			info.setVersion(jsonObject.getString("version"));
			info.setNote(jsonObject.getString("note"));
			info.setUrl(jsonObject.getString("url"));
	    }catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	/**
	 * The root tag apkupgraderesponse creates the object and its child tags fill it, matched
	 * case-insensitively; a child before the root, or a non-numeric update, throws and yields
	 * null.
	 */
	private UpdateData analysisXML(byte[] xmlData) {
		UpdateData info = null;
		InputStream in = new ByteArrayInputStream(xmlData);
		try {
			new String(xmlData, ENCODEING);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in, ENCODEING);
			for (int eventType = parser.getEventType(); eventType != XmlPullParser.END_DOCUMENT; eventType = parser
					.next()) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String tag = parser.getName().toLowerCase();
					if (tag.equals("apkupgraderesponse")) {
						info = new UpdateData();
					} else {
						// nextText also moves the parser to the element's end tag.
						String text = parser.nextText();
						if (text != null) {
							text = text.trim();
							if (tag.equals("update")) {
								info.setCommand(Integer.parseInt(text));
							} else if (tag.equals("version")) {
								info.setVersion(text);
							} else if (tag.equals("note")) {
								info.setNote(text);
							} else if (tag.equals("url")) {
								info.setUrl(text);
							}
						}
					}
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			info = null;
		}
		return info;
	}

	private void showOptionalUpgradeDialog() {
		Browser.getBrowserApp().setCanStartLiveTV(true);
		upgradeDialog = new UpgradeDialog(mContext, R.style.dialog, updateInfo);
		upgradeDialog.setListener(new UpgradeDialog.IUpgradeDialogCallBack() {
			@Override
			public void onConfirmClick(UpgradeDialog currentDialog) {
				currentDialog.showProgressBarLayout();
				downLoadApk = new DownLoadApk(mContext,
						currentDialog.getMyUpgradeDialogHandler());
				downLoadApk.setUpdateData(updateInfo);
				downLoadApk.downloadApk();
			}

			@Override
			public void onCancelClick(UpgradeDialog currentDialog) {
				currentDialog.dismiss();
				SharedPreferences sf = mContext.getApplicationContext()
						.getSharedPreferences(UPGRADE_VERSION_MANAGEMENT,
								Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sf.edit();
				editor.putString(NOT_MIND_UPGRADE_VERSION,
						updateInfo.getVersion());
				editor.commit();
			}

			@Override
			public void onCancelDownload(UpgradeDialog currentDialog) {
				if (downLoadApk != null) {
					downLoadApk.setStopDownload(true);
				}
				currentDialog.dismiss();
			}
		});
		upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				isChecking = false;
				if (updateInfo.getCommand() == UPDATE_FORCE) {
					try {
						((BrowserActivity) mContext).finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		// Failures to show, for example when the activity is gone, are caught and printed.
		try {
			upgradeDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void downloadAndShowUpdateDialog() {
		Browser.getBrowserApp().setCanStartLiveTV(true);
		upgradeDialog = new UpgradeDialog(mContext, R.style.dialog, updateInfo);
		downLoadApk = new DownLoadApk(mContext,
				upgradeDialog.getMyUpgradeDialogHandler());
		downLoadApk.setUpdateData(updateInfo);
		downLoadApk.downloadApk();
		upgradeDialog.setListener(new UpgradeDialog.IUpgradeDialogCallBack() {
			@Override
			public void onConfirmClick(UpgradeDialog currentDialog) {
			}

			@Override
			public void onCancelClick(UpgradeDialog currentDialog) {
			}

			@Override
			public void onCancelDownload(UpgradeDialog currentDialog) {
			}
		});
	}

	/**
	 * versionName of this app, sent as the version parameter; null when the lookup fails.
	 */
	private String getPackageVersion() {
		String result = null;
		try {
			PackageInfo info = mContext
					.getPackageManager()
					.getPackageInfo(mContext.getPackageName(),
							0);
			result = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	private String getDeviceType() {
		return "tv";
	}

	private String getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * From API 17 getRealMetrics is used, giving the full display size, for example "1920x1080".
	 */
	@SuppressLint("NewApi")
	private String getDeviceResolution() {
		DisplayMetrics dm = new DisplayMetrics();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getMetrics(dm);
		} else {
			((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
					.getRealMetrics(dm);
		}
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		return width + "x" + height;
	}

	/**
	 * Fallback chain: Wi-Fi MAC without colons ("AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"), then
	 * the telephony device ID, then ANDROID_ID when that ID is null or starts with fifteen zeros,
	 * then a random UUID without hyphens that differs on each call.
	 */
	private String getDeviceMac() {
		String result = null;
		WifiManager wifi = (WifiManager) mContext
				.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			if (wifi.getWifiState() != WifiManager.WIFI_STATE_UNKNOWN) {
				WifiInfo info = wifi.getConnectionInfo();
				if (info != null) {
					String mac = info.getMacAddress();
					if (mac != null) {
						result = mac.replaceAll(":", "");
						return result;
					}
				}
			}
		}
		TelephonyManager tm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		result = tm.getDeviceId();
		if (result == null || result.startsWith("000000000000000")) {
			result = Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			if (result == null) {
				UUID uuid = UUID.randomUUID();
				result = uuid.toString().replaceAll("-", "");
			}
		}
		return result;
	}

	/**
	 * True only when an active network exists and reports itself available.
	 */
	public boolean isNetworkConnected() {
		boolean result = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null) {
			result = mNetworkInfo.isAvailable();
		}
		return result;
	}

	/**
	 * Example: package=a and version=1.0 give url?package=a&version=1.0; deleteCharAt drops the
	 * trailing '&', or the lone '?' when the map is empty.
	 */
	private String getUrlWithParams(String url, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(url);
		try {
			sb.append('?');
			Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
			Map.Entry<String, String> entry = null;
			while (it.hasNext()) {
				entry = it.next();
				sb.append(URLEncoder.encode(entry.getKey(), ENCODEING));
				sb.append('=');
				sb.append(URLEncoder.encode(entry.getValue(), ENCODEING));
				sb.append('&');
			}
			sb.deleteCharAt(sb.length() - 1);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	public void setListener(IUpgradeAbility listener) {
		this.listener = listener;
	}

	/**
	 * In this class the callback is only ever called with false, from the handler.
	 */
	public interface IUpgradeAbility {
		public void hasNewVersion(boolean hasNewVersion);
	}
}
