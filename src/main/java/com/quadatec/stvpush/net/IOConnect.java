package com.quadatec.stvpush.net;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;

import com.quadatec.stvpush.aidl.CtrlCallBack;
import com.quadatec.stvpush.db.AsyncDbOpertor;
import com.quadatec.stvpush.db.ExternalDbHelper;
import com.quadatec.stvpush.manager.AppInfoManager;
import com.quadatec.stvpush.manager.ConnectDelay;
import com.quadatec.stvpush.manager.CtrlManager;
import com.quadatec.stvpush.manager.ForwardAppManager;
import com.quadatec.stvpush.manager.MessageManager;
import com.quadatec.stvpush.manager.NoticeManager;
import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.model.ForwardAppEntity;
import com.quadatec.stvpush.model.MsgEntity;
import com.quadatec.stvpush.serialize.DataPref;
import com.quadatec.stvpush.service.StvPushService;
import com.quadatec.stvpush.socket.ConnectionState;
import com.quadatec.stvpush.util.AesUtils;
import com.quadatec.stvpush.util.GeneralID;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.S3Uploader;
import com.quadatec.stvpush.util.StringUtils;
import com.quadatec.stvpush.util.SystemUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.msgpack.MessagePack;
import org.msgpack.annotation.Index;

/**
 * IO处理类；
 * 读取socket数据并分发处理
 */
public class IOConnect implements Runnable {

    /**
     * Header size in bytes: one type byte, one version byte, a 4-byte sequence number and a 4-byte
     * body length, read in that order in run().
     */
    private static final int HEAD_LENGTH = 10;
    /**
     * Largest body accepted, 32 * 1024 = 32768 bytes; a header announcing more sends the body to
     * discardLargeMsg instead of allocating a buffer for it.
     */
    private static final int MAX_MSG_CONTENT_SIZE = 32 * 1024;

    /**
     * The connected socket; run() reads from it, and every MessageSender built in this class
     * writes its reply over the same socket.
     */
    private Socket mSocket;

    private SenderExecutor mExecutor;

    private Context mContext;

    /**
     * Receives connection status codes from run() and decodeInitResult, and also holds the
     * per-package pending messages that the reply handlers remove by code and package name.
     */
    private Handler mHandler;

    /**
     * Shared database helper used to persist registration changes and to delete or insert
     * messages.
     */
    private AsyncDbOpertor mDbOpertor;
    /**
     * Used to cancel the sync timeout alarm and to schedule the re-push check for each delivered
     * message.
     */
    private AlarmManager mAlarmManager;
    /**
     * Decrypts JSON bodies to strings and forward bodies to byte arrays.
     */
    private AesUtils aesHelp;

    /**
     * Only collects shared singletons and a system service; no I/O happens until run() executes on
     * a thread.
     */
    public IOConnect(Context context, Socket socket, Handler handler) {

        mContext = context;
        mSocket = socket;
        mHandler = handler;
        mDbOpertor = AsyncDbOpertor.getInstance(context);
        mExecutor = SenderExecutor.getInstance();
        aesHelp = AesUtils.getInstance();
        mAlarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
    }

    @Override
    public void run() {
        LogUtils.i("open thread; id:" +
                Thread.currentThread().getId() + "  name: " + Thread.currentThread().getName());
        // Header buffer reused for every packet; partial reads fill it starting at offset
        // readbodynum.
        byte[] receiveHead = new byte[10];
        InputStream in;
        BufferedInputStream bis = null;
        PowerManager.WakeLock wakeLock = null;
        // The wake lock may be null, so every acquire and release below checks it first.
        wakeLock = SystemUtils.getWakeLock(mContext);
        try {
            // With no socket there is nothing to read, so the Handler is told at once with the
            // same code sent when the connection ends.
            if (mSocket == null) {
            	mHandler.sendEmptyMessage(1010);// socket异常
                return;
            }
            in = mSocket.getInputStream();
            bis = new BufferedInputStream(in);     
            
            // readbodynum counts bytes already read into the current header or body and is reset
            // to zero between the two; nread holds the announced body length.
            int n, nread = 0, readbodynum = 0;
            // isreadhead switches the loop between filling the header and filling the body, so a
            // read that returns fewer bytes than asked just loops back into the same phase.
            boolean isreadhead = true;
            byte type = -1, version = -1;
            int receiveSeq = -1;
            byte[] values = null;

            // Runs until a read returns a non-positive count; an IOException leaves through the
            // catch block instead.
            while (true) {
            	if(isreadhead) {
            		 // Requests only the header bytes still missing: after a read of 4 bytes the
            		 // next call asks for 6 into offset 4.
            		 n = bis.read(receiveHead, readbodynum, HEAD_LENGTH - readbodynum);
                     // 如果n <= 0，说明连接中断，socket断开，跳出循环
                     if (n <= 0) {
                         LogUtils.w("Read from socket is null ! n : " + n);
                         break;
                     } else {
                         readbodynum += n;
                         if(readbodynum < HEAD_LENGTH) {
                        	 continue;
                         }
                         
                         // The wake lock is taken only once a whole header has arrived, so idle
                         // waiting for the next packet does not keep the device awake.
                         if (wakeLock != null && !wakeLock.isHeld()) {
                             wakeLock.acquire();
                             LogUtils.i("++acquire wakelock for header!");
                         }
                         readbodynum = 0;
                         isreadhead = false;
                     }
                     // ByteBuffer reads big-endian by default: header bytes 0A 01 00 00 00 05 00
                     // 00 00 20 decode to type 10, version 1, sequence 5 and body length 32.
                     ByteBuffer bf = ByteBuffer.wrap(receiveHead);
                     type = bf.get();
                     version = bf.get();
                     receiveSeq = bf.getInt();
                     nread = bf.getInt();
                     LogUtils.i("<<========== bodyLength:"+nread+" ==========>>");
                     // Example: a length of 40000 exceeds 32768, so the body is read and thrown
                     // away and the loop returns to header mode without dispatching anything.
                     if(MAX_MSG_CONTENT_SIZE < nread) {//if too large message, discard it
                    	 values = null;
                    	 discardLargeMsg(type,version,receiveSeq,nread,wakeLock,bis);
                    	 isreadhead = true;
                    	 continue;
                     }
                      
                     // A fresh buffer per packet, sized exactly to the announced length.
                     values = new byte[nread];
            	}
            	
            	// Header-only packets (length 0) are dispatched immediately; only pings and
            	// heartbeat replies are recognised in that form.
            	if(nread == 0) {// 无消息体，只有消息头
            		decodeReceiveMessage(type,version,receiveSeq);
            		if (wakeLock != null && wakeLock.isHeld()) {
                        LogUtils.i("--release wakelock of header!");
                        wakeLock.release();
                    }
            	}
            	else {
            		 // The header wake lock is dropped before the possibly blocking body read and
            		 // taken again once the body is complete.
            		 if (wakeLock != null && wakeLock.isHeld()) {
                         LogUtils.i("--release wakelock of header!");
                         wakeLock.release();
                     }
                     // Reads only the missing bytes into values at offset readbodynum; a short
                     // read goes back to the top of the loop, which stays in body mode because
                     // isreadhead is still false.
                     n = bis.read(values, readbodynum, nread-readbodynum);
                     // 如果n <= 0，说明连接中断，socket断开，跳出循环
                     if (n <= 0) {
                         break;
                     } else {
                         readbodynum += n;
                         if(readbodynum < nread) {
                        	 continue;
                         }
                         
                         if (wakeLock != null && !wakeLock.isHeld()) {
                             wakeLock.acquire();
                             LogUtils.i("++acquire wakelock for body!");
                         }
                         readbodynum = 0;
                     }
                     
                     // Type 101 bodies are MessagePack forward envelopes; every other type is
                     // treated as encrypted JSON.
                     switch (type) {
                     case 101:
                    	 LogUtils.i("recv forward out msg, len:" + nread);
                    	 decodeForwardOutMessage(receiveSeq, values);
                    	 break;
                     default:
                    	 decodeReceiveMessage(type,version,receiveSeq,values);
                    	 break;
                     }
                     
                     if (wakeLock != null && wakeLock.isHeld()) {
                         LogUtils.i("--release wakelock of body!");
                         wakeLock.release();
                     }
            	}     
            	// Resets the phase and length so the next iteration starts reading a new header.
            	isreadhead = true;
            	nread = 0;
            }
            // Reached when a read reports end of stream; ConnectDelay records the error and the
            // Handler gets 1010 with no object attached.
            LogUtils.i("send restart info");
            ConnectDelay.getInstance().connectionError();
            mHandler.sendEmptyMessage(1010);
        } catch (IOException e) {
            // When the socket is being closed deliberately the exception is expected, so the
            // thread exits without reporting anything.
            if (ConnectionState.isSocketClosing()) {
                return;
            }
            LogUtils.e("Socket IOException. " + e.getMessage());
            // Unlike the end-of-stream path this calls connectionError(false) and sends 1010 with
            // Boolean false as its object, which lets the Handler tell the two endings apart.
            ConnectDelay.getInstance().connectionError(false);
            Message m = mHandler.obtainMessage();
            m.what = 1010;
            m.obj = false;
            mHandler.sendMessage(m);
        } finally {
            // Runs on every exit, including an exception in the middle of dispatch, so the wake
            // lock is not left held.
            if (wakeLock != null && wakeLock.isHeld()) {
                LogUtils.i("--release wakelock of socket InputStream!");
                wakeLock.release();
            }
            // Closing the buffered stream closes the socket input stream it wraps, and closing a
            // socket's input stream closes the socket itself.
            if (bis != null) {
                try {
                    bis.close();
                } catch (Exception e) {
                    LogUtils.e(e);
                }
            }
        }
        LogUtils.i("end thread; id: " + Thread.currentThread().getId() + "  name: "
                + Thread.currentThread().getName());
    }

    /**
     * Answers a server ping by queuing a type-8 message that echoes the ping's sequence number;
     * the executor sends it off the reading thread.
     */
    public void handlePing(int seq) {

        MessageSender sender = new MessageSender(mContext, mSocket, mHandler);
        sender.setType(8);
        sender.setReceiveSeq(seq);
        mExecutor.execute(sender);
    }
    
    /**
     * 处理来自服务器的超长数据，将其丢弃
     */
    private void discardLargeMsg(byte type,byte version,int receiveSeq,int len,PowerManager.WakeLock wakeLock,BufferedInputStream bis) throws IOException {
    	LogUtils.e("discardLargeMsg type( "+type+" ) version( "+version+" ) receiveSeq( "+receiveSeq+" )");
    	// Scratch buffer: the skipped bytes are only consumed, never examined.
    	byte[] temp = new byte[MAX_MSG_CONTENT_SIZE];
        int n, readbodynum=0, temp_read;
        
    	// Releases the header wake lock so skipping a large body does not hold it.
    	if (wakeLock != null && wakeLock.isHeld()) {
            LogUtils.i("--release wakelock of header!");
            wakeLock.release();
        }
    	
    	while(true) {
    		// Reads at most 32768 bytes per call: for len 40000 the first request is 32768 and,
    		// after a full read, the next is 7232, after which readbodynum equals len and the loop
    		// ends.
    		temp_read = len - readbodynum;
    		LogUtils.d("temp_read:"+temp_read+"  MAX_MSG_CONTENT_SIZE:"+MAX_MSG_CONTENT_SIZE);
    		if(temp_read > MAX_MSG_CONTENT_SIZE) {
    			temp_read = MAX_MSG_CONTENT_SIZE;
    		}
    		LogUtils.d("temp_read:"+temp_read+"  MAX_MSG_CONTENT_SIZE:"+MAX_MSG_CONTENT_SIZE);
    		 n = bis.read(temp, 0, temp_read);
             // End of stream stops the skip early; the caller then returns to header mode, its
             // next read sees the same end of stream and the main loop exits.
             if (n <= 0) {
                 return;
             }
             else{
                 readbodynum += n;
                 if(readbodynum < len) {
                	 continue;
                 }
                 else
                	 break;        
    		}   	
    	}
    }
    
    private void decodeReceiveMessage(byte type,byte version,int receiveSeq,byte[] values) {
    	// The decrypted text must parse as JSON before any dispatch; a body that does not is
    	// logged and dropped with no reply to the server or the app.
    	String message = aesHelp.decrypt(values);
    	
    	JSONObject obj = null;
        try {
            obj = new JSONObject(message);// 获取数据中的json数据表
            switch (type) {
            // 1023 goes out before the init reply is examined, so it is sent even when the
            // sequence number is unknown or initialisation failed.
            case 2:// receiveOpcode = 2
            	mHandler.sendEmptyMessage(1023);
                decodeInitResult(receiveSeq, message, obj);
                break;
            case 4:// receiveOpcode = 4;
                decodeRegisterResult(receiveSeq, message, obj);
                break;
            case 24:
                decodeRegisterResult2(receiveSeq, message, obj);
                break;
            case 10:// receiveOpcode = 10
                decodePushMessage(receiveSeq, message, obj);
                break;
            // Type 28 is only logged; nothing else is done with it.
            case 28:
                LogUtils.e("case GeneralID.MSG_ID_RECEIVE_COUNT! (receiveSeq = " + receiveSeq
                        + "\")");
                break;
            case 26:
                decodeUnregisterResult2(receiveSeq, message, obj);
                break;
            case 13:// receiveOpcode = 13
                decodeSubscribeMessage(receiveSeq, message, obj);
                break;
            case 15:// receiveOpcode = 15
                decodeUnsubscribeMessage(receiveSeq, message, obj);
                break;
            case 17:// receiveOpcode = 17
                decodeTopicMessage(receiveSeq, message, obj);
                break;
            case 6:
                decodeUnregisterResult(receiveSeq, message, obj);
                break;
            case 20:
                decodeCtrlMessage(receiveSeq, message, obj);
                break;
            case 30:
                decodeTimePushMessage(receiveSeq, message, obj);
                break;
            case 51:
            	decodeSyncMessage(receiveSeq, message, obj);
            	break;
            case 36:
            	decodePauseMessage(receiveSeq, message, obj);
            	break;
            case 38:
            	decodeResumeMessage(receiveSeq, message, obj);
            	break;
            // Unlisted types are dropped silently.
            default:
            	break;
            }
        } catch (JSONException e) {
            LogUtils.e(e);
        }
    }
    
    /**
     * 处理无消息体的消息（ping、心跳回复）
     */
    private void decodeReceiveMessage(byte type,byte version,int receiveSeq) {
    	// Header-only packets of any type other than 7 or 0 are ignored.
    	if (7 == type) {// receiveOpcode = 7
            LogUtils.i("Receive ping <<==========================");
            handlePing(receiveSeq);
    	} else if (type == 0) { //心跳返回
            LogUtils.i("Receive heartbeat ==========================>>");
            // Cancelling the timeout alarm before handling the reply keeps an in-time reply from
            // being followed by a timeout.
            HeartbeatHelper.hbHelper.cancelHeartBeatTimeoutAlarm(mContext);
            HeartbeatHelper.hbHelper.handleHeartBeatReply(mContext);//处理心跳返回
    	}
    }
    
    /**
     * Follows the common reply pattern: the sequence number must match an outstanding request in
     * MessageManager, and that request's package receives the result broadcast; an unknown
     * sequence number is dropped without any broadcast.
     */
    private void decodeResumeMessage(int seqId, String values, JSONObject obj) {
    	 LogUtils.i("Receive RESUME ==========================>>");
         LogUtils.d("seq : " + seqId + "    value : " + values);
         LogUtils.i("Receive RESUME <<==========================");
         String packageName = MessageManager.get(seqId);
         if (packageName == null) {
             LogUtils.v("seq not exist , abandon  " + seqId);
             return;
         }
         // Removing the entry first means a repeated reply with the same sequence number finds
         // nothing and is dropped.
         MessageManager.remove(seqId);
         // Handler.removeMessages(what, object) matches the object by reference, so the package
         // name is interned to obtain the canonical String instance for that text.
         mHandler.removeMessages(1025,
                 packageName.intern());
         try {
             // optInt yields 0 when "result" is missing, so a reply without it is treated as
             // success.
             int result = obj.optInt("result");
             if (0 != result) {
                 String errorInfo = obj.optString("errinfo");
                 handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_RESUME", result,
                         errorInfo, packageName);
                 return;
             }
             AppEntity app = AppInfoManager.getAppByPkg(packageName);
             // If the package is not in AppInfoManager the app gets no broadcast at all, even
             // though the server reported success.
             if (app == null) {
                 return;
             }
             // Resume stores status 1 and decodePauseMessage stores 2; decodeSyncMessage sets the
             // same field from "pushstate".
             app.setRegStatus(1);
             ContentValues cv = new ContentValues();
             cv.put("reg_status", app.getRegStatus());
             mDbOpertor.updateRegisterInfo(cv, "pkg"
                     + "=?", new String[] { packageName });
             handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_RESUME",
                     result, null, packageName);
         } catch (Exception e) {
             handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_RESUME",
                     -3, "error", packageName);
             LogUtils.e(e);
         }
    }

    /**
     * Same flow as decodeResumeMessage, but cancels Handler code 1024 and stores status 2 for the
     * package.
     */
    private void decodePauseMessage(int seqId, String values, JSONObject obj) {
    	 LogUtils.i("Receive PAUSE ==========================>>");
         LogUtils.d("seq : " + seqId + "    value : " + values);
         LogUtils.i("Receive PAUSE <<==========================");
         String packageName = MessageManager.get(seqId);
         if (packageName == null) {
             LogUtils.v("seq not exist , abandon  " + seqId);
             return;
         }
         MessageManager.remove(seqId);
         mHandler.removeMessages(1024,
                 packageName.intern());
         try {
             int result = obj.optInt("result");
             if (0 != result) {
                 String errorInfo = obj.optString("errinfo");
                 handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_PAUSE", result,
                         errorInfo, packageName);
                 return;
             }
             AppEntity app = AppInfoManager.getAppByPkg(packageName);
             if (app == null) {
                 return;
             }
             app.setRegStatus(2);
             ContentValues cv = new ContentValues();
             cv.put("reg_status", app.getRegStatus());
             mDbOpertor.updateRegisterInfo(cv, "pkg"
                     + "=?", new String[] { packageName });
             handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_PAUSE",
                     result, null, packageName);
         } catch (Exception e) {
             handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_PAUSE",
                     -3, "error", packageName);
             LogUtils.e(e);
         }
	}
    
    /**
     * The reply carries nothing beyond the result, so success sends only the command name to the
     * package, with no registration id.
     */
    private void decodeBindMessage(int seqId, String values, JSONObject obj) {
    	LogUtils.i("Receive BIND ==========================>>");
        LogUtils.d("seq : " + seqId + "    value : " + values);
        LogUtils.i("Receive BIND <<==========================");
        String packageName = MessageManager.get(seqId);
        if (packageName == null) {
            LogUtils.v("receive bind result , seq not exist , abandon  "
                    + seqId);
            return;
        }
        MessageManager.remove(seqId);
        mHandler.removeMessages(1011,
                packageName.intern());
        try {
            int result = obj.optInt("result");
            if (0 != result) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_BIND_USER", result,
                        errorInfo, packageName);
                return;
            }
            handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_BIND_USER", result, null,
                    packageName);
        } catch (Exception e) {
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_BIND_USER",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
	}

    private void decodeTimePushMessage(int seqId, String values, JSONObject obj) {
    	LogUtils.i("Receive TIMEPUSH ==========================>>");
        LogUtils.d("seq id : " + seqId + "   value: " + values);
        LogUtils.i("Receive TIMEPUSH <<==========================");
        // Errors go to the package recorded for the sequence number, while success (below) is
        // reported to the package of the app named in the reply.
        String packageName = MessageManager.get(seqId);
        if (packageName == null) {
            LogUtils.v("receive timepush result, seq not exist");
            return;
        }
        MessageManager.remove(seqId);
        mHandler.removeMessages(1017,
                packageName.intern());
        try {
            int result = obj.optInt("result");
            if (result != 0) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_TIMEPUSH", result,
                        errorInfo, packageName);
                return;
            } 
            // On success the broadcast goes to the package found through the reply's "appid"; an
            // unknown app id ends the handler without any broadcast.
            String appId = obj.optString("appid");
            AppEntity app = AppInfoManager.getAppByAppID(appId);
            if (app == null) {
                return;
            }
            handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_TIMEPUSH", result, app.getRegId(),
                    app.getPackageName());
        } catch (Exception e) {
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_TIMEPUSH",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
		
	}

    /**
     * 解析查询订阅主题回复
     * @param messageId
     * @param message
     * @param obj
     */
    private void decodeTopicMessage(int messageId, String message, JSONObject obj) {
        LogUtils.i("Receive QUERY_TOPIC ==========================>>");
        LogUtils.d("message id : " + messageId + "    value : " + message);
        LogUtils.i("Receive QUERY_TOPIC <<==========================");
        // The topic query reply uses Handler code 1015 and otherwise follows the same lookup and
        // cancel steps as the other replies.
        String packageName = MessageManager.get(messageId);
        if (packageName == null) {
            LogUtils.v("receive unsubscribe result , seq not exist , abandon  "
                    + messageId);
            return;
        }
        MessageManager.remove(messageId);
        mHandler.removeMessages(1015,
                packageName.intern());
        try {
            int result = obj.optInt("result");
            if (0 != result) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_QUERY_TOPIC", result,
                        errorInfo, packageName);
                return;
            }
            // optString gives "" when "topics" is missing, so the app receives an empty string
            // rather than no extra.
            String topics = obj.optString("topics");
            Map<String, String> data = new HashMap<String, String>();
            data.put("topics", topics);
            data.put("value_command",
                    "com.quadatec.stvpush.EXTRA_VALUE_QUERY_TOPIC");
            // Calls handleCommon directly because the extras are the topic list and command name
            // rather than a registration id.
            handleCommon(packageName, result, data);
        } catch (Exception e) {
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_QUERY_TOPIC",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
	}

	/**
	 * Mirrors decodeBindMessage with Handler code 1012 and the unbind command name.
	 */
	private void decodeUnbindMessage(int seqId, String values, JSONObject obj) {
		LogUtils.i("Receive UNBIND ==========================>>");
        LogUtils.d("seq : " + seqId + "    value : " + values);
        LogUtils.i("Receive UNBIND <<==========================");
        String packageName = MessageManager.get(seqId);
        if (packageName == null) {
            LogUtils.v("receive unbind result , seq not exist , abandon  "
                    + seqId);
            return;
        }
        MessageManager.remove(seqId);
        mHandler.removeMessages(1012,
                packageName.intern());
        try {
            int result = obj.optInt("result");
            if (0 != result) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_UNBIND_USER", result,
                        errorInfo, packageName);
                return;
            }
            handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_UNBIND_USER", result, null,
                    packageName);
        } catch (Exception e) {
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_UNBIND_USER",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
	}

    private void decodeUnsubscribeMessage(int messageId, String message, JSONObject obj) {
        LogUtils.i("Receive UNSUBSCRIBE ==========================>>");
        LogUtils.d("message id : " + messageId + "    value : " + message);
        LogUtils.i("Receive UNSUBSCRIBE <<==========================");
        String packageName = MessageManager.get(messageId);
        if (packageName == null) {
            LogUtils.v("receive unsubscribe result , seq not exist , abandon  "
                    + messageId);
            return;
        }
        MessageManager.remove(messageId);
        mHandler.removeMessages(1014,
                packageName.intern());
        try {
            int result = obj.optInt("result");
            if (result != 0) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_UNSUBSCRIBE", result,
                        errorInfo, packageName);
                return;
            }
            // As in the timed-push reply, success is reported to the package of the app named by
            // "appid", and an unknown app id means no broadcast.
            String appID = obj.optString("appid");
            AppEntity app = AppInfoManager.getAppByAppID(appID);
            if (app == null) {
                return;
            }
            handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_UNSUBSCRIBE", result,
                    app.getRegId(), app.getPackageName());
        } catch (Exception e) {
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_UNSUBSCRIBE",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
	}

    /**
     * 解析订阅主题回复
     * @param messageId
     * @param message
     * @param obj
     */
    private void decodeSubscribeMessage(int messageId, String message, JSONObject obj) {

        LogUtils.i("Receive SUBSCRIBE ==========================>>");
        LogUtils.d("message id : " + messageId + "    value : " + message);
        LogUtils.i("Receive SUBSCRIBE <<==========================");
        // Subscribe success is broadcast to the requesting package itself without resolving the
        // reply's app id.
        String packageName = MessageManager.get(messageId);
        if (packageName == null) {
            LogUtils.v("receive unsubscribe result , seq not exist , abandon  "
                    + messageId);
            return;
        }
        MessageManager.remove(messageId);
        mHandler.removeMessages(1013,
                packageName.intern());
        try {
            int result = obj.optInt("result");
            if (result != 0) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_SUBSCRIBE", result,
                        errorInfo, packageName);
                return;
            }
            handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_SUBSCRIBE", result, null,
                    packageName);
        } catch (Exception e) {
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_SUBSCRIBE",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
    }

    /**
     * 解析服务器发送过来的控制指令 
     * 
     * @param receiveSeq
     * @param message
     * @param obj
     */
    private void decodeCtrlMessage(int receiveSeq, String message, JSONObject obj) {
        LogUtils.i("Receive CTRL ==========================>>");
        LogUtils.d("message id : " + receiveSeq + "    value : " + message);
        LogUtils.i("Receive CTRL <<==========================");
        // 可能是客户端注册的Service，或者客户端Push Service
        String service = obj.optString("service");
        // optString returns "" when "cmd" is absent; handlePushCtrl then fails to parse it as JSON
        // and answers "exec error".
        String cmd = obj.optString("cmd");
        // 如果是PUSH控制指令
        if (mContext.getPackageName().equals(service)) {
            handlePushCtrl(receiveSeq, cmd);
        } else {
            // Status codes sent back: 0 success, 1 no registered service, 2 the callback threw
            // RemoteException.
            String ctrlResult = null;
            int status = 0;// 成功
            // 先找有没有注册这个ctrl的service name
            if (CtrlManager.containsKey(service)) {
                CtrlCallBack cb = CtrlManager.get(service);
                LogUtils.v("Call back is null ? " + (cb == null));
                // A registered name whose callback is null still gets a reply with status 0 and a
                // null result.
                if (cb != null) {
                    try {
                        // send to client
                        LogUtils.i("send to client ==> ");
                        // Runs on the socket-reading thread, so no further packets are read until
                        // the callback returns.
                        ctrlResult = cb.handle(cmd);
                    } catch (RemoteException e) {
                        LogUtils.e(e);
                        status = 2;// 失败
                    }
                }
            } else {
                status = 1;// 服务未找到
                LogUtils.i("service : " + service + " is not found");
            }
            // Every control command for another service is answered, including when the service is
            // not registered.
            replyCtrl(receiveSeq, status, ctrlResult);
        }

    }

    /**
     * 回复服务器control指令
     * 
     * @param seq
     * @param status
     * @param ctrlResult
     */
    public void replyCtrl(int seq, int status, String ctrlResult) {
        // Queues a type-21 answer carrying the command's sequence number so the server can match
        // it; also called from the upload thread in handlePushCtrl.
        MessageSender sender = new MessageSender(mContext, mSocket, mHandler);
        sender.setType(21);
        sender.setResult(ctrlResult);
        sender.setStatus(status);
        sender.setReceiveSeq(seq);
        mExecutor.execute(sender);
    }

    /**
     * 处理PUSH控制指令
     * 
     * @param cmdString
     */
    private void handlePushCtrl(int seq, String cmdString) {
        // With a null command nothing is sent back; decodeCtrlMessage passes optString output,
        // which is never null.
        if (cmdString != null) {
            try {
                JSONObject cmdObj = new JSONObject(cmdString);
                String name = cmdObj.optString("name");
                // 如果是上传log指令
                if ("upload_log".equals(name)) {
                    final String date = cmdObj.optString("date");
                    // A date that StringUtils.parseDate turns into 0 is rejected before any upload
                    // starts.
                    if (0 == StringUtils.parseDate(date,"yyyyMMdd")) {
                        LogUtils.i("The date is illegal.");
                        replyCtrl(seq, 2, "The date is illegal.");
                    } else {
                        final int ctrlSeq = seq;
                        // The upload runs on its own thread so the socket reader keeps reading;
                        // its reply is sent later with the saved sequence number.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int result = S3Uploader.getInstnce(mContext).uploadFile(date);
                                    // Results 0, 1 and 2 map to the replies below; any other
                                    // result sends no reply.
                                    if (result == 0) {
                                        replyCtrl(ctrlSeq, 0, "upload success");
                                    } else if (result == 1) {
                                        replyCtrl(ctrlSeq, 2, "upload error");
                                    } else if (result == 2) {
                                        replyCtrl(ctrlSeq, 2, "upload file not exist");
                                    }
                                } catch (Exception e) {
                                    LogUtils.e(e);
                                    replyCtrl(ctrlSeq, 2, "exec error");
                                }
                            }
                        }).start();
                    }
                } else if ("rm_msg".equals(name)) {// 如果是删除消息指令
                    handleRmMsg(seq, cmdObj);
                } else if ("rm_notice".equals(name)) {// 如果是删除消息通知指令
                    AsyncDbOpertor opertor = AsyncDbOpertor.getInstance(mContext);
                    // msgs is a comma-separated id list: "12,15" deletes stored messages 12 and 15
                    // and cancels the notifications with ids 12 and 15.
                    String msgArray = cmdObj.optString("msgs");
                    // 删除notice
                    if (msgArray != null && msgArray.length() > 0) {
                        String[] msgs = msgArray.split(",");
                        if (msgs != null && !"".equals(msgArray.trim())) {
                            for (String msg : msgs) {
                                // A non-numeric id throws out to the catch below, which replies
                                // "exec error"; ids earlier in the list have already been deleted
                                // by then.
                                opertor.deleteMsg(Long.parseLong(msg));
                                NoticeManager.cancel(mContext, Integer.valueOf(msg));// 取消通知
                            }
                        }
                    }
                    // Replies success even when the list was empty and nothing was deleted.
                    replyCtrl(seq, 0, "delete success");
                } else {
                    // Unknown command names are reported back with status 2.
                    replyCtrl(seq, 2, "client has no <" + name
                            + "> operation");
                }
            } catch (Exception e) {
                LogUtils.e(e);
                replyCtrl(seq, 2, "exec error");
            }
        }
    }

    /**
     * 处理删除消息指令
     */
    private void handleRmMsg(int seq, JSONObject cmdObj) throws JSONException {
        AsyncDbOpertor opertor = AsyncDbOpertor.getInstance(mContext);
        // getInt throws JSONException when rm_type is missing or not a number; handlePushCtrl
        // catches it and answers "exec error".
        int rmType = cmdObj.getInt("rm_type");
        // rm_type 0 clears every stored message and 1 works on a single package; any other value
        // deletes nothing but still replies success.
        if (rmType == 0) {
            opertor.deleteAllMsg();
        } else if (1 == rmType) {
            String pkg = cmdObj.optString("pkg");
            String msgArray = cmdObj.optString("msgs");
            // An empty or blank list deletes all messages of the package; otherwise only the
            // listed ids of that package are deleted.
            if (msgArray == null || "".equals(msgArray.trim())) {
                opertor.deleteMsg(pkg);
            } else {
                String[] msgs = msgArray.split(",");
                if (msgs != null && msgs.length > 0) {
                    for (String msg : msgs) {
                        opertor.deleteMsg(pkg, Long.parseLong(msg));
                    }
                }
            }
        }
        replyCtrl(seq, 0, "delete success");
    }

    /**
     * 解析Push消息
     * 
     * @param receiveSeq
     * @param message
     * @param obj
     */
    private void decodePushMessage(int receiveSeq, String message, JSONObject obj) {
        LogUtils.i("Receive PUSH ==========================>>");
        LogUtils.d("seq : " + receiveSeq + "    value : " + message);
        LogUtils.i("Receive PUSH <<==========================");
        try {
            long msgId = obj.optLong("msgid");
            String pkg = obj.optString("pkg");
            String appId = obj.optString("appid");
            long expire = obj.optLong("expire");
            // 发送push_ack消息给服务器
            MessageSender sender = new MessageSender(mContext, mSocket, mHandler);
            // The ack (type 11) is queued before the duplicate check, so the server gets an ack
            // for repeated deliveries as well.
            sender.setType(11);
            sender.setAppId(appId);
            sender.setMsgId(msgId);
            sender.setReceiveSeq(receiveSeq);
            mExecutor.execute(sender);

            // 判断消息是否存在，如果不存在则处理并保存至数据库
            Cursor cursor = null;
            try {
                // A row with this msg_id in PushMsg means the message was already processed, and
                // it is dropped here.
                String sql = "select * from PushMsg where msg_id =?";
                SQLiteDatabase database = ExternalDbHelper.getDatabase();
                cursor = database.rawQuery(sql, new String[] { "" + msgId });
                if (cursor.moveToNext()) {
                    LogUtils.i("Msg <" + msgId + "> has been received before, " +
                            "no longer deal with it.");
                    return;
                }
            } catch (Exception e) {
                // If the lookup itself fails the error is only logged and the message is handled
                // as new.
                LogUtils.e(e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // getInt and getString throw when type or content is missing; the outer catch logs it
            // and the message is dropped after the ack has already gone out.
            int msgType = obj.getInt("type");
            String msgContent = obj.getString("content");
            AppEntity app = AppInfoManager.getAppByAppID(appId);
            if (app != null) {
                // Keeps the highest message id seen per app in memory and in the database: with
                // 100 stored, an incoming 98 leaves 100.
                if (app.getMsgID() < msgId) {
                    app.setMsgID(msgId);
                    updateMsgId(mContext, appId, msgId);
                }
                String packageName = app.getPackageName();
                // A registered app without a package name cannot be targeted, so the message is
                // neither stored nor broadcast.
                if (packageName == null || packageName.length() == 0) {
                    LogUtils.v("packagename = null can't send broadcast to app");
                    return;
                }
                handleReceiveMessage(msgId, msgType, msgContent, packageName, appId,
                        expire);
            } else if (null != pkg && pkg.length() > 0) {
                // With no app registered for the id, the package named in the message is used and
                // the app id is passed as null.
                handleReceiveMessage(msgId, msgType, msgContent, pkg, null,
                        expire);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 解析取消注册回复
     */
    private void decodeUnregisterResult(int seqId, String values, JSONObject obj) {
        LogUtils.i("Receive UNREGISTER ==========================>>");
        LogUtils.d("seq : " + seqId + "    value : " + values);
        LogUtils.i("Receive UNREGISTER <<==========================");
        // 移除messageId，避免发消息超时提示
        String packageName = MessageManager.get(seqId);
        // The unregister reply uses Handler code 1006 and otherwise shares the lookup and cancel
        // steps of the other replies.
        if (packageName == null) {
            LogUtils.v("receive regist result , seq not exist , abandon  "
                    + seqId);
            return;
        }
        MessageManager.remove(seqId);
        if (packageName != null) {
            mHandler.removeMessages(1006,
                    packageName.intern());
        }
        try {
            int result = obj.optInt("result");
            if (result != 0) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER", result,
                        errorInfo, packageName);
                return;
            }

            String appID = obj.optString("appid");
            AppEntity app = AppInfoManager.getAppByAppID(appID);
            // The broadcast needs a local app for the id, but the registration rows for that id
            // are deleted either way.
            if (app != null) {
                handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER", result,
                        app.getRegId(), app.getPackageName());
            }
            mDbOpertor.deleteRegisterInfoByAppId(appID);
        } catch (Exception e) {
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
    }

    /**
     * 解析取消注册回复
     * 
     * @param seqId
     * @param values
     * @param obj
     */
    private void decodeUnregisterResult2(int seqId, String values, JSONObject obj) {
        LogUtils.i("Receive UNREGISTER2 ==========================>>");
        LogUtils.d("seq : " + seqId + "    value : " + values);
        LogUtils.i("Receive UNREGISTER2 <<==========================");
        // 移除messageId，避免发消息超时提示
        String packageName = MessageManager.get(seqId);
        if (packageName == null) {
            LogUtils.v("receive regist result , seq not exist , abandon  "
                    + seqId);
            return;
        }
        MessageManager.remove(seqId);
        if (packageName != null) {
            mHandler.removeMessages(1007,
                    packageName.intern());
        }
        try {
            int result = obj.optInt("result");
            if (result != 0) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER2", result,
                        errorInfo, packageName);
                return;
            }

            String appID = obj.optString("appid");
            AppEntity app = AppInfoManager.getAppByAppID(appID);
            // regId stays null when the app is unknown, so the broadcast then carries no
            // registration id extra.
            String regId = null;
            if (app != null) {
                regId = app.getRegId();
            }
            handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER2", result,
                    regId, packageName);
            // Rows are deleted only when the server reports no remaining senders; a missing
            // "sendercnt" reads as 0 and deletes them.
            int senderCnt = obj.optInt("sendercnt");
            if (senderCnt == 0) {
                mDbOpertor.deleteRegisterInfoByAppId(appID);
            }
        } catch (Exception e) {
            LogUtils.e(e);
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER2",
                    -3, "error", packageName);
        }
    }

    /**
     * 解析注册回复
     * 
     * @param seqId
     * @param values
     * @param obj
     */
    private void decodeRegisterResult(int seqId, String values, JSONObject obj) {
        LogUtils.i("Receive REGISTER ==========================>>");
        LogUtils.d("seq : " + seqId + "    value : " + values);
        LogUtils.i("Receive REGISTER <<==========================");
        String packageName = MessageManager.get(seqId);
        if (packageName == null) {
            LogUtils.w("receive regist result , seq not exist, abandon! Message id is :" + seqId);
            return;
        }
        MessageManager.remove(seqId);
        if (packageName != null) {
            mHandler.removeMessages(1004, packageName.intern());
        }
        try {
            int result = obj.optInt("result");
            String appId = obj.optString("appid");
            String regId = obj.optString("regid");
            if (result != 0) {
                String errorInfo = obj.optString("errinfo");
                // A failed registration removes the local row for the package before telling the
                // app, whereas decodeRegisterResult2 keeps it.
                mDbOpertor.deleteRegisterInfoByPkg(packageName);
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_REGISTER", result,
                        errorInfo, packageName);
                return;
            }
            // 如果回复的包名和注册时候的不是同一个包名，则忽略改包名
            String servicePackageName = obj.optString("pkg");
            // The package in the reply must equal the one recorded for the sequence number; a
            // mismatch is handled as a failure with result -3 and the local row is removed.
            if (!(packageName.equals(servicePackageName))) {
                LogUtils.e("Locale register package conflict with service package. " +
                        "Locale package is: " + packageName
                        + "; service package is: " + servicePackageName);
                mDbOpertor.deleteRegisterInfoByPkg(packageName);
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_REGISTER",
                        -3, "error", packageName);
                return;
            }
            updateRegisterResult(mContext, appId, regId, packageName);
            handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_REGISTER", result, regId,
                    packageName);

        } catch (Exception e) {
            // Any exception also deletes the package's registration row.
            mDbOpertor.deleteRegisterInfoByPkg(packageName);
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_REGISTER",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
    }

    /**
     * 解析注册回复
     * 
     * @param seqId
     * @param values
     * @param obj
     */
    private void decodeRegisterResult2(int seqId, String values, JSONObject obj) {
        LogUtils.i("Receive REGISTER2 ==========================>>");
        LogUtils.d("seq : " + seqId + "    value : " + values);
        LogUtils.i("Receive REGISTER2 <<==========================");
        String packageName = MessageManager.get(seqId);
        if (packageName == null) {
            LogUtils.w("receive regist result , seq not exist, abandon! Message id is :" + seqId);
            return;
        }
        MessageManager.remove(seqId);
        if (packageName != null) {
            mHandler.removeMessages(1005,
                    packageName.intern());
        }
        try {
            int result = obj.optInt("result");
            String appId = obj.optString("appid");
            String servicePackageName = obj.optString("pkg");
            String regId = obj.optString("regid");
            if (result != 0) {
                String errorInfo = obj.optString("errinfo");
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_REGISTER2", result,
                        errorInfo, packageName);
                return;
            }
            // 如果回复的包名和注册时候的不是同一个包名，则忽略改包名
            if (!(packageName.equals(servicePackageName))) {
                LogUtils.e("Locale register package conflict with service package. " +
                        "Locale package is: " + packageName + " ; "
                        + "Service package is: " + servicePackageName);
                handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_REGISTER2",
                        -3, "error", packageName);
                return;
            }
            // Stores the result keyed by package name through updateRegisterResult2, rather than
            // by app id as decodeRegisterResult does.
            updateRegisterResult2(mContext, servicePackageName, appId, regId);
            handleReceiveCommand("com.quadatec.stvpush.EXTRA_VALUE_REGISTER2", result, regId,
                    packageName);

        } catch (Exception e) {
            handleErrorInfo("com.quadatec.stvpush.EXTRA_VALUE_REGISTER2",
                    -3, "error", packageName);
            LogUtils.e(e);
        }
    }

    /**
     * 解析初始化连接回复
     */
    private void decodeInitResult(int seqId, String values, JSONObject obj) {
        LogUtils.i("Receive INIT ==========================>>");
        LogUtils.d("seq : " + seqId + "    value : " + values);
        LogUtils.i("Receive INIT <<==========================");
        // 判断返回消息是否在消息队列中
        String packageName = MessageManager.get(seqId);
        if (packageName == null) {
            LogUtils.v("receive init result , reqMessage not exist , abandon  "
                    + seqId);
            return;
        }
        // 移除消息
        MessageManager.remove(seqId);
        // Success requires an explicit "result" of 0; unlike the other handlers, a missing key
        // counts as failure here.
        if (obj.has("result") && obj.optInt("result") == 0) {
            // 更新心跳间隔
            if (obj.optInt("hb") != 0) {
                // "hb" is in seconds: 240 becomes 240000 ms in GeneralID.sHeartBeat, while the raw
                // 240 is passed to HeartbeatHelper.
                GeneralID.sHeartBeat = obj.optInt("hb") * 1000;
                HeartbeatHelper.setMaxHbInterval(obj.optInt("hb"));
            }
            // "reconn" is likewise in seconds: 60 is passed to setDelayMax as 60000.
            if (obj.optInt("reconn") != 0) {
                ConnectDelay.getInstance().setDelayMax(obj.optInt("reconn") * 1000);
            }
            // 发送初始化成功消息
            mHandler.sendEmptyMessage(1009);
        } else {
            // 初始化失败
            ConnectDelay.getInstance().connectionError(true);
            // A failed init is reported with the same 1010 code used when the connection is lost.
            mHandler.sendEmptyMessage(1010);
        }
    }

    /**
     * 解析server发送的同步消息
     */
	private void decodeSyncMessage(int seqId, String values, JSONObject obj) {
		LogUtils.i("Receive SYNC ==========================>>");
        LogUtils.d("seq : " + seqId + "    value : " + values);
        LogUtils.i("Receive SYNC <<==========================");
        // The timestamp is recorded before the sequence check, so even an unmatched sync reply
        // updates it.
        DataPref.getInstance(mContext).setSyncTimeStamp(System.currentTimeMillis());// 记录同步的时间戳
        // 移除消息
        String packageName = MessageManager.get(seqId);
        if (packageName == null) {
            LogUtils.v("receive init result , reqMessage not exist , abandon  "
                    + seqId);
            return;
        }
        MessageManager.remove(seqId);
        // 取消同步超时定时器,构造超时消息的intent描述
		Intent intent = new Intent(mContext, StvPushService.class);
		// cancel only finds the alarm if this PendingIntent matches the one used to schedule it:
		// same service class, action and request code 0.
		intent.setAction("com.quadatec.stvpush.ACTION_SYNC_TIMEOUT");
        // From Android 12 a mutability flag is required when creating a PendingIntent, hence
        // FLAG_IMMUTABLE alongside FLAG_UPDATE_CURRENT.
        PendingIntent pendingIntent=PendingIntent.getService(mContext,0,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarmManager.cancel(pendingIntent);
        LogUtils.i("Cancel sync timeout intent.");
        // 解析同步过来的数据，记录app信息，清理本地不存在的app
        if (obj.has("apps")) {
			JSONArray array = obj.optJSONArray("apps");
			if (array != null && array.length() > 0) {
				// Collects the server's packages that are installed here; afterwards every local
				// app not in this set is deleted.
				Set<String> remotePkgs = new HashSet<String>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject appObj = (JSONObject) array.opt(i);
					if (appObj != null) {
						String pkg = appObj.optString("pkg");
						remotePkgs.add(pkg);
						// Packages already known to AppInfoManager are left unchanged.
						AppEntity appInfo = AppInfoManager.getAppByPkg(pkg);
						if (appInfo == null) {
							if (SystemUtils.packageExist(mContext, pkg)) {// 本地存在该包
								LogUtils.v("package exist ! save appinfo");
								// 插入app信息
								AppEntity entity = new AppEntity();
								entity.setAppID(appObj.optString("appid"));
								entity.setRegId(appObj.optString("regid"));
								entity.setPackageName(appObj.optString("pkg"));
								if(appObj.optInt("pkg",0) == 1) {
									entity.setRegStatus(2);
								}
								else {
									entity.setRegStatus(1);
								}
								entity.setMsgID(0);
								entity.setSdkVersion(0);
								// pushstate 1 stores status 2 and any other value stores 1; this
								// assignment runs last, so it decides the value that is saved.
								int state = appObj.optInt("pushstate", 0);
								if(state == 1)
									entity.setRegStatus(2);// 暂停
								else
									entity.setRegStatus(1);// 恢复
								insertAppInfo(mContext, entity);
							} else {// 包名不存在本地，删除注册信息并通知服务器
								// A package that is not installed is dropped from the set, its
								// rows for that app id are deleted, and a type-5 message built
								// from the entry's appid, appkey and regid is sent to the server.
								remotePkgs.remove(pkg);
								String appId = appObj.optString("appid");
								String appKey = appObj.optString("appkey");
								String regId = appObj.optString("regid");
								// 删除表中所有与appid有关的数据
								mDbOpertor.deleteRegisterInfoByAppId(appId);
								MessageSender sender = new MessageSender(
										mContext, mSocket, mHandler);
								sender.setType(5);
								sender.setAppId(appId);
								sender.setAppKey(appKey);
								sender.setRegId(regId);
								sender.setPackageName(pkg);
								mExecutor.execute(sender);
							}
						}
					}
				}
				// 注册信息本地有 服务器没有
				for (AppEntity local : AppInfoManager.getApps()) {
					boolean isExist = false;
					for (String remote : remotePkgs) {
						// A null package name never matches, so a local app without one is
						// deleted.
						if (local.getPackageName() != null && remote != null
								&& local.getPackageName().equals(remote)) {
							isExist = true;
							break;
						}
					}
					if (!isExist) {// 服务器没有本地有
						LogUtils.i("not exist the app");
						mDbOpertor.deleteRegisterInfoByPkg(local.getPackageName());// 删除本地
					}
				}
			}
        }
	}

    /**
     * 处理服务器发送的消息
     * 
     * @param msgId
     * @param msgType
     * @param msgContent
     * @param pkg
     * @param appId
     * @param expire
     */
    private void handleReceiveMessage(long msgId, int msgType, String msgContent, String pkg,
            String appId, long expire) {
        // 发送给客户端
        if (msgType == 1) {
            // Types 1 and 2 are stored and broadcast the same way apart from the msg_type extra;
            // a notice (1) also becomes a notification. Other types are neither stored nor delivered.
            saveMsg(msgId, msgType, appId, msgContent, expire);
            // Notices are passed to NoticeManager after being stored and before the broadcast.
            NoticeManager.handleNotifationInfo(msgId, msgContent, pkg, appId, mHandler, mContext);
            // 推送消息
            Intent intent = new Intent();
            intent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_MESSAGE");
            // The category plus the per-package permission confine delivery to receivers that
            // filter on this package's category and hold its PUSH_RECEIVER permission.
            intent.addCategory(pkg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                // FLAG_INCLUDE_STOPPED_PACKAGES, available from API 12, lets apps in the stopped
                // state receive the broadcast too.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            intent.putExtra("value_message_id", msgId);
            intent.putExtra("msg_type", 1);
            intent.putExtra("value_message", msgContent);
            // A re-push check is scheduled for each delivered message before the broadcast is
            // sent.
            setRepush(msgId);
            mContext.sendBroadcast(intent, pkg + ".permission.PUSH_RECEIVER");
            LogUtils.i("Notification <" + msgId + "> push to package <" + pkg + "> 1 times.");
        } else if (msgType == 2) {
            // 保存消息到数据库
            saveMsg(msgId, msgType, appId, msgContent, expire);
            // 推送消息
            Intent intent = new Intent();
            intent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_MESSAGE");
            intent.addCategory(pkg);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            intent.putExtra("value_message_id", msgId);
            intent.putExtra("msg_type", 2);
            intent.putExtra("value_message", msgContent);
            setRepush(msgId);
            mContext.sendBroadcast(intent, pkg + ".permission.PUSH_RECEIVER");
            LogUtils.i("Message <" + msgId + "> push to package <" + pkg + "> 1 times.");
        }
    }

    /**
     * 设置重复检查（5分钟后）
     * @param msgId
     */
    public void setRepush(long msgId) {
        Intent intentR = new Intent("com.quadatec.stvpush.ACTION_REPUSH");
        intentR.putExtra("value_message_id", msgId);
        // The request code is msgId narrowed to int, keeping the low 32 bits: ids 5 and 4294967301
        // both give 5 and share one PendingIntent, and FLAG_UPDATE_CURRENT puts the later id into
        // its extras.
        PendingIntent rIntent = PendingIntent.getBroadcast(mContext.getApplicationContext(),
                (int) msgId, intentR, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // 300000 ms is 5 minutes on the time-since-boot clock; the WAKEUP type wakes the device
        // when the alarm fires.
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + 300000L, rIntent);
    }

    /**
     * 保存消息到数据库
     * 
     * @param msgId
     * @param msgType
     * @param appId
     * @param msgContent
     */
    private void saveMsg(long msgId, int msgType, String appId, String msgContent, long expire) {
        // Nothing is stored unless the app id resolves to a registered app, whose registration id
        // and package fill the row.
        AppEntity app = AppInfoManager.getAppByAppID(appId);
        if (app != null) {
            MsgEntity msgEntity = new MsgEntity();
            String regId = app.getRegId();
            msgEntity.setRegId(regId);
            msgEntity.setMsgId(msgId);
            msgEntity.setMsgType(msgType);
            msgEntity.setContent(msgContent);
            // expire arrives in seconds and is stored in milliseconds: 3600 becomes 3600000.
            msgEntity.setExpire(expire * 1000);
            msgEntity.setPackageName(app.getPackageName());
            // Try count 1 and last-send time now, because the first broadcast follows right after
            // the save.
            msgEntity.setTryCount(1);
            msgEntity.setLastSend(System.currentTimeMillis());
            msgEntity.setStatus(0);
            mDbOpertor.insertMsg(msgEntity);
        }
    }

    /**
     * 处理一般指令，发送广播给用户
     *
     * @param packageName
     * @param result
     * @param data
     */
    @SuppressLint("InlinedApi")
    private void handleCommon(String packageName, int result, Map<String, String> data) {
        // Without a package there is no category or permission to target, so nothing is sent.
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
        intent.addCategory(packageName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // value_result is an int extra; every entry of data is added as a String extra under its
        // own key.
        intent.putExtra("value_result", result);
        if (data != null && !data.isEmpty()) {
            Set<String> keySet = data.keySet();
            for (String key : keySet) {
                intent.putExtra(key, data.get(key));
            }
        }

        mContext.sendBroadcast(intent, packageName
                + ".permission.PUSH_RECEIVER");
    }

    /**
     * 处理一般指令回复情况
     * 
     * @param command
     * @param result
     * @param regID
     * @param packageName
     */
    private void handleReceiveCommand(String command, int result,
            String regID, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("value_command", command);
        // The registration id extra is omitted when none is known.
        if (regID != null) {
            data.put("value_regid", regID);
        }
        handleCommon(packageName, result, data);
    }

    /**
     * 发送错误信息给用户
     * 
     * @param command
     * @param result
     * @param errorInfo
     * @param packageName
     */
    private void handleErrorInfo(String command, int result,
            String errorInfo, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return;
        }
        Map<String, String> data = new HashMap<String, String>();
        data.put("value_command", command);
        // errorInfo comes from optString and may be an empty string when the server sent none.
        data.put("value_error_info", errorInfo);
        handleCommon(packageName, result, data);
    }

    /**
     * 更新注册数据
     * @param context
     * @param appId
     * @param regId
     * @param packageName
     */
    private void updateRegisterResult(Context context, String appId, String regId, String packageName) {
        // Looks the row up by app id; regId comes from optString, so it cannot be null for the
        // equals below.
        AppEntity app = mDbOpertor.getAppById(appId);
        ContentValues cv = new ContentValues();
        if (app != null) {
            // A new registration id resets the status to 1 and writes the id; the timestamp is
            // updated in every case.
            if (!regId.equals(app.getRegId())) {
                LogUtils.i("regId is diff.");
                app.setRegId(regId);
                app.setRegStatus(1);
                LogUtils.i("Receive register reply,update result into db");
                cv.put("reg_status", app.getRegStatus());
                cv.put("reg_id", app.getRegId());
            }
            app.setTimeStamp(System.currentTimeMillis());// 更新时间
            cv.put("timestamp", app.getTimeStamp());// 更新时间戳
            String wheres = "app_id" + "=?";
            String[] args = { "" + appId };
            mDbOpertor.updateRegisterInfo(cv, wheres, args);
        } else {
            // With no row for the app id a new one is inserted with message id 0 and SDK version
            // 0.
            AppEntity app1 = new AppEntity();
            app1.setAppID(appId);
            app1.setRegId(regId);
            app1.setRegStatus(1);
            app1.setPackageName(packageName);
            app1.setMsgID(0);
            app1.setSdkVersion(0);
            app1.setTimeStamp(System.currentTimeMillis());// 更新时间
            mDbOpertor.insertRegisterInfo(app1);
        }
    }

    /**
     * 更新注册REST数据
     * @param context
     * @param pkg
     * @param appId
     * @param regId
     */
    private void updateRegisterResult2(Context context, String pkg, String appId,
            String regId) {
        // Keyed by package name; a changed registration id also rewrites the stored app id.
        AppEntity app = mDbOpertor.getAppByPkg(pkg);
        ContentValues cv = new ContentValues();
        if (app != null) {
            if (!regId.equals(app.getRegId())) {
                LogUtils.i("regId is diff.");
                app.setAppID(appId);
                app.setRegId(regId);
                app.setRegStatus(1);
                LogUtils.i("Receive register reply2,update result into db");
                cv.put("reg_status", app.getRegStatus());
                cv.put("app_id", app.getAppId());
                cv.put("reg_id", regId);
            }
            app.setTimeStamp(System.currentTimeMillis());// 更新时间
            cv.put("timestamp", app.getTimeStamp());// 更新时间戳
            String wheres = "pkg" + "=?";
            String[] args = { "" + pkg };
            mDbOpertor.updateRegisterInfo(cv, wheres, args);
        } else {
            AppEntity app1 = new AppEntity();
            app1.setAppID(appId);
            app1.setRegId(regId);
            app1.setRegStatus(1);
            app1.setPackageName(pkg);
            app1.setMsgID(0);
            app1.setSdkVersion(0);
            app1.setTimeStamp(System.currentTimeMillis());// 更新时间
            mDbOpertor.insertRegisterInfo(app1);
        }
    }

    /**
     * 插入app信息
     * @param context
     * @param appEntity
     * @return
     */
    private boolean insertAppInfo(Context context, AppEntity appEntity) {
		// Copies the eight fields shown into a fresh entity before inserting it; the method
		// returns true in every case.
		AppEntity mAppInfo = new AppEntity();
		mAppInfo.setAppID(appEntity.getAppId());
		mAppInfo.setAppKey(appEntity.getAppKey());
		mAppInfo.setToken(appEntity.getToken());
		mAppInfo.setPackageName(appEntity.getPackageName());
		mAppInfo.setSdkVersion(appEntity.getSdkVersion());
		mAppInfo.setMsgID(appEntity.getMsgID());
		mAppInfo.setRegId(appEntity.getRegId());
		mAppInfo.setRegStatus(appEntity.getRegStatus());
		// 将appInfo保存至数据库
		AsyncDbOpertor opertor = AsyncDbOpertor.getInstance(context);
		opertor.insertRegisterInfo(mAppInfo);
		return true;
	}

    /**
     * 更新msgID到数据库中
     */
    private void updateMsgId(Context context, String appId, long msgId) {
        // Writes the new highest message id and the current time to the row matching the app id.
        LogUtils.i("Receive message ,and update msgId to db");
        ContentValues cv = new ContentValues();
        cv.put("msg_id", msgId);
        cv.put("timestamp", System.currentTimeMillis());
        String wheres = "app_id" + "=?";
        String[] args = { "" + appId };
        mDbOpertor.updateRegisterInfo(cv, wheres, args);
    }
    
    
	/**
	 * MessagePack serialises the annotated fields as an array in index order: service, module,
	 * body.
	 */
	@org.msgpack.annotation.Message
    public static class MsgForward {
        @Index(0)
        public String service;
        @Index(1)
        public String module;
        @Index(2)
        public byte[] body;
    }
 
    /**
     * Body is decrypted to bytes, unpacked as a MsgForward, and its payload is rebroadcast to the
     * package registered for the service.
     */
    private void decodeForwardOutMessage(int receiveSeq , byte[] data) {
    	//解密消息体
    	byte[] values = aesHelp.decrypt2Array(data);
    	
    	//解析Msgpack消息
    	MessagePack msgpack = new MessagePack();
    	ByteArrayInputStream in = new ByteArrayInputStream(values);
        MsgForward msg;
        try {
        	// Any Throwable drops the packet with a log entry, including a null body, which fails
        	// in the log line below.
        	msg = (MsgForward) msgpack.read(in, MsgForward.class);
        	LogUtils.i("unpack, service:" + msg.service + ", module:" + msg.module + ", body len:" + msg.body.length);
        } catch (Throwable e) {
        	LogUtils.e("unpack msg failed: " + e.getMessage());
        	return;
        }
        
        LogUtils.i("Receive FORWARD OUT ==========================>>");
        LogUtils.i("seq : " + receiveSeq + "    service : " + msg.service);
        LogUtils.i("Receive FORWARD OUT <<==========================");
        
        //找到entity对象，利用包名，发送广播
        ForwardAppEntity entity = ForwardAppManager.getEntityByServiceId(msg.service.split("_")[0]);
        // The entity was looked up by the service name up to its first underscore: "abc_02" looks
        // up "abc", and a name without an underscore is used whole.
        if(entity == null || entity.getPackageName() == null) {
        	LogUtils.v("packagename not found for forward message: " + msg.service);
        	return;
        }
        
        Intent intent = new Intent();
        intent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_FORWARD_OUT_MESSAGE");
        intent.addCategory(entity.getPackageName());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        // Only the raw body bytes are forwarded; the module field is not passed to the app.
        intent.putExtra("value_message", msg.body);
        mContext.sendBroadcast(intent, entity.getPackageName() + ".permission.PUSH_RECEIVER");
        LogUtils.i("Message <" + receiveSeq + "> push to package <" + entity.getPackageName() + "> 1 times.");
    }
    
}
