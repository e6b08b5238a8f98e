/*
 * Dispatches alarm broadcasts for the push service: each recognized action becomes either a start
 * of StvPushService carrying an "extra_push" value, or a direct call on the shared
 * HeartbeatHelper, ConnectDelay or PushApplication instance. The check-running action rearms its
 * own alarm on every delivery through setCheckRunning, so a single delivery keeps a ten-minute
 * cycle going. A static counter across those deliveries adds a message-database check and a sync
 * on every 48th run. Two of the matched actions are prefixed with the app's package name; the
 * others are fixed strings.
 */
package com.quadatec.stvpush.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.quadatec.stvpush.PushApplication;
import com.quadatec.stvpush.manager.ConnectDelay;
import com.quadatec.stvpush.net.HeartbeatHelper;
import com.quadatec.stvpush.service.StvPushService;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.SystemUtils;

public class AlarmReceiver extends BroadcastReceiver {
  
    /**
     * Counts check-running deliveries within the current process only; a process restart resets it
     * to 0, which pushes the next 48th-run work further out.
     */
    private static int sCounter = 0;
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Alarms with no action carry nothing to dispatch on, so they are dropped before any
        // service is started.
        if (intent == null || intent.getAction() == null) {
            return;
        }
        
        String action = intent.getAction();
        LogUtils.i("receive alarm action: " + action);
        Intent ii = new Intent(context, StvPushService.class);
        if ((context.getPackageName() + ".ACTION_CHECK_RUNNING").equals(action)) {
            // check if service running
            sCounter++;
            // Rearms the next check before the liveness test, so the ten-minute cycle continues
            // whether the service is restarted or only re-probed.
            setCheckRunning(context);
            if (!SystemUtils.isRunning(context)) {
                LogUtils.i("service is stop, restart it");
                context.startService(ii);
            }
            else {
                HeartbeatHelper.hbHelper.reProbe();
            }
            // The counter starts at 0 and is incremented first, so the first match is the 48th
            // delivery (48 × 10 minutes).
            if (sCounter % 48 == 0) { // every 48 checks, i.e. 8 hours
                // check message db
                ii.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_CHECK_MSGDB");
                context.startService(ii);
                // sync
                ii.putExtra("extra_push", "com.quadatec.stvpush.ACTION_SYNC");
                context.startService(ii);
            }
        }
        else if ("com.quadatec.stvpush.ACTION_HEART_BEAT".equals(action)) {
            // send heart beat
            HeartbeatHelper.hbHelper.sendHeartbeat();
        }
        else if ("com.quadatec.stvpush.ACTION_RECONNECT".equals(action)) {
            // reconnect the server
            ii.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_CONNECT");
            context.startService(ii);
        }
        else if ("com.quadatec.stvpush.ACTION_REPUSH".equals(action)) {
            // check if can repush
            ii.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_REPUSH");
            // A missing message id is forwarded as -1 rather than omitted.
            ii.putExtra("value_message_id", intent.getLongExtra("value_message_id", -1l));
            context.startService(ii);
        }
        else if ("com.quadatec.stvpush.ACTION_RECEIVE_TIMEOUT".equals(action)) {
            //reset connect delay
            ConnectDelay.getInstance().connectionError(0, false);
            // reconnect
            ii.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_RECONNECT");
            context.startService(ii);
        }
        else if ("com.quadatec.stvpush.ACTION_REQ_IP".equals(action)) {
            // request ip
            ii.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_REQ_IP");
            context.startService(ii);
        }
        else if ("com.quadatec.stvpush.ACTION_HEART_BEAT_TIMEOUT".equals(action)) {
            //reset connect delay
            ConnectDelay.getInstance().connectionError(0, false);
            // reconnect
            ii.putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_HB_TIMEOUT");
            context.startService(ii);
            HeartbeatHelper.hbHelper.handleHeartBeatTimeout();
        }
        else if ((context.getPackageName() + ".ACTION_REINIT").equals(action)) {
            PushApplication.getInstance(context).init();
        }
    }

    private void setCheckRunning(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction(context.getPackageName() + ".ACTION_CHECK_RUNNING");
        // Request code 0 with the same action yields the same PendingIntent each time, so am.set
        // replaces any pending check alarm instead of stacking a second one.
        PendingIntent pendIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        
        // INTERVAL_HOUR / 6 is 3,600,000 / 6 = 600,000 ms, i.e. ten minutes after now on the
        // since-boot clock, waking the device if asleep.
        long firstime = SystemClock.elapsedRealtime() + AlarmManager.INTERVAL_HOUR / 6;
        // A one-shot alarm; repetition comes only from onReceive calling this method again on each
        // delivery.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstime, pendIntent);
    }
}
