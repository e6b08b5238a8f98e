/*
 * Hashes strings with one shared MD5 MessageDigest, created once in the static initializer, and
 * returns lowercase hex. The digest call holds the class lock, because the shared MessageDigest
 * keeps internal state between calls.
 */
package com.android.letv.browser.util;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {
	private static final String TAG = DigestUtils.class.getSimpleName();

	private static final boolean LOGD = false;

	private static MessageDigest digest = null;

	static {
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			Log.e(TAG, "Unable to initialize MD5 digest", e);
		}
	}

	/**
	 * 字符串做md5加密
	 */
	public static String md5(final String str) {
		final byte[] hash;
		synchronized (DigestUtils.class) {
			hash = digest.digest(str.getBytes());
		}
		StringBuilder result = new StringBuilder();
		// Each byte is padded to two hex digits, so 0x0a becomes "0a" and the 16-byte hash always
		// gives 32 characters.
		for (byte aHash : hash) {
			if ((aHash & 0xFF) < 0x10)
				result.append("0").append(Integer.toHexString(aHash & 0xFF));
			else
				result.append(Integer.toHexString(aHash & 0xFF));
		}
		return result.toString();
	}
}
