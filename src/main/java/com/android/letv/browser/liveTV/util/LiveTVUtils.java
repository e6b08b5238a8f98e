/*
 * Pads a channel number with leading zeros to three digits, so 7 becomes "007" and 42 becomes
 * "042"; negative numbers and numbers over 99 are left as they are.
 */
package com.android.letv.browser.liveTV.util;

public class LiveTVUtils {

	/**
	 * 添加频道前缀0
	 */
	public static String addChannelNumPrefixWithZero(final int chnnelnum) {
		String value = "";
		if (0 <= chnnelnum && chnnelnum < 10) {
			value = "00" + String.valueOf(chnnelnum);
		} else if (10 <= chnnelnum && chnnelnum < 100) {
			value = "0" + String.valueOf(chnnelnum);
		} else {
			value = String.valueOf(chnnelnum);
		}

		return value;
	}

}
