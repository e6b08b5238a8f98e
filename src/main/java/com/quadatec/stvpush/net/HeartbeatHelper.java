/*
 * Adapts the keep-alive heartbeat interval for each network type with a five-state machine driven
 * by alarms. startHeartBeat stores the context, socket and handler and enters UNSTABLE.
 * sendHeartbeat queues a type-0 MessageSender, sets a 20 s ACTION_HEART_BEAT_TIMEOUT alarm and
 * schedules the next ACTION_HEART_BEAT alarm. handleHeartBeatReply and handleHeartBeatTimeout
 * update the counters that move the machine from UNSTABLE through STABLE or PROBE to ACTIVE; PROBE
 * lengthens the interval in 20 s steps until timeouts or the maximum stop it. In ACTIVE,
 * stopHeartBeat saves the learned interval for the network type, and it also keeps the previous
 * state and network type so the next start can resume.
 */
package com.quadatec.stvpush.net;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;

import com.quadatec.stvpush.db.AsyncDbOpertor;
import com.quadatec.stvpush.manager.ConnectDelay;
import com.quadatec.stvpush.manager.HbDataManager;
import com.quadatec.stvpush.model.HbDataEntity;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.SystemUtils;

import java.net.Socket;

public class HeartbeatHelper {
    private SenderExecutor mExecutor = SenderExecutor.getInstance();

    /**
     * Number of replies in a row needed in UNSTABLE before moving to STABLE.
     */
    public static final int EN_STABLE_CNT = 3;
    /**
     * Number of timeouts that ends reuse of a learned interval in STABLE, or ends probing in
     * PROBE.
     */
    public static final int EN_TIMEOUT_CNT = 2;
    /**
     * Seconds added to the interval per probe step; handleHeartBeatReply subtracts it to recover
     * the interval that just succeeded.
     */
    public static final int PROBE_STEP = 20;

    /**
     * Seconds after a send before the timeout alarm fires.
     */
    public static final int HB_TIMEOUT = 20;

    public static final int STATE_IDLE = 0;
    public static final int STATE_UNSTABLE = 1;

    public static final int STATE_STABLE = 2;
    public static final int STATE_PROBE = 3;

    public static final int STATE_ACTIVE = 4;

    public static final int CAUSE_NETWORK = 1;
    public static final int CAUSE_HBTIMEOUT = 2;

    /**
     * enterState never changes preState, so every recursive enterState call sees the same value.
     */
    private int state = STATE_IDLE;
    private int preState = STATE_IDLE;
    private int stableCnt;
    /**
     * Both are in seconds. currentInterval is the delay before the next heartbeat alarm;
     * successInterval is the longest delay a reply has confirmed, or 0 when none is known.
     */
    private int currentInterval;
    private int successInterval = 0;
    private int stableTimeoutCnt;
    private int probeSuccessCnt = 0;
    private int probeTimeoutCnt;
    private String curNetworkType;
    private String preNetworkType = "NONE";
    /**
     * Defaults in seconds, shared by every instance; setMaxHbInterval is the only method here that
     * changes them.
     */
    private static int sShortHbInterval = 180;
    private static int sMinHbInterval = 210;
    private static int sMaxHbInterval = 900;
    private long lastHbTime;
    private PendingIntent heartbeatIntent;
    private PendingIntent heartbeatTimeoutIntent;
    private Context mContext;
    private Socket mSocket;
    private Handler mHandler;
    private int probeHb = 0;

    /**
     * Shared instance; the package-private constructor keeps other packages from creating more.
     */
    public static HeartbeatHelper hbHelper = new HeartbeatHelper();

    HeartbeatHelper() {
    }

    public int getPreState() {
        return preState;
    }

    public void setPreState(int preState) {
        this.preState = preState;
    }

    public String getPreNetworkType() {
        return preNetworkType;
    }

    public void setPreNetworkType(String preNetworkType) {
        this.preNetworkType = preNetworkType;
    }

    /**
     * Lowers the minimum and short intervals to the new maximum when they exceed it. For example,
     * setMaxHbInterval(200) turns 210 into 200 and leaves 180 unchanged. Raising the maximum never
     * raises them.
     */
    public static void setMaxHbInterval(int interval) {
        sMaxHbInterval = interval;
        if (sMinHbInterval > interval)
            sMinHbInterval = interval;
        if (sShortHbInterval > interval)
            sShortHbInterval = interval;
    }

    public void startHeartBeat(Context context, Socket socket, Handler handler) {
        this.curNetworkType = SystemUtils.getNetworkType(context);
        this.mContext = context;
        this.mSocket = socket;
        this.mHandler = handler;
        LogUtils.i("[hbHelper]start heart beat, current network type " + curNetworkType + ", previous network type "
                + preNetworkType);
        // Every start goes through UNSTABLE, so three replies at the short interval must arrive
        // before any learned interval is used.
        enterState(context, STATE_UNSTABLE);
    }

    public void stopHeartBeat(Context context) {
        LogUtils.i("[hbHelper]stop heart beat, current state " + stateString(state));
        // Both alarms are cancelled before the IDLE check, so a repeated stop still clears them.
        cancelHeartBeatAlarm(context);
        cancelHeartBeatTimeoutAlarm(context);
        if (state == STATE_IDLE)
            return;
        // Only ACTIVE has a settled interval to keep; it updates the row for the network type, or
        // inserts one when none exists.
        if (state == STATE_ACTIVE) {
            LogUtils.i("[hbHelper]save heart beat " + successInterval + ", network type " + curNetworkType);
            AsyncDbOpertor dbOperator = AsyncDbOpertor.getInstance(context);
            HbDataEntity entity = HbDataManager.getEntityByNetworkType(curNetworkType);
            if (entity == null) {
                entity = new HbDataEntity();
                entity.setNetworkType(curNetworkType);
                entity.setHbInterval(successInterval);
                entity.setTimetimeStamp(System.currentTimeMillis());
                dbOperator.insertHbData(entity);
            } else {
                ContentValues cv = new ContentValues();
                cv.put("hb_interval", successInterval);
                cv.put("timestamp", System.currentTimeMillis());
                dbOperator.updateHbData(cv, "network_type=?", new String[] { curNetworkType });
            }
        }

        // A stop at least successInterval seconds after the last send counts as a missed reply.
        // With successInterval 300 the limit is 300 000 ms; with 0, any stop qualifies. Only PROBE
        // after a success, and STABLE, record it.
        if (System.currentTimeMillis() - lastHbTime >= successInterval * 1000) {
            LogUtils.i("[hbHelper]increase timeout counter");
            if (state == STATE_PROBE && probeSuccessCnt > 0)
                probeTimeoutCnt++;
            else if (state == STATE_STABLE)
                stableTimeoutCnt++;
        }
        // These saved values let the next start decide, in handleHeartBeatReply and enterState,
        // whether to reuse successInterval.
        setPreNetworkType(curNetworkType);
        setPreState(state);
        enterState(context, STATE_IDLE);
    }

    public void enterState(Context context, int newState) {
        LogUtils.i("[hbHelper]current state " + stateString(state) + ", enter state " + stateString(newState)
                + ", previous state " + stateString(preState));
        // state is set before the switch, so a chain of recursive calls leaves the last state
        // reached; for example, STABLE with no interval ends in PROBE.
        state = newState;
        switch (newState) {
        case STATE_IDLE:
            break;
        case STATE_UNSTABLE:
            currentInterval = sShortHbInterval;
            stableCnt = 0;
            setHeartBeat(context, currentInterval);
            break;
        case STATE_STABLE:
            ConnectDelay.getInstance().resetConnectDelay();
            if (successInterval == 0) {
                enterState(context, STATE_PROBE);
                return;
            }
            // Reuse requires that the previous run reached ACTIVE or STABLE and that fewer than
            // two timeouts were counted; otherwise probing restarts.
            if ((preState == STATE_ACTIVE || preState == STATE_STABLE) && stableTimeoutCnt < EN_TIMEOUT_CNT) {
                currentInterval = successInterval;
                setHeartBeat(context, currentInterval);
            } else
                enterState(context, STATE_PROBE);
            break;
        case STATE_PROBE:
            stableTimeoutCnt = 0;
            stableCnt = 0;
            // When a probe continues after at least one success, two timeouts settle on
            // successInterval. Otherwise the next step is successInterval + 20, so 250 becomes
            // 270.
            if (preState == STATE_PROBE && probeSuccessCnt > 0) {
                if (probeTimeoutCnt >= EN_TIMEOUT_CNT) {
                    enterState(context, STATE_ACTIVE);
                    return;
                }
                currentInterval = successInterval + PROBE_STEP;
                setHeartBeat(context, currentInterval);
            } else {
                // A fresh probe starts from the minimum interval, 210 s by default, with both
                // probe counters cleared.
                currentInterval = sMinHbInterval;
                probeTimeoutCnt = 0;
                probeSuccessCnt = 0;
                setHeartBeat(context, currentInterval);
            }
            break;
        case STATE_ACTIVE:
            stableTimeoutCnt = 0;
            probeSuccessCnt = 0;
            probeTimeoutCnt = 0;
            // ACTIVE sends at the learned interval and clears the counters that drive STABLE and
            // PROBE.
            setHeartBeat(context, successInterval);
            break;
        }
    }

    public void handleHeartBeatReply(Context context) {
        LogUtils.i("[hbHelper]handle heart beat reply, current state " + stateString(state));
        switch (state) {
        case STATE_IDLE:
            break;
        case STATE_UNSTABLE:
            stableCnt++;
            if (stableCnt >= EN_STABLE_CNT) {
                cancelHeartBeatAlarm(context);
                // On a network change, any saved interval for the new type is loaded, with
                // preState forced to ACTIVE and stableTimeoutCnt set to 1, so STABLE reuses it
                // until one more timeout. With no saved row, successInterval 0 sends STABLE
                // straight to PROBE. On the same network, the values left by stopHeartBeat are
                // kept.
                if (!curNetworkType.equalsIgnoreCase(preNetworkType)) {
                    HbDataEntity entity = HbDataManager.getEntityByNetworkType(curNetworkType);
                    if (entity != null) {
                        successInterval = entity.getHbInterval();
                        stableTimeoutCnt = EN_TIMEOUT_CNT - 1;
                        probeSuccessCnt = 0;
                        probeTimeoutCnt = 0;
                        preState = STATE_ACTIVE;
                        LogUtils.i("[hbHelper]current network type " + curNetworkType + ", previous network type "
                                + preNetworkType + ", try heart beat found " + successInterval);
                    } else {
                        successInterval = 0;
                        preState = STATE_IDLE;
                        LogUtils.i("[hbHelper]current network type " + curNetworkType + ", previous network type "
                                + preNetworkType + ", no heart beat found and start probe");
                    }
                }
                enterState(context, STATE_STABLE);
            }
            break;
        case STATE_STABLE:
            // One reply confirms the reused interval; the ACTIVE alarm replaces the one cancelled
            // here.
            stableTimeoutCnt = 0;
            cancelHeartBeatAlarm(context);
            enterState(context, STATE_ACTIVE);
            break;
        case STATE_PROBE:
            // sendHeartbeat adds 20 to currentInterval after each PROBE send, so subtracting 20
            // gives the gap before the answered heartbeat. Example: entry at 210, the send raises
            // it to 230, and the reply records 210.
            successInterval = currentInterval - PROBE_STEP;
            probeTimeoutCnt = 0;
            probeSuccessCnt++;
            // Probing stops past the maximum: currentInterval 920 with a maximum of 900 records
            // 900 and moves to ACTIVE.
            if (currentInterval > sMaxHbInterval) {
                cancelHeartBeatAlarm(context);
                enterState(context, STATE_ACTIVE);
            }
            break;
        case STATE_ACTIVE:
            break;
        }
    }

    /**
     * Returns true in every state but IDLE. A timeout in ACTIVE counts toward stableTimeoutCnt, so
     * two of them can make the next STABLE entry probe again.
     */
    public boolean handleHeartBeatTimeout() {
        boolean result = false;
        LogUtils.i("[hbHelper]handle heart beat timeout, current state " + stateString(state));
        switch (state) {
        case STATE_IDLE:
            break;
        case STATE_UNSTABLE:
            // Any timeout restarts the count of replies in a row.
            stableCnt = 0;
            result = true;
            break;
        case STATE_STABLE:
            stableTimeoutCnt++;
            result = true;
            break;
        case STATE_PROBE:
            probeTimeoutCnt++;
            result = true;
            break;
        case STATE_ACTIVE:
            stableTimeoutCnt++;
            result = true;
            break;
        default:
            result = true;
            break;
        }
        return result;
    }

    /**
     * Request code 0 with the same action yields the same PendingIntent each time, so every call
     * replaces the pending heartbeat alarm rather than adding one.
     */
    private void setHeartBeat(Context context, int seconds) {
        LogUtils.i("State: " + stateString(state) + "; Send next heartbeat " + seconds + "s later.");
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_HEART_BEAT");
        heartbeatIntent = PendingIntent
                .getBroadcast(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + seconds * 1000, heartbeatIntent);
    }

    public void cancelHeartBeatAlarm(Context context) {
        if (heartbeatIntent == null)
            return;
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(heartbeatIntent);
    }

    public void cancelHeartBeatTimeoutAlarm(Context context) {
        if (heartbeatTimeoutIntent == null)
            return;
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(heartbeatTimeoutIntent);
    }

    public void sendHeartbeat() {
        if (state == STATE_IDLE)
            return;
        MessageSender sender = new MessageSender(mContext, mSocket, mHandler);
        sender.setType(0);
        mExecutor.execute(sender);
        // stopHeartBeat uses lastHbTime for its missed-reply check.
        lastHbTime = System.currentTimeMillis();
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_HEART_BEAT_TIMEOUT");
        // This uses the same request code as the heartbeat alarm but a different action, so it is
        // a separate PendingIntent and neither alarm replaces the other.
        heartbeatTimeoutIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime()
                + HB_TIMEOUT * 1000L, heartbeatTimeoutIntent);
        // Picks the delay before the next send: in PROBE it grows by 20 s each time, while STABLE
        // and ACTIVE use the learned interval.
        switch (state) {
            case STATE_IDLE:
                break;
            case STATE_UNSTABLE:
                currentInterval = sShortHbInterval;
                break;
            case STATE_STABLE:
                currentInterval = successInterval;
                break;
            case STATE_PROBE:
                currentInterval += PROBE_STEP;
                break;
            case STATE_ACTIVE:
                currentInterval = successInterval;
                break;
        }
        setHeartBeat(mContext, currentInterval);
    }

    /**
     * Counts calls and acts from the 100th on. In ACTIVE it switches to PROBE without enterState,
     * treating the learned interval as one success, so the heartbeat after the next is scheduled
     * 20 s beyond it. probeHb is reset only when that switch happens.
     */
    public void reProbe() {
        if (++probeHb < 100)
            return;
        LogUtils.i("[hbHelper]reprobe, current state " + stateString(state));
        if (state == STATE_ACTIVE) {
            probeSuccessCnt = 1;
            currentInterval = successInterval;
            state = STATE_PROBE;
            probeHb = 0;
        } else if (state == STATE_STABLE)
            ;
    }

    /**
     * Gives a log label; any value outside the five states yields "UNKNOWN".
     */
    public static String stateString(int state) {
        String result = "UNKNOWN";
        switch (state) {
        case STATE_IDLE:
            result = "IDLE";
            break;
        case STATE_UNSTABLE:
            result = "UNSTABLE";
            break;
        case STATE_STABLE:
            result = "STABLE";
            break;
        case STATE_PROBE:
            result = "PROBE";
            break;
        case STATE_ACTIVE:
            result = "ACTIVE";
            break;
        }
        return result;
    }
}
