/*
 * Gathers identity and model facts about the device: a MAC-like id, the app version, the phone
 * number and the TV model name. getDeviceMac prefers the Wi-Fi MAC, then the wired MAC read from a
 * system property, and finally a random 12-digit id kept in SharedPreferences so it stays the same
 * between launches. getmModel resolves the model from two system properties. Failing those, it
 * maps the first five characters of the ROM build id through mnewDevicesList, and the static
 * checks such as isLetvDevice and getIsX60 all run on that name. Instance methods need the Context
 * given to the constructor; the model helpers are static.
 */
package com.android.letv.browser.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.letv.browser.common.app.BaseApplication;

import java.util.Random;
import java.util.UUID;

public class DevicesInfo {

	private Context context;

	public static final String key = "YOUR_APP_KEY";// 应用APPKey
													// 和服务器上一致

	/** 此处为百科中公布的机型名称 */
	public static final String[] ownMobilesFromWiki = { "C1", "C1S", "C1A",
			"C1B", "T1", "T1S", "NEWC1S", "S40", "GS39", "S50", "S240", "S250",
			"X60", "MAX70", "C2", "S2-40", "S2-50" };

	/** New Devices list */
	public static final ArrayMap<String, String> mnewDevicesList = new ArrayMap<String, String>();

	/**
	 * Set to true by getmModel only when the name came from the build-id table. Nothing resets it,
	 * so once set, isLetvDevice stays true for the rest of the process.
	 */
	private static boolean mIsletvdevices = false;

	static {
		// Keys are matched exactly, case included, against the five-character prefix of
		// ro.build.id that getmModel takes.
		mnewDevicesList.put("V1101", "X60");
		mnewDevicesList.put("V1201", "MAX4-70");
		mnewDevicesList.put("V1202", "MAX4-70");
		mnewDevicesList.put("V1301", "LetvWiFI");
		mnewDevicesList.put("V1401", "MAX4-65B");
		mnewDevicesList.put("V2101", "S40");
		mnewDevicesList.put("V2102", "S40AUO");
		mnewDevicesList.put("V2103", "S50");
		mnewDevicesList.put("V2201", "X50Air");
		mnewDevicesList.put("V2202", "S250");
		mnewDevicesList.put("V2203", "U1");
		mnewDevicesList.put("V2301", "X3-55");
		mnewDevicesList.put("V2302", "X3-55US");// X3-55US
		mnewDevicesList.put("V2303", "X3-50UHD");
		mnewDevicesList.put("V2401", "X4-55");
		mnewDevicesList.put("V2402", "UMAX85");
		mnewDevicesList.put("V2403", "X4-55");
		mnewDevicesList.put("V2404", "MAX455");
		mnewDevicesList.put("V2406", "X455N");
		mnewDevicesList.put("V2501", "X4-55M");
		mnewDevicesList.put("V3101", "C1S");
		mnewDevicesList.put("V3201", "G1");
		mnewDevicesList.put("V3202", "U2");
		mnewDevicesList.put("V3203", "U3");
		mnewDevicesList.put("V3301", "U4");
	}

	/**
	 * getIsApi14 matches these exactly against the upper-cased input, unlike the substring match
	 * used for ownMobilesFromWiki.
	 */
	public static final String[] api14Mode = { "T1", "S40", "S50" };

	TelephonyManager telephonyManager;

	public DevicesInfo(Context context) {
		this.context = context;
		// Looked up once here and reused by getDevicePhoneNum.
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public String getDeviceMac() {
		WifiManager wifi = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// When Wi-Fi info is present the wired MAC is never consulted; a null or all-zero Wi-Fi
		// address goes straight to the random id.
		if (info != null) {
			String mac = info.getMacAddress();
			if (null != mac && !"000000000000".equals(mac.replaceAll(":", ""))) {
				return mac.replaceAll(":", "");
			}
		} else {
			// getWiredMac gives "" when the property read throws, and an empty result falls
			// through to the random id.
			if (!"".equals(getWiredMac())) {
				return getWiredMac();
			}
		}

		return calculateDeviceMacRandom();
	}

	public static final String GENERATED_MAC = "generated_mac";

	public String calculateDeviceMacRandom() {
		SharedPreferences sf = BaseApplication.getApplication()
				.getSharedPreferences(GENERATED_MAC, Context.MODE_PRIVATE);
		String generated_mac = "";
		// The stored value also serves as the flag: an absent or empty entry means no id has been
		// generated yet.
		if (!"".equals(sf.getString(GENERATED_MAC, ""))) {
			generated_mac = sf.getString(GENERATED_MAC, "");
		} else {
			// 随机生成12位作为mac
			Random random = new Random();
			StringBuilder builder = new StringBuilder();
			// Twelve decimal digits, the same length as a MAC with its colons removed. The value
			// is committed synchronously, so a later call in the same run reads back the same id.
			for (int i = 0; i < 12; i++) {
				builder.append(String.valueOf(random.nextInt(9)));
			}
			Editor editor = sf.edit();
			editor.putString(GENERATED_MAC, builder.toString());
			editor.commit();
			generated_mac = builder.toString();
		}
		return generated_mac;
	}

	/**
	 * 生成12位
	 * 
	 * @return
	 * @throws Exception
	 */
	public String calculateDeviceMacAccordingIp() throws Exception {
		// The result is "0100" followed by two lowercase hex digits per IP byte, 12 characters in
		// all.
		String start0 = "0100";
		int ipAddress[] = getIpAddress();
		String hex[] = new String[4];

		for (int i = 0; i < ipAddress.length; i++) {
			hex[i] = String.valueOf(Integer.toHexString(ipAddress[i])).toLowerCase();
		}

		final StringBuilder builder = new StringBuilder();
		builder.append(start0);

		for (int i = 0; i < hex.length; i++) {
			// Each byte is 0 to 255, so its hex form has one or two digits, and single digits get
			// a leading zero. For example, bytes {192,168,1,10} give "c0","a8","1","a" and the
			// result "0100c0a8010a".
			if (hex[i].length() == 2) {
				builder.append(hex[i]);
			} else if (hex[i].length() == 1) {
				builder.append("0").append(hex[i]);
			} else {
				builder.append("00");
			}
		}

		return builder.toString();

	}

	public int[] getIpAddress() throws Exception {
		int ip[] = new int[4];
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifiManager.getConnectionInfo();
		int ipAddress = wifiinfo.getIpAddress();
		// The int is split lowest byte first into ip[0]; for example, 0x0A01A8C0 gives {192, 168,
		// 1, 10}.
		ip[0] = ipAddress & 0xff;
		ip[1] = (ipAddress >> 8) & 0xff;
		ip[2] = (ipAddress >> 16) & 0xff;
		ip[3] = (ipAddress >> 24) & 0xff;
		return ip;
	}

	public String getWiredMac() {
		String mac = "";
		try {
			mac = SystemProperties.get("net.local.mac");
			mac = mac.replaceAll(":", "");
		} catch (Exception se) {

		}
		return mac;
	}

	public int getVersionCode() {
		// Stays 0 if the package lookup fails.
		int versionCode = 0;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(),
					0);
			versionCode = packInfo.versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public String getDevicePhoneNum() {
		return telephonyManager.getLine1Number();
	}

	public String getVersion() {
		PackageManager manager;
		PackageInfo info = null;
		String version = "";
		try {
			manager = context.getPackageManager();
			info = manager.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	public static String getmModel() {

		// Lookup order is ro.letv.product.name, then persist.product.letv.name, then the build-id
		// table. An empty or null result means none of them gave a name.
		String Current = SystemProperties.get("ro.letv.product.name");

		if (TextUtils.isEmpty(Current)) {
			Current = SystemProperties.get("persist.product.letv.name");
		}
		if (TextUtils.isEmpty(Current)) {
			String CurVer = DevicesInfo.getRomVersion();
			if (CurVer != null) {
				// Only the leading five characters, such as "V2101", serve as the table key.
				String CurVertmp = CurVer.substring(0, 5);
				Current = DevicesInfo.mnewDevicesList.get(CurVertmp);

				if (!TextUtils.isEmpty(Current)) {
					mIsletvdevices = true;
				}
			}
		}
		return Current;
	}

	public String getDeviceType() {
		Build build = new Build();
		String model = build.MODEL;
		return model;
	}

	public String getDeviceOS() {
		return "android";
	}

	public String getDeviceOSVersion() {
		Build deviceInfo = new Build();
		String deviceName = deviceInfo.MODEL;
		return Build.VERSION.RELEASE;
	}

	public String getUdid() {
		// A new random UUID with the hyphens dropped, 32 hex characters. Each call returns a
		// different value, so it does not identify the device across calls.
		String udid = UUID.randomUUID().toString();
		String[] array = udid.split("-");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			sb.append(array[i]);
		}
		return sb.toString();

	}

	public static boolean getIsOwnBrand(String current) {

		if (current != null) {
			for (int i = 0; i < ownMobilesFromWiki.length; i++) {
				// This is a substring match on the upper-cased name, so "X60N" matches "X60", and
				// any name containing "C1" matches.
				if (current.toUpperCase().contains(ownMobilesFromWiki[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean getIsApi14(String current) {

		if (current != null) {
			for (int i = 0; i < api14Mode.length; i++) {
				if (current.toUpperCase().equals(api14Mode[i])) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean getIsX60() {
		String current = DevicesInfo.getmModel();
		if (current != null) {
			if (current.toUpperCase().equals("X60")
					|| current.toUpperCase().equals("MAX70")) {
				return true;
			}
		}
		return false;
	}

	public static boolean getIs918() {
		String current = DevicesInfo.getmModel();
		if (current != null) {
			if (current.toUpperCase().equals("S240F")
					|| current.toUpperCase().equals("S250F")
					|| current.toUpperCase().equals("S250U")) {
				return true;
			}
		}
		return false;
	}

	public static boolean isLetvDevice() {
		// True if the name contains a listed model, or if getmModel found it in the build-id table
		// during this or an earlier call.
		return getIsOwnBrand(getmModel()) || mIsletvdevices;
	}

	public static boolean isApi14Mode() {
		return getIsApi14(getmModel());
	}

	public static String getRomVersion() {
		String version = null;
		try {
			// Stays null if the property read throws; getmModel then skips the table lookup.
			version = SystemProperties.get("ro.build.id");
		} catch (Exception e) {
		}
		return version;
	}
}
