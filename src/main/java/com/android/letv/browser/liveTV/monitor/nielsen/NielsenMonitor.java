package com.android.letv.browser.liveTV.monitor.nielsen;

import android.os.Build;
import android.provider.Settings;
import android.text.format.DateFormat;

import com.android.letv.browser.Browser;
import com.android.letv.browser.R;
import com.android.letv.browser.common.utils.DeviceUtil;
import com.ncc.ott.a_2;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.json.JSONException;
import org.json.JSONObject;

public class NielsenMonitor {

	/**
	 * Read once when the class loads; the "" + turns a null ANDROID_ID into the text "null" rather
	 * than a null field.
	 */
	static String androidId = "" + Settings.Secure.getString(Browser.getBrowserApp().getContentResolver(), Settings.Secure.ANDROID_ID);

	public static void monitorBase() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("dm", "0");// Data Mark
			jobj.put("devid", androidId);// DeviceID
			// Local time to the second, in the same format in every record.
			jobj.put("t", DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
			jobj.put("dt", "1");// Device Type
			jobj.put("dmid", "LETV"); // Device Manufacturer
			jobj.put("dv", Build.MODEL); // Device Version
			jobj.put("os", "1");// Operating System
			jobj.put("osv", "Android" + Build.VERSION.RELEASE); // Operating System Version
			jobj.put("mac", DeviceUtil.getMac()); // Mac
		} catch (JSONException e) {
			e.printStackTrace();
		}
		a_2.a().a(jobj.toString());
	}

	public static void monitorLivePlay(String channelId, String channelName) {
		JSONObject jobj = new JSONObject();
		try {
			// DataMark/dm tells record kinds apart: 0 for base, 1 for on-demand, 3 for live. This
			// kind alone uses long key names.
			jobj.put("DataMark", "3"); // 数据类型
			jobj.put("DeviceID", androidId); // 设备Id
			jobj.put("Mac", DeviceUtil.getMac()); // Mac值
			jobj.put("Time", DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis())); // 时间戳
			jobj.put("CustomerID", "YOUR_NIELSEN_CUSTOMER_ID"); // 用户Id
			jobj.put("IP", getIP());
		    jobj.put("AppName", Browser.getBrowserApp().getResources().getString(R.string.nielsen_feishi)); // 应用名
			jobj.put("AppPackageName", Browser.getBrowserApp().getPackageName());// 应用包名
			// A null channelId or channelName drops that key, since JSONObject.put removes a key
			// given null.
			jobj.put("ChannelID", channelId); // 频道ID
			jobj.put("ChannelName", channelName); // 频道名称
		} catch (JSONException e) {
			e.printStackTrace();
		}
		a_2.a().a(jobj.toString());
	}

	public static void monitorDotPlay(String videoId, String videoPackageName, String videoTitle, String videoMediaDesc, String videoMediaAddr,
			String videoEpisodeName) {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("dm", "1");// Data Mark
			jobj.put("devid", androidId);// Device ID
			jobj.put("t", DateFormat.format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis()));
			jobj.put("cid", "YOUR_NIELSEN_CUSTOMER_ID"); // Customer ID
			jobj.put("ip", getIP());
			jobj.put("an", "QspLauncher");// Application Name
			jobj.put("apn", Browser.getBrowserApp().getPackageName());// Application Package Name
			jobj.put("vet", "1");// 视频点播填1
			jobj.put("ved", videoId); // 视频Id
			jobj.put("vpn", videoPackageName); // 视频包名
			jobj.put("vt", videoTitle);// 视频标题
			jobj.put("vmd", videoMediaDesc); // 媒体说明
			jobj.put("vma", videoMediaAddr); // 媒体地址
			jobj.put("ven", videoEpisodeName);// 视频集名称
		} catch (JSONException e) {
			e.printStackTrace();
		}
		a_2.a().a(jobj.toString());
	}

	/**
	 * Only eth0 and wlan0 are examined and loopback is skipped. An IPv4 address is
	 * returned at once; otherwise the last one seen is kept. Returns "" if nothing matches or the
	 * interface list fails.
	 */
	public static String getIP() {// 获取本机ip
		String ip = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
			while (en.hasMoreElements()) {
				NetworkInterface intf = en.nextElement();
				if (intf.getName().toLowerCase().equals("eth0") || intf.getName().toLowerCase().equals("wlan0")) {
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress()) {
							ip = inetAddress.getHostAddress().toString();
							if (inetAddress instanceof Inet4Address) {// 优先返回非IPv6地址
								return ip;
							}
						}
					}
				}
			}
		} catch (SocketException e) {
		}
		return ip;
	}
}
