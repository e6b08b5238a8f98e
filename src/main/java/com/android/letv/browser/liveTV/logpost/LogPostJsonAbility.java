/*
 * Builds the JSON payloads for log records from device properties cached by initDevicesInfo.
 * initDevicesInfo fills those fields on a background thread, so reports built before it finishes
 * carry empty strings through isNullString, and createNewUuid needs mDevicesInfo to be set. Every
 * builder starts from the common device fields in buildBaseJson and adds its own keys. URL reports
 * reduce the address to a host name with a regex, first percent-encoding any URL that is not
 * already validly encoded.
 */
package com.android.letv.browser.liveTV.logpost;

import android.os.Build;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.common.utils.DevicesInfo;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LogPostJsonAbility {

	private static LogPostJsonAbility instance;
	private DevicesInfo mDevicesInfo;

	private String mMac;
	private String mUudid = "";
	private String mHwModel;
	private String mOs;
	private String mBrand;
	private String mVersion;
	private String mModel;

	private static final String RESPONSE_VERSION = "2.0";
	private String mHwBrand;
	private String mHwDevice;
	private String mHwHardware;
	private String mHwId;
	private String mHwSerial;
	private String osVersion;

	private LogPostJsonAbility() {
	}

	/**
	 * Runs the device lookups off the calling thread; nothing signals when the fields have been
	 * filled.
	 */
	public void initDevicesInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mDevicesInfo = new DevicesInfo(
						BaseApplication.getApplication());
				mMac = mDevicesInfo.getDeviceMac();
				mUudid = mDevicesInfo.getUdid();
				mOs = mDevicesInfo.getDeviceOS();
				mHwModel = Build.MODEL;
				osVersion = mDevicesInfo.getDeviceOSVersion();
				mVersion = mDevicesInfo.getVersion();
				
				mHwBrand = Build.BRAND;
				mHwDevice = Build.DEVICE;
				mModel = DevicesInfo.getmModel();
				mHwHardware = Build.HARDWARE;
				mHwId = Build.ID;
				mHwSerial = Build.SERIAL;
				mBrand = Build.MANUFACTURER;
			}
		}).start();

	}

	public static LogPostJsonAbility getInstance() {
		if (instance == null) {
			synchronized (LogPostJsonAbility.class) {
				if (instance == null) {
					instance = new LogPostJsonAbility();
				}
			}
		}
		return instance;
	}

	public String buildStartReport() {
		return buildBasicReport();
	}

	/**
	 * dur is the number of seconds LogPostExecutor computed since the last successful heartbeat.
	 */
	public String buildBeatReport(int dur) {
		JSONObject dataObj = new JSONObject();
		dataObj = buildBaseJson(dataObj);
		try {
			dataObj.put("dur", dur);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObj.toString();
	}

	public String buildUrlReport(String url) {
		JSONObject dataObj = new JSONObject();
		dataObj = buildBaseJson(dataObj);
		// getDomainName returns null when no dotted name is found, which is then sent as an empty
		// string.
		String result = getDomainName(url);
		try {
			dataObj.put("url", isNullString(result));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObj.toString();
	}

	public String buildBaiduSearchUrlReport() {
		return buildBasicReport();
	}

	public String buildBaiduVideoUrlReport() {
		return buildBasicReport();
	}

	public String buildNavigateReport(String url) {
		JSONObject dataObj = new JSONObject();
		dataObj = buildBaseJson(dataObj);
		try {
			dataObj.put("url", isNullString(url));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObj.toString();
	}

	public String buildPlayVideoReport(String title, String url, String uuid,
			int dur) {
		JSONObject dataObj = new JSONObject();
		dataObj = buildBaseJson(dataObj);
		try {
			// Replaces the device uuid from buildBaseJson with the playback session id.
			dataObj.remove("uuid");
			dataObj.put("title", isNullString(title));
			dataObj.put("url", isNullString(url));
			dataObj.put("uuid", isNullString(uuid));
			dataObj.put("dur", dur);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObj.toString();
	}

	public String buildBasicReport() {
		JSONObject dataObj = new JSONObject();
		return buildBaseJson(dataObj).toString();
	}

	private JSONObject buildBaseJson(JSONObject dataObj) {
		try {
			dataObj.put("sv", isNullString(RESPONSE_VERSION));
			dataObj.put("mac", isNullString(mMac));
			dataObj.put("ver", isNullString(mVersion));
			dataObj.put("hwBrand", isNullString(mHwBrand));
			dataObj.put("hwDevice", isNullString(mHwDevice));
			dataObj.put("hwModel", isNullString(mHwModel));
			dataObj.put("hwHardware", isNullString(mHwHardware));
			dataObj.put("hwId", isNullString(mHwId));
			dataObj.put("hwSerial", isNullString(mHwSerial));
			dataObj.put("model", isNullString(mModel));
			dataObj.put("uuid", isNullString(mUudid));
			dataObj.put("bundle", 0);
			// Models recognised by DevicesInfo.getIsOwnBrand report a fixed brand; others report
			// Build.MANUFACTURER.
			if (DevicesInfo.getIsOwnBrand(isNullString(mModel))) {
				dataObj.put("brand", "examplebrand");
			} else {
				dataObj.put("brand", isNullString(mBrand));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return dataObj;
	}

	private String isNullString(String data) {
		return (data == null) ? "" : data;
	}

	private String getDomainName(String url) {
		Pattern searchPattern = Pattern
				.compile("(?<=//|)((\\w)+\\.)+\\w+");
		boolean isEncoding = verifyURLEncoding(url);
		if (!isEncoding)
			url = URLEncoder.encode(url).replace("%3A", ":").replace("%2F", "/");
		Matcher matcher = searchPattern.matcher(url);
		return matcher.find() ? matcher.group() : null;
	}

	/**
	 * Depends on initDevicesInfo having already set mDevicesInfo.
	 */
	public String createNewUuid() {
		return mDevicesInfo.getUdid();
	}

	// true if the url is non-empty and every '%' is followed by two hex digits
	private boolean verifyURLEncoding(String url) {
		boolean result = false;
		int mlen = url.length();
		if (mlen != 0) {
			int pct = url.indexOf('%');
			// Example: "a%2Fb" has '%' at 1 with 1 < 5 - 2, both digits parse, the next search
			// returns -1, and the result is true; "a%2" stops at 1 >= 1 and returns false.
			while (pct >= 0 && pct < mlen) {
				if (pct >= mlen - 2) {
					return result;
				}
				try {
					parseHex((byte) url.charAt(pct + 1));
					parseHex((byte) url.charAt(pct + 2));
				} catch (IllegalArgumentException e) {
					return result;
				}
				pct = url.indexOf('%', pct + 1);
			}
			result = true;
		}
		return result;
	}

	/**
	 * verifyURLEncoding ignores the returned value and relies only on the exception for a non-hex
	 * character.
	 */
	private static int parseHex(byte b) {
		if (b >= '0' && b <= '9')
			return b - '0';
		if (b >= 'A' && b <= 'F')
			return b - 'A' + 10;
		if (b >= 'a' && b <= 'f')
			return b - 'a' + 10;

		throw new IllegalArgumentException("Invalid hex char '" + b + "'");
	}
}
