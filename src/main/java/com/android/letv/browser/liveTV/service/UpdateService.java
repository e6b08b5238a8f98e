/*
 * Keeps the channel list fresh by running as a short-lived service driven by intents. A start
 * action registers a repeating alarm that fires this same service with the channel-list action
 * every hour, and a stop action cancels that alarm; both then stop the service. The channel-list
 * and GMT+8 refresh actions request the channel list when a network is present. The service itself
 * receives the HTTP callbacks, storing a non-empty result in ChannelManager or marking the list
 * empty on error.
 */
package com.android.letv.browser.liveTV.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import com.android.letv.browser.common.core.debug.logger.Logger;
import com.android.letv.browser.common.utils.DeviceUtil;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.http.HttpRequestCallback;
import com.android.letv.browser.liveTV.http.HttpRequestFactory;
import com.android.letv.browser.sdk.api.model.ChannelWrapList;

import java.util.List;

/**
 * 闹钟 服务
 *
 */
public class UpdateService extends Service implements HttpRequestCallback{

	private static final String TAG = "UpdateService";

	/** 开始定时更新  */
	public static final String ACTION_UPDATE_START = "com.android.letv.browser.zhibo.action.autoupdate.start";

	/** 取消定时更新  */
	public static final String ACTION_UPDATE_STOP = "com.android.letv.browser.zhibo.action.autoupdate.stop";
	
	/**
	 * 系统时间改变的广播
	 */
	public static final String DATE_CHANGED = Intent.ACTION_DATE_CHANGED;
	
	/**
	 * 刷新频道信息
	 */
	public static final String DATE_CHANGED_GMT8 = "com.android.letv.browser.zhibo.action.livetv.gmt8";
	/** 新的一天 */
	public static final String DATE_NEW_DAY = "com.android.letv.browser.zhibo.action.alarm.new_day";
	
	/**
	 * 频道信息更新
	 */
	public static final String ACTION_UPDATE_CHANNELLIST = "com.android.letv.browser.zhibo.action.livetv.channellist";

	/** time interval: 1 hour */
	private static final long INTERVAL_CHANNELLIST = 1 * 60 * 60 * 1000;

	/** 任务类型 */
	public static final int TASK_POSTER = 0x01; //换台图片
	/**
	 * Task codes passed to runTaskUnderNetwork; only TASK_CHANNELLIST starts a request there, and
	 * any other code does nothing.
	 */
	public static final int  TASK_CHANNELLIST = 0x02; //频道信息

	@Override
	public IBinder onBind(Intent intent) {
		// Started-only service: returning null refuses binding.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent carries no action, so nothing runs and the default start result is
		// returned.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		if (ACTION_UPDATE_START.equals(intent.getAction())) {
			startAutoUpdate();
			// The alarm work finishes synchronously, so the service stops at once. The refresh
			// actions below leave it running until onError or onCancel calls stopSelf.
			stopSelf();
		}
		else if (ACTION_UPDATE_STOP.equals(intent.getAction())) {
			cancelAutoUpdate();
			stopSelf();
		}
		else if (ACTION_UPDATE_CHANNELLIST.equals(intent.getAction())) {
			runTaskUnderNetwork(TASK_CHANNELLIST);
		}
		else if (DATE_CHANGED_GMT8.equals(intent.getAction())) {
			// Both refresh actions lead to the same channel-list task.
			runTaskUnderNetwork(TASK_CHANNELLIST);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/*
	 * 开启定时更新任务
	 */
	private void startAutoUpdate() {

		// 先关闭
		cancelAutoUpdate();

		// Cancelling first means a repeated start leaves a single alarm, not a duplicate.
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// 频道信息更新
		Intent intentChannelList = new Intent(ACTION_UPDATE_CHANNELLIST, null, this, UpdateService.class);
		PendingIntent opChannelList = PendingIntent.getService(this, 0, intentChannelList, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		// ELAPSED_REALTIME with a trigger time of now fires the first refresh immediately and then
		// every 3,600,000 ms (1 × 60 × 60 × 1000, one hour), counted on the boot-relative clock.
		// This alarm type does not wake a sleeping device.
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), INTERVAL_CHANNELLIST, opChannelList);
	}

	/*
	 * 关闭定时更新
	 */
	private void cancelAutoUpdate() {
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

		// 频道信息更新
		Intent intentProgramListCCTV = new Intent(ACTION_UPDATE_CHANNELLIST, null, this, UpdateService.class);
		// The intent must match the one built in startAutoUpdate (same action, component and
		// request code 0) so that AlarmManager.cancel finds and removes that alarm.
		PendingIntent opProgramListCCTV = PendingIntent.getService(this, 0, intentProgramListCCTV, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		alarmMgr.cancel(opProgramListCCTV);
	}

	/**
	 * 联网环境下执行
	 * 
	 * @param tastType
	 */
	private void runTaskUnderNetwork(int tastType) {

		// Without a network the task is only logged and dropped; nothing here retries it before
		// the next alarm or refresh intent.
		if (!DeviceUtil.isNetworkConnected(this)) {
			// 非联网环境
			Log.d(TAG, "[Update Service tast start, but no network]，task id：" + tastType);
		}
		else {
			// 联网环境

			// 执行检测任务
			switch (tastType) {
			case TASK_CHANNELLIST:
				// The service passes itself, as the callback implementation, so the result comes
				// back to onSuccess, onError or onCancel below under
				// HttpRequestFactory.CHANNELLIST.
				HttpRequestFactory.createChannelListHttpRequest(this, DeviceUtil.getMac());
				break;

			default:
				break;
			}

		}
	}

	@Override
	public void onStart(int requestCode) {
	}

	@Override
	public void onSuccess(int requestCode, String aliasName, Object value) {
		switch(requestCode){
			case HttpRequestFactory.CHANNELLIST:
				try {
					// The cast fails only when value is not a List, and that ClassCastException is
					// swallowed silently; element types are not checked here.
					List<ChannelWrapList.ChannelWrap> channelList = (List<ChannelWrapList.ChannelWrap>) value;
					Logger.d("service channelList:" + channelList.size());
					// Only a non-empty list replaces the stored channels, so an empty response
					// keeps whatever ChannelManager already holds.
					if (channelList != null && !channelList.isEmpty()) {
						ChannelManager.getInstance(getApplicationContext()).setChannelList(channelList);
					}
				} catch (ClassCastException e) {
				} catch (Exception e) {
					Logger.e("Error while parsing HttpRequest result.", e);
				}
				break;
			default:
				break;
		}
	}

	@Override
	public void onError(int requestCode, int error) {
		switch (requestCode) {
		case HttpRequestFactory.CHANNELLIST:
			// A failed channel-list request marks the stored list as empty; after any error,
			// whatever its request code, the service stops.
			ChannelManager.getInstance(getApplicationContext()).setChannelListEmpty(true);
			break;
		default:
			break;
		}
		stopSelf();
	}

	@Override
	public void onCancel(int requestCode) {
		stopSelf();
	}

}
