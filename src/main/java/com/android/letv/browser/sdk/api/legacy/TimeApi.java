package com.android.letv.browser.sdk.api.legacy;

import com.android.letv.browser.common.core.internet.Api;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.sdk.api.model.Time;

/**
 * 时间接口
 */
public class TimeApi extends Api {

	/** 获取直播时间 */
	public static void getLiveTime(ApiCallback<Time> callback) {
		get(TimeApi.class).toModel(new Time())
				.setApiCallback(callback).executeGet("http://api.letv.com/time");
	}

}
