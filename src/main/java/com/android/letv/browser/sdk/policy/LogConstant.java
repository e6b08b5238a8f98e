/*
 * Defines one shared string constant whose value equals its own name.
 */
package com.android.letv.browser.sdk.policy;

public class LogConstant {
	//app统计
	//app 启动次数统计
	public static final String UBS_APP_START_COUNT = "UBS_APP_START_COUNT";
	
}
