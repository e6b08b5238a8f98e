package com.android.letv.browser.videoplayer.ability;

import com.android.letv.browser.util.DigestUtils;

/**
 * The key FLVCDTask sends the parse service: the MD5 of the page address and salt, in lower-case
 * hex.
 */
public class GenerateMD5 {

	public static String getMD5(String str) {
		return DigestUtils.md5(str);
	}
}
