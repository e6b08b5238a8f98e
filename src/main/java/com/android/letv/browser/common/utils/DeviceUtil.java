/*
 * Static helpers that read connection state from ConnectivityManager and WifiManager and cache the
 * Wi-Fi MAC address. isNetworkConnected and getNetworkType look at the active network, while
 * isNetworkConnecting inspects the Wi-Fi supplicant state. initDeviceInfo must run before getMac
 * returns a real address; until then, or if Wi-Fi reports no MAC, getMac gives the initial "0".
 */
package com.android.letv.browser.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.UUID;

public class DeviceUtil {

	private final static String TAG = "LetvUSB: ";
	/**
	 * Shared static cache, written only by initDeviceInfo as the MAC with its colons removed; for
	 * example, "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
	 */
	private static String mMac = "0";

	public static boolean isNetworkConnected(Context mContext) {
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();

		// With no active network this is null, which counts as not connected.
		if (networkInfo != null) {
			return networkInfo.isConnected();
		}

		return false;
	}

	public static boolean isNetworkConnecting(Context context) {
		WifiManager mWifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifi = mWifiManager.getConnectionInfo();
		if (wifi != null) {
			DetailedState state = WifiInfo
					.getDetailedStateOf(wifi.getSupplicantState());
			// These three states lie between association and having an address, so any of them
			// counts as connecting.
			if (state == DetailedState.CONNECTING
					|| state == DetailedState.AUTHENTICATING
					|| state == DetailedState.OBTAINING_IPADDR) {
				return true;
			} else if (state == DetailedState.SCANNING) {
				// 可以增加判断，如果之前连接过，则可以看到该wiif网络配置信息
				List<WifiConfiguration> configurations = mWifiManager
						.getConfiguredNetworks();
				// While scanning, Wi-Fi counts as connecting only if at least one network is
				// saved. A null or empty list gives false.
				if (configurations != null && configurations.size() > 0) {
					return true;
				}
			}

		}
		return false;
	}

	public static String getMac() {
		return mMac;
	}

	public static int getNetworkType(Context context) {
		// Stays -1 when there is no active network; otherwise it becomes a ConnectivityManager
		// TYPE_ constant such as TYPE_WIFI.
		int result = -1;

		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connMgr.getActiveNetworkInfo();

		if (info != null) {
			info.isConnectedOrConnecting();
			result = info.getType();
		}

		return result;
	}

	public static String getIP(Context mContext) {

		String ip = null;
		int netType = getNetworkType(mContext);
		if (netType == ConnectivityManager.TYPE_ETHERNET) {

		} else {

		}

		return ip;

	}

	public static void initDeviceInfo(Context context) {
		WifiManager wifiMgr = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = (null == wifiMgr ? null : wifiMgr
				.getConnectionInfo());

		if (null != wifiInfo) {
			String mac = wifiInfo.getMacAddress();
			if (null != mac)
				mMac = mac.replaceAll(":", "");
		}
		String uuid = UUID.randomUUID().toString().replaceAll("-", "");
	}

}
