/*
 * Repushes stored push messages that the receiving app has not acknowledged, and deletes stale
 * ones. Queries go through the shared AsyncDbOpertor with mHandler as the callback, and a 1018
 * message carrying a List<MsgEntity> is handed to handleMsg. For each unreplied message still
 * inside its window, handleMsg records the attempt in the database, sets a per-message alarm that
 * fires ACTION_REPUSH 300 s later, and broadcasts the content to the target package. repushMsg,
 * checkSuccessMsg and checkUnreplyMsg start this path.
 */
package com.quadatec.stvpush.manager;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.quadatec.stvpush.db.AsyncDbOpertor;
import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.model.MsgEntity;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.StringUtils;

import java.net.Socket;
import java.util.List;

/**
 * Processes the messages stored in the message table: stale messages are deleted,
 * unreplied ones are pushed again until they expire or reach the try limit.
 */
public class RepushHandler {
    /**
     * Once tryCount reaches this bound, repushing stops but the row stays in the table.
     */
    private final static int TRY_MAX = 5;
    private Context mContext;
    private AsyncDbOpertor mDbOpertor;
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds
     * RepushHandler, so query results are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
           switch (msg.what) {
            case 1018:
                // The 1018 result must be a List<MsgEntity>; a null or empty list is ignored.
                List<MsgEntity> entityList = (List<MsgEntity>) msg.obj;
                if (entityList != null && entityList.size() > 0) {
                    handleMsg(entityList);
                }
                break;
            default:
                    break;
            }
            
        }        
    };
    
    public RepushHandler(Context context, Socket socket, Handler mainHandler) {
        mContext = context;
        mDbOpertor = AsyncDbOpertor.getInstance(context);
    }
    
    public RepushHandler(Context context, Handler mainHandler) {
        this(context, null, mainHandler);
    }
    
    public void setSocket(Socket socket) {
    }
    
    /**
     * Removal of old expired rows applies to every status, but the retry path only runs for status
     * 0.
     */
    public void handleMsg(List<MsgEntity> entityList) {
        for (MsgEntity msg : entityList) {
            long cur = System.currentTimeMillis();
            
            // Message expire and save over 24 hours, delete message
            if (cur > msg.getExpire()) {
                long msgTime = StringUtils.parseDate(msg.getTimestamp(), "yyyy-MM-dd HH:mm:ss");
                if (cur > msgTime + 86400000L) {
                    mDbOpertor.deleteMsg(msg.getMsgId());
                    continue;
                }
            }
            
            if(msg.getStatus() == 0) {
                LogUtils.i("handle unreply message <" + msg.getMsgId() +">");
                if (msg.getExpire() < System.currentTimeMillis()) {
                    LogUtils.i("Message <" + msg.getMsgId() + "> has expire.");
                    continue;
                }
                if (msg.getTryCount() >= TRY_MAX) {
                    LogUtils.i("Message <" + msg.getMsgId() + "> has push 5 times, no try again.");
                    continue;
                }
                // The repush alarm is set 300 000 ms after a send. The 295 000 ms floor lets the
                // query that alarm triggers pass even if the alarm arrives a little early.
                if(System.currentTimeMillis() - msg.getLastSend() < 295000L) {
                    LogUtils.i("Message <" + msg.getMsgId() + "> repush interval less than delay time.");
                    continue;
                }
                
                String regId = msg.getRegId();
                // A regId with no registered app can't be delivered to, so the row is removed
                // instead of retried.
                AppEntity entity = AppInfoManager.getAppByRegId(regId);
                if (entity == null) {
                    LogUtils.i("Register info has changed, delete message <" + msg.getMsgId() + ">,app regId: " + regId);
                    mDbOpertor.deleteMsg(msg.getMsgId());
                    continue;
                }

                    // The count is raised in memory before the asynchronous update, so
                    // sendBroadcast logs the new attempt number.
                    msg.setTryCount(msg.getTryCount() + 1);
                    ContentValues values = new ContentValues();
                    values.put("try_count", msg.getTryCount());
                    values.put("last_send", System.currentTimeMillis());
                    String wheres = "msg_id = ?";
                    String[] args = new String[] { "" + msg.getMsgId() };
                    mDbOpertor.updateMsg(values, wheres, args);
                    sendRepush(msg);
                    sendBroadcast(msg);
            }
        }
    }

    public void sendRepush(MsgEntity msgEntity) {
        if (msgEntity != null) {
            AlarmManager alarm = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent("com.quadatec.stvpush.ACTION_REPUSH");
            intent.putExtra("value_message_id", msgEntity.getMsgId());
            // Using the message id as the request code gives each message its own PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes the extra, and setting an alarm again for the same id
            // replaces the earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(), (int)msgEntity.getMsgId(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + 300000L, pendingIntent);
        }
    }

    public void sendBroadcast(MsgEntity msg) {

        Intent intent = new Intent();
        intent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_MESSAGE");
        // The category is the target package name, so only receivers whose intent filter declares
        // it match.
        intent.addCategory(msg.getPackageName());
        intent.putExtra("value_message_id", msg.getMsgId());
        intent.putExtra("value_message", msg.getContent());
        intent.putExtra("msg_type", msg.getMsgType());

        // Delivery is limited further to receivers holding that package's PUSH_RECEIVER
        // permission.
        mContext.sendBroadcast(intent, msg.getPackageName() + ".permission.PUSH_RECEIVER");
        LogUtils.i("Message <" + msg.getMsgId() +"> push to package <" + msg.getPackageName() + "> " + msg.getTryCount() + " times.");
    }
    
    public void repushMsg(long messageId) {
        String sql = "select * from PushMsg where msg_id = ?";
            // The row is read back from the database, so handleMsg's retry rules see the current
            // try_count and last_send.
            mDbOpertor.queryMsg(mHandler, sql, new String[] {""+ messageId});
    }
     
    public void checkSuccessMsg() {
        //send query msg to db
        String sql = "select * from PushMsg where status=?";
        // Rows with status 1 can only reach the deletion check in handleMsg.
        mDbOpertor.queryMsg(mHandler, sql, new String[] {"1"});
    }
    
    /**
     * Queries the messages in db whose status is not success;
     * the result is handled by handleMsg.
     */
    public void checkUnreplyMsg() {
        //send query msg to db
        String sql = "select * from PushMsg where status!=?";
        mDbOpertor.queryMsg(mHandler, sql, new String[] {"1"});
    }
    
}
