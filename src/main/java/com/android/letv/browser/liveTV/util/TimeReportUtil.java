/*
 * Fires a repeating ACTION_TIME_REPORT broadcast on each full and half hour through AlarmManager,
 * and formats the current time as HH:mm. calculateTriggerMillis gives the milliseconds until the
 * next :00 or :30. startTimer cancels any earlier alarm and sets one that fires then and every 30
 * minutes after. stopTimer builds the same broadcast PendingIntent, with the same action and
 * request code 0, so its cancel matches the alarm that startTimer set.
 */
package com.android.letv.browser.liveTV.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeReportUtil {

	public static final String TAG = "TimeReportUtil";

	public static final String ACTION_TIME_REPORT = "com.android.letv.browser.zhibo.launcher.TIME_REPORT";

	public static final int INTERVAL = 30 * 60 * 1000;

	public static long calculateTriggerMillis() {
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		// Example: at 14:17:45, 13 minutes are added and 45 seconds taken away, giving 14:30:00.
		// At 14:42:10, one hour is added and 42 minutes and 10 seconds taken away, giving
		// 15:00:00.
		if (minute < 30) {
			c.add(Calendar.MINUTE, 30 - minute);
			c.add(Calendar.SECOND, -second);
		} else {
			c.add(Calendar.HOUR_OF_DAY, 1);
			c.add(Calendar.MINUTE, -minute);
			c.add(Calendar.SECOND, -second);
		}

		LetvLog.d(TAG, "next report is at" + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
		return c.getTimeInMillis() - System.currentTimeMillis();

	}

	public static void startTimer(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_TIME_REPORT);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		long triggerMillis = calculateTriggerMillis();
		am.cancel(pi);
		// The delay is relative, so it is added to the elapsed-realtime clock that
		// ELAPSED_REALTIME alarms use; this alarm type does not wake the device.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, triggerMillis + SystemClock.elapsedRealtime(), INTERVAL, pi);
	}

	public static void stopTimer(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(ACTION_TIME_REPORT);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		am.cancel(pi);
	}

	public static String getTimeString() {
		// A new formatter is built on each call, using the default time zone.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date());
	}

}
