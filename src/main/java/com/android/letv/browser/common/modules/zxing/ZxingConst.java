/*
 * Distinct int codes from 0xff01 to 0xff06 naming encode results, quitting, preview restart and
 * returning a scan result.
 */
package com.android.letv.browser.common.modules.zxing;

public class ZxingConst {
	public static final int ENCODE = 0xff01;
	public static final int ENCODE_FAIL = 0xff02;
	public static final int ENCODE_SUCCESS = 0xff03;
	public static final int QUIT = 0xff04;
	public static final int RESTART_PREVIEW = 0xff05;
	public static final int RETURN_SCAN_RESULT = 0xff06;

}
