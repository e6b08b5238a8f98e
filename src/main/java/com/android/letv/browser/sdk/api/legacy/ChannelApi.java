package com.android.letv.browser.sdk.api.legacy;

import com.android.letv.browser.common.core.internet.Api;
import com.android.letv.browser.common.core.internet.ApiCallback;
import com.android.letv.browser.sdk.api.model.ChannelWrapList;

/**
 * 频道接口
 */
public class ChannelApi extends Api {

	/** 获取频道列表 */
	public static void getChannelList(ApiCallback<ChannelWrapList> callback){
		get(ChannelApi.class).toModel(new ChannelWrapList()).setApiCallback(callback).executeGet("http://api.hdtv.letv.com/iptv/api/live/playlist/channellist.json?sourceId=2,5,7&");
	}
}
