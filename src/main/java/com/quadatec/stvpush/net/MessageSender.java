/*
 * Builds and writes one outgoing frame per instance. The caller sets the type and whichever fields
 * apply, then runs it once as a Runnable. run picks the sequence, files the asking package with
 * MessageManager, encrypts the body through AesUtils, and writes header and body on the shared
 * socket under the socket's lock. A failed send of a heartbeat or of type 27 is reported to the
 * handler; any other failure is only logged and its sequence dropped. The init device id is read
 * from DataPref, or made there once.
 */
package com.quadatec.stvpush.net;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;

import com.quadatec.stvpush.manager.MessageManager;
import com.quadatec.stvpush.serialize.DataPref;
import com.quadatec.stvpush.util.AesUtils;
import com.quadatec.stvpush.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Writes one frame to the push server: the 10-byte header IOConnect reads (type, version,
 * sequence, body length; big-endian), then the AES body, a JSON object of the fields set
 * (type 100: the msgpack bytes given by setData). Heartbeat (0) and ping reply (8) are header
 * only. A request takes a new sequence, under which MessageManager keeps the package that asked
 * (this app for init and sync), so that the reply finds it; ack (11), ping reply (8) and ctrl
 * reply (21) carry the sequence of the server's frame instead.
 */
public class MessageSender implements Runnable {
    /**
     * Written as the second header byte of every frame.
     */
    private static final byte VERSION = 1;

    private final Context mContext;
    private final Socket mSocket;
    private final Handler mHandler;

    /**
     * The header keeps only the low 8 bits of the type, so only 0 to 255 go out as set.
     */
    private int type = -1;
    private String appId;
    private String appKey;
    private String token;
    private String packageName;
    private String regId;
    private long msgId;
    private boolean notice;
    /**
     * Records that setNotice was called, so json also sends a false "notice"; without it, false
     * could not be told from unset.
     */
    private boolean noticeSet;
    private int receiveSeq;
    private String result;
    /**
     * -1 means unset: json sends "status" only when it is 0 or more.
     */
    private int status = -1;
    private String topic;
    private String sendId;
    private String sendIds;
    /**
     * In json, startHour >= 0 gates all four time fields together, so the other three go out even
     * if they are still -1.
     */
    private int startHour = -1;
    private int startMin = -1;
    private int endHour = -1;
    private int endMin = -1;
    /**
     * Raw payload for type 100, encrypted as it is instead of a JSON body.
     */
    private byte[] data;

    public MessageSender(Context context, Socket socket, Handler handler) {
        mContext = context;
        mSocket = socket;
        mHandler = handler;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public void setNotice(boolean notice) {
        this.notice = notice;
        this.noticeSet = true;
    }

    public void setReceiveSeq(int receiveSeq) {
        this.receiveSeq = receiveSeq;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public void setSendId(String sendId) {
        this.sendId = sendId;
    }

    public void setSendIds(String sendIds) {
        this.sendIds = sendIds;
    }

    public void setStartHour(int startHour) {
        this.startHour = startHour;
    }

    public void setStartMin(int startMin) {
        this.startMin = startMin;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMin(int endMin) {
        this.endMin = endMin;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public void run() {
        // Checked before a sequence is taken, so a frame that cannot go out leaves nothing
        // registered in MessageManager.
        if (mSocket == null || mSocket.isClosed() || !mSocket.isConnected()) {
            LogUtils.w("No connection, frame type " + type + " not sent.");
            failed();
            return;
        }
        int seq;
        // Replies reuse the sequence of the server frame they answer, set through setReceiveSeq,
        // and register no package.
        if (type == 8 || type == 11 || type == 21) {
            seq = receiveSeq;
        } else {
            seq = MessageManager.optSeqId();
            // A heartbeat takes a fresh sequence but registers no package for it.
            if (type != 0) {
                // Without setPackageName the request is filed under this app's own package.
                MessageManager.addMessage(seq, packageName != null ? packageName : mContext.getPackageName());
            }
        }
        // Types 0 and 8 keep this empty body, so their frame is the bare 10-byte header with
        // length 0.
        byte[] body = new byte[0];
        if (type != 0 && type != 8) {
            body = type == 100 ? AesUtils.getInstance().encrypt(data) : AesUtils.getInstance().encrypt(json());
            // On an encryption failure the registered sequence is dropped and nothing is sent;
            // failed() is not called on this path.
            if (body == null) {
                MessageManager.remove(seq);
                return;
            }
        }
        // The header is 1 + 1 + 4 + 4 = 10 bytes, and ByteBuffer writes the ints big-endian by
        // default. For example, a 32-byte body makes a 42-byte frame.
        ByteBuffer frame = ByteBuffer.allocate(10 + body.length);
        frame.put((byte) type);
        frame.put(VERSION);
        frame.putInt(seq);
        frame.putInt(body.length);
        frame.put(body);
        try {
            OutputStream out = mSocket.getOutputStream();
            // Locking on the socket keeps this frame's bytes together when other code writes to
            // the same socket object under the same lock.
            synchronized (mSocket) {
                out.write(frame.array());
                out.flush();
            }
            LogUtils.i("Send frame type " + type + ", seq " + seq + ", body " + body.length + " bytes ==========>>");
        } catch (IOException e) {
            LogUtils.e("Send frame type " + type + " failed: " + e.getMessage());
            // A failed write unregisters the sequence, so no pending entry is left waiting for a
            // reply.
            MessageManager.remove(seq);
            failed();
        }
    }

    /** A heartbeat that cannot go out counts as timed out; a message count as not uploaded. */
    private void failed() {
        if (mHandler == null) {
            return;
        }
        // Only types 0 and 27 reach the handler; every other type fails without telling it.
        if (type == 0) {
            mHandler.sendEmptyMessage(1022);
        } else if (type == 27) {
            mHandler.sendEmptyMessage(1016);
        }
    }

    private String json() {
        JSONObject obj = new JSONObject();
        try {
            // Only type 1 carries the device id and device type.
            if (type == 1) {
                obj.put("devid", deviceId());
                obj.put("devtype", DataPref.getInstance(mContext).getDevType());
            }
            // putOpt skips null values, so each string field appears only when its setter got a
            // non-null value.
            obj.putOpt("appid", appId);
            obj.putOpt("appkey", appKey);
            obj.putOpt("token", token);
            obj.putOpt("pkg", packageName);
            obj.putOpt("regid", regId);
            obj.putOpt("topic", topic);
            obj.putOpt("sendid", sendId);
            obj.putOpt("sendids", sendIds);
            obj.putOpt("result", result);
            // 0 counts as unset, so a message id of 0 is never sent.
            if (msgId != 0) {
                obj.put("msgid", msgId);
            }
            if (noticeSet) {
                obj.put("notice", notice);
            }
            if (status >= 0) {
                obj.put("status", status);
            }
            if (startHour >= 0) {
                obj.put("start_hour", startHour);
                obj.put("start_min", startMin);
                obj.put("end_hour", endHour);
                obj.put("end_min", endMin);
            }
        } catch (JSONException e) {
            // On a JSON error, the fields put so far are still sent.
            LogUtils.e(e);
        }
        return obj.toString();
    }

    /** The id this device is known by at the server: kept in DataPref, made once. */
    private String deviceId() {
        DataPref pref = DataPref.getInstance(mContext);
        String id = pref.getDeviceId();
        // With no stored id, ANDROID_ID is used, or a random UUID when that is null. Storing it
        // keeps later frames on the same id.
        if (id == null) {
            id = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (id == null) {
                id = UUID.randomUUID().toString();
            }
            pref.setDeviceId(id);
        }
        return id;
    }
}
