/*
 * Keeps one socket open from this Android service to a push server and relays client apps'
 * requests over it. onCreate loads the stored server address list and queues connectTask on the
 * shared executor. connectTask either starts a RequestIpTask when no address is usable, or opens
 * mSocket, starts an IOConnect reader thread and sends the init message. Worker results come back
 * as numbered Handler messages to onHandleMessage, which schedules reconnects, address requests,
 * the heartbeat and the sync, and answers timed-out requests. onStartCommand routes each command
 * named in the "extra_push" extra to a method that queues a MessageSender on the current socket
 * and usually posts a 30-second timeout; element 0 of mSocketIps and the global ConnectionState
 * decide where and when a connect may start.
 */
package com.quadatec.stvpush.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.SystemClock;

import com.quadatec.stvpush.aidl.CtrlCallBack;
import com.quadatec.stvpush.aidl.CtrlService;
import com.quadatec.stvpush.db.AsyncDbOpertor;
import com.quadatec.stvpush.manager.AppInfoManager;
import com.quadatec.stvpush.manager.ConnectDelay;
import com.quadatec.stvpush.manager.CtrlManager;
import com.quadatec.stvpush.manager.ForwardAppManager;
import com.quadatec.stvpush.manager.RepushHandler;
import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.model.ForwardAppEntity;
import com.quadatec.stvpush.net.HeartbeatHelper;
import com.quadatec.stvpush.net.IOConnect;
import com.quadatec.stvpush.net.MessageSender;
import com.quadatec.stvpush.net.RequestIpTask;
import com.quadatec.stvpush.net.SenderExecutor;
import com.quadatec.stvpush.receiver.AlarmReceiver;
import com.quadatec.stvpush.receiver.ClickNoticeReceiver;
import com.quadatec.stvpush.receiver.StvPushReceiver;
import com.quadatec.stvpush.serialize.DataPref;
import com.quadatec.stvpush.socket.ConnectionState;
import com.quadatec.stvpush.util.FileUtils;
import com.quadatec.stvpush.util.GeneralID;
import com.quadatec.stvpush.util.LogUtils;
import com.quadatec.stvpush.util.SystemUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

import org.msgpack.MessagePack;

public class StvPushService extends Service
{
    /**
     * Delay of 30,000 ms used for every per-request timeout message posted to mHandler; when it
     * fires, onHandleMessage calls handleTimeout, which reports result -2 to the calling package.
     */
    private static final int EXPIRATION = 30 * 1000;

    /**
     * Created in onCreate on the service's main thread and handed to every worker and sender, so
     * results and timeouts from background threads are all handled one at a time in
     * onHandleMessage.
     */
    private Handler mHandler;

    /**
     * Singleton through which every database write in this class goes: registration rows,
     * forward-app rows and message status.
     */
    private AsyncDbOpertor mDbOpertor;

    /**
     * One receiver object serves two registrations, package removal and power-save changes.
     */
    private StvPushReceiver mPushReceiver = new StvPushReceiver();

    /**
     * Receives the heartbeat alarm set by setHeartBeat, the reconnect alarm set by
     * sendConnectAlarm and the repush alarms that cancelRepush removes.
     */
    private AlarmReceiver mAlarmReceiver = new AlarmReceiver();

    private ClickNoticeReceiver mNoticeReceiver = new ClickNoticeReceiver();

    private AlarmManager mAlarm;

    /**
     * Server candidates; getSocketAddress always reads element 0, and bad or skipped entries are
     * removed from the front, so the list shrinks until message 1001 replaces it or a
     * network-vendor change reloads it from file.
     */
    private List<String> mSocketIps;

    /**
     * Held from sendInit so message 1023 can cancel the same 20-second alarm; it stays null until
     * the first sendInit.
     */
    private PendingIntent initTimeoutIntent;

    /**
     * Backoff object shared through ConnectDelay.getInstance(); its delays decide when reconnects,
     * address requests and sync retries happen.
     */
    private ConnectDelay mConnectDelay;

    /**
     * Shared background executor; connectTask, restartConnection, closeConnection and each
     * MessageSender run on it rather than on the main thread.
     */
    private SenderExecutor mExecutor;

    /**
     * Holds the last sync timestamp read by checkSyncApps.
     */
    private DataPref mDataPref;

    /**
     * Current connection, replaced by each connect and set to null by stopConnect. Each sender
     * receives the reference held when it is built, so a sender built before a reconnect keeps the
     * earlier socket object.
     */
    private Socket mSocket;

    /**
     * Set in onCreate without a socket and replaced by each repush command; message 1009 reuses it
     * and only hands it the new socket.
     */
    private RepushHandler mRepushHandler;

    /**
     * Holds the service only through a weak reference so pending delayed messages, such as the
     * 30-second timeouts, do not keep a destroyed service reachable.
     */
    private static class DefaultHandler extends Handler
    {
        private final WeakReference<StvPushService> mOuterClassRef;

        public DefaultHandler(StvPushService outerClass)
        {
            mOuterClassRef = new WeakReference<StvPushService>(outerClass);
        }

        @Override
        public void handleMessage(Message msg)
        {
            StvPushService outerClass = mOuterClassRef.get();
            // get() returns null once the service has been collected; the message is then dropped
            // unhandled.
            if (outerClass != null)
            {
                outerClass.onHandleMessage(msg);
            }
        }
    }

    /**
     * One connection attempt, run on the executor. State 1 is set while the socket connects and 2
     * once it is open, and message 1009 later sets 3; the attempt proceeds only from 0 or 4, so a
     * repeat run during any other state ends at once.
     */
    private Runnable connectTask = new Runnable()
    {

        @Override
        public void run()
        {
            // Clears the flag that stopConnect raises before closing a socket, since a new attempt
            // is starting.
            ConnectionState.setSocketClosing(false);

            if (ConnectionState.getState() != 0 && ConnectionState.getState() != 4)
            {
                LogUtils.i("The connection state is : " + ConnectionState.getStateDes() + ", end connect.");
                return;
            }

            // With no network or with power-save on, the state returns to 0 and no retry is
            // scheduled here; a later network change or connect command must start the next
            // attempt.
            boolean checkSucess = checkEnvironment();

            if (checkSucess)
            {

                InetSocketAddress address = getSocketAddress();
                // Null means the list is empty or every remaining entry was unusable; the new list
                // is fetched by RequestIpTask, whose result returns as message 1001 or 1002, and
                // the state is left as it was.
                if (address == null)
                {
                    RequestIpTask task = new RequestIpTask(StvPushService.this, mHandler);
                    mExecutor.execute(task);
                }
                else
                {
                    ConnectionState.setState(1);
                    // Blocks this executor thread for up to the 5-second connect timeout in
                    // connectWithAddress.
                    boolean connectState = connectWithAddress(address);
                    if (connectState)
                    {
                        ConnectionState.setState(2);
                        // The reader thread starts before the init message is queued, so the
                        // server's reply has a reader waiting.
                        Thread receiveThread = new Thread(new IOConnect(StvPushService.this, mSocket, mHandler));
                        receiveThread.start();
                        sendInit();
                    }
                    else
                    {
                        // On failure the backoff records the error and 1008 is posted with no
                        // object; onHandleMessage treats a null object as skipIp true, so the
                        // failing address may be dropped before the restart.
                        ConnectionState.setState(0);
                        ConnectDelay.getInstance().connectionError(0L, true);
                        mHandler.sendEmptyMessage(1008);
                    }
                }
            }
            else
            {
                ConnectionState.setState(0);
                LogUtils.i("check environment failed, end connect.");
            }
        }
    };

    /**
     * Closes any socket, then schedules a reconnect alarm; stopConnect sets state 0 first, so
     * sendConnectAlarm's state check passes unless another thread changes the state in between.
     */
    private Runnable restartConnection = new Runnable()
    {

        @Override
        public void run()
        {
            stopConnect();
            sendConnectAlarm();
        }
    };

    /**
     * Used when the network drops, when power-save turns on and in onDestroy; unlike
     * restartConnection it schedules no reconnect.
     */
    private Runnable closeConnection = new Runnable()
    {

        @Override
        public void run()
        {
            stopConnect();
        }
    };

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Every bind gets a new ServiceImpl, but callbacks are stored through the static
        // CtrlManager, so all binders share one name-to-callback registry.
        return new ServiceImpl();
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate()
    {
        LogUtils.i("PushService Created ...");

        // Must exist before checkUnreplyMsg and connectTask, both of which pass it to their
        // workers.
        mHandler = new DefaultHandler(this);

        mConnectDelay = ConnectDelay.getInstance();

        mDbOpertor = AsyncDbOpertor.getInstance(this);

        mExecutor = SenderExecutor.getInstance();

        mDataPref = DataPref.getInstance(this);

        // Runs before any socket exists, so the RepushHandler created here has none until message
        // 1009 calls setSocket on it.
        checkUnreplyMsg();

        mAlarm = (AlarmManager) getApplication().getSystemService(Context.ALARM_SERVICE);

        // Loaded before connectTask is queued so getSocketAddress has entries to try on the first
        // attempt.
        mSocketIps = FileUtils.getIpAddress(this);

        // Only queued, so onCreate returns without waiting on the network.
        mExecutor.execute(connectTask);
        sendStartBroadcast();
        registerAlarmReceiver();
        registerNoticeReceiver();
        registerPackageReceiver();
        registerPowerSaveReceiver();
    }

    private void registerNoticeReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quadatec.stvpush.ACTION_CLICK_NOTIFICATION");
        filter.addCategory("com.quadatec.stvpush");
        // Android 8+: the app's own alarms and clicks only (Android 14 requires the mark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mNoticeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNoticeReceiver, filter);
        }
    }

    private void registerAlarmReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quadatec.stvpush.ACTION_HEART_BEAT");
        filter.addAction("com.quadatec.stvpush.ACTION_RECONNECT");
        filter.addAction("com.quadatec.stvpush.ACTION_REPUSH");
        // Android 8+: the app's own alarms and clicks only (Android 14 requires the mark)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            registerReceiver(mAlarmReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mAlarmReceiver, filter);
        }
    }

    private void checkUnreplyMsg()
    {
        LogUtils.i("Send unreply message !");
        mRepushHandler = new RepushHandler(this, mHandler);
        mRepushHandler.checkUnreplyMsg();
    }

    /**
     * FLAG_INCLUDE_STOPPED_PACKAGES lets receivers in apps that are stopped or never launched get
     * the broadcast; the flag exists from API level 12, hence the version check.
     */
    @SuppressLint("InlinedApi")
    private void sendStartBroadcast()
    {
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_SERVICE_STARTED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        sendBroadcast(intent);
    }

    @SuppressLint("InlinedApi")
    private void sendConnectedBroadcast()
    {
        // Sent from the 1009 handling on the executor, in the same step that sets state 3.
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_CONNECTED_PUSH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        sendBroadcast(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // Commands are matched in order on the "extra_push" value. The maintenance commands come
        // first and run in any state; every other value then meets the state-3 gate below before
        // the app requests are matched. START_STICKY lets the system recreate the service with a
        // null intent, which this check skips.
        if (intent != null)
        {
            String value = intent.getStringExtra("extra_push");
            String pkg = intent.getStringExtra("pkg");

            LogUtils.i("Service receive " + (pkg == null ? "" : ("from " + pkg)) + " intent, action: " + value);

            if ("com.quadatec.stvpush.EXTRA_VALUE_HB_TIMEOUT".equals(value))
            {
                // Handled like a heartbeat timeout (1022): the head address may be skipped, then
                // the connection restarts.
                restartConnect(true);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_REMOVE_PKG".equals(value))
            {
                removePackage(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_CONNECT".equals(value))
            {
                // connectTask rechecks the state itself, so a connect command while already
                // connecting or connected does nothing.
                mExecutor.execute(connectTask);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_REPUSH".equals(value))
            {
                // -1 is the default when the extra is absent, and such requests are ignored. A new
                // RepushHandler bound to the current socket replaces the stored one.
                long msgId = Long.valueOf(intent.getLongExtra("value_message_id", -1L));
                if (-1L != msgId)
                {
                    mRepushHandler = new RepushHandler(this, mSocket, mHandler);
                    mRepushHandler.repushMsg(msgId);
                }

            }
            else if ("com.quadatec.stvpush.ACTION_SYNC_TIMEOUT".equals(value))
            {
                // Sent by the 20-second alarm from syncApps: the backoff records the failure, and
                // after the sync delay checkSyncApps syncs again only if no apps are known or the
                // last sync is over a day old.
                ConnectDelay.getInstance().reqSyncError();
                mHandler.postDelayed(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        checkSyncApps();
                    }
                }, ConnectDelay.getInstance().getSyncDelay());
            }
            else if ("com.quadatec.stvpush.ACTION_SYNC".equals(value))
            {
                syncApps();
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_NET_CHANGED".equals(value))
            {
                netChanged();
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_CLICKNOTICE".equals(value))
            {
                sendClickNotice(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_COUNTMESSAGE".equals(value))
            {
                countMessage(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_RECONNECT".equals(value))
            {
                // Only in state 2 or 3 is the head address dropped before restarting, so the next
                // attempt uses the following entry; in other states the command does nothing.
                if (ConnectionState.getState() == 3
                        || ConnectionState.getState() == 2)
                {
                    if (mSocketIps != null && !mSocketIps.isEmpty())
                    {
                        mSocketIps.remove(0);
                    }
                    mExecutor.execute(restartConnection);
                }
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_GET_APP_STATE".equals(value))
            {
                // Answered from local records alone, so it needs no connection and sits before the
                // gate.
                getAppState(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_REQ_IP".equals(value))
            {
                RequestIpTask task = new RequestIpTask(this, mHandler);
                mExecutor.execute(task);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_CHECK_MSGDB".equals(value))
            {
                // onCreate always creates a RepushHandler before any command can arrive, so this
                // check only guards a null field.
                if (mRepushHandler != null)
                {
                    mRepushHandler.checkSuccessMsg();
                    mRepushHandler.checkUnreplyMsg();
                }
            }
            else if (ConnectionState.getState() != 3)
            {
                if (pkg != null)
                {
                    Intent reIntent = new Intent();
                    reIntent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
                    reIntent.addCategory(pkg);
                    reIntent.putExtra("value_command", value);
                    reIntent.putExtra("value_result", -4);
                    reIntent.putExtra("value_error_info", "push service has not connect the server.");
                    // The permission built from the caller's package means only receivers holding
                    // it get the reply, and the pkg category means only filters that list that
                    // category match.
                    sendBroadcast(reIntent, pkg + ".permission.PUSH_RECEIVER");
                    LogUtils.w("Push service has not connect push server, please try later. refuse package: " + pkg);
                }
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_REGISTER".equals(value))
            {
                register(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_REGISTER2".equals(value))
            {
                register2(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER".equals(value))
            {
                unregister(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER2".equals(value))
            {
                unregister2(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_SUBSCRIBE".equals(value))
            {
                subscribe(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_UNSUBSCRIBE".equals(value))
            {
                unsubscribe(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_QUERY_TOPIC".equals(value))
            {
                queryTopic(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_BIND_USER".equals(value))
            {
                bindUser(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_UNBIND_USER".equals(value))
            {
                unbindUser(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_TIMEPUSH".equals(value))
            {
                timePush(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_PAUSE".equals(value))
            {
                pause(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_RESUME".equals(value))
            {

                resume(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_FORWARD_REGISTER".equals(value))
            {
                forwardRegister(intent);
            }
            else if ("com.quadatec.stvpush.EXTRA_VALUE_FORWARD_IN".equals(value))
            {
                forwardIn(intent);
            }
        }
        return START_STICKY;
    }

    /**
     * Status 0 or a missing app gives NONE, 1 gives NORMAL and 2 gives PAUSE; any other status
     * keeps the initial NONE. The reply always carries result 0.
     */
    private void getAppState(Intent request)
    {
        String appId = request.getStringExtra("app_id");
        String pkg = request.getStringExtra("pkg");
        AppEntity app = AppInfoManager.getAppByAppID(appId);
        String state = "NONE";
        if (app == null || app.getRegStatus() == 0)
        {
            state = "NONE";
        }
        else if (app.getRegStatus() == 1)
        {
            state = "NORMAL";
        }
        else if (app.getRegStatus() == 2)
        {
            state = "PAUSE";
        }
        LogUtils.i(pkg + " register state: " + state);

        Intent intent = new Intent();
        intent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
        intent.addCategory(pkg);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        intent.putExtra("value_command", "com.quadatec.stvpush.EXTRA_VALUE_GET_APP_STATE");
        intent.putExtra("value_result", 0);
        intent.putExtra("app_state", state);
        sendBroadcast(intent, pkg + ".permission.PUSH_RECEIVER");
    }

    /**
     * Validates, then inserts or updates the forward-app row keyed by package, and always replies.
     * When both extras are blank the status is -5 and the later service-id message ends up in
     * errInfo. No server message and no timeout are involved.
     */
    public void forwardRegister(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        String serviceId = intent.getStringExtra("service_id");
        int sdkVersion = intent.getIntExtra("sdk_version", 0);
        String errInfo = null;
        int status = 0;

        if (packageName == null || "".equals(packageName.trim()))
        {
            status = -5;
            errInfo = "package is null";
            LogUtils.e("The register package name is null !");
        }

        if (serviceId == null || "".equals(serviceId.trim()))
        {
            status = -5;
            errInfo = "service id is null";
            LogUtils.e("The register service id is null !");
        }

        if (status == 0)
        {
            ForwardAppEntity entity = ForwardAppManager.getEntityByPkg(packageName);
            // A stored row whose service id is null counts as absent, so a new row is inserted
            // instead of updating it.
            if (entity == null || entity.getServiceId() == null)
            {
                ForwardAppEntity app = new ForwardAppEntity();
                app.setPackageName(packageName);
                app.setServiceId(serviceId);
                app.setSdkVersion(sdkVersion);
                mDbOpertor.insertForwardAppInfo(app);
            }
            else
            {
                ContentValues cv = new ContentValues();
                cv.put("serviceid", serviceId);
                cv.put("sdk_version", sdkVersion);
                mDbOpertor.updateForwardAppInfo(cv, "pkg=?", new String[] { packageName });
            }
        }

        Intent reIntent = new Intent();
        reIntent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
        reIntent.addCategory(packageName);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
        {
            reIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
        reIntent.putExtra("value_command", "com.quadatec.stvpush.EXTRA_VALUE_FORWARD_REGISTER");
        reIntent.putExtra("value_result", status);
        reIntent.putExtra("value_error_info", errInfo);
        sendBroadcast(reIntent, packageName + ".permission.PUSH_RECEIVER");
    }

    /**
     * Packs the service, module and body into a MsgForward with MessagePack and queues it as type
     * 100. The stored row only gates the call; the service id sent comes from the intent. Packages
     * without a stored service id get -1 through handleNullApp, and no timeout is posted either
     * way.
     */
    private void forwardIn(Intent intent)
    {
        byte[] data = intent.getByteArrayExtra("value_message");
        String packageName = intent.getStringExtra("pkg");
        String serviceId = intent.getStringExtra("service_id");
        String module = intent.getStringExtra("module");
        ForwardAppEntity entity = ForwardAppManager.getEntityByPkg(packageName);
        if (entity != null && entity.getServiceId() != null)
        {
            IOConnect.MsgForward msg = new IOConnect.MsgForward();
            msg.service = serviceId;
            msg.module = module;
            msg.body = data;
            byte[] bytes;
            MessagePack msgpack = new MessagePack();
            try
            {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                msgpack.write(out, msg);
                bytes = out.toByteArray();
            }
            catch (Throwable e)
            {
                // A packing failure is logged and the request dropped with no reply to the caller.
                LogUtils.e("pack msg failed: " + e.getMessage());
                return;
            }

            LogUtils.i("forward in msg, packlen:" + bytes.length + ", pkg:" + packageName);
            MessageSender sender = new MessageSender(this, mSocket, mHandler);
            sender.setData(bytes);
            sender.setType(100);
            sender.setPackageName(packageName);
            mExecutor.execute(sender);
        }
        else
        {
            LogUtils.w("forward app info is null: " + packageName);
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_FORWARD_IN", packageName);
            }
        }
    }

    /**
     * Status 1 already counts as resumed, so the caller gets 0 at once; other non-zero statuses
     * send type 37 and post 1025, which reports a -2 time-out 30 s later.
     */
    private void resume(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        String appId = intent.getStringExtra("app_id");
        AppEntity app = AppInfoManager.getAppByAppID(appId);
        if (app == null || app.getRegStatus() == 0)
        {
            LogUtils.w("Register app info is null !");
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_RESUME", packageName);
            }
        }
        else if (app.getRegStatus() == 1)
        {
            Intent reIntent = new Intent();
            reIntent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
            reIntent.addCategory(packageName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            {
                reIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            reIntent.putExtra("value_command", "com.quadatec.stvpush.EXTRA_VALUE_RESUME");
            reIntent.putExtra("value_result", 0);
            sendBroadcast(reIntent, packageName + ".permission.PUSH_RECEIVER");
        }
        else
        {
            MessageSender sender = new MessageSender(this, mSocket, mHandler);
            sender.setPackageName(packageName);
            sender.setType(37);
            sender.setAppId(appId);
            sender.setRegId(app.getRegId());
            mExecutor.execute(sender);

            // intern() returns one shared String per package name, which lets
            // Handler.removeMessages(what, obj), which compares objects by identity, match this
            // message with any equal name.
            Message msg = mHandler.obtainMessage(1025, packageName.intern());
            mHandler.sendMessageDelayed(msg, EXPIRATION);
        }
    }

    /**
     * Mirror of resume: status 2 already counts as paused and answers 0 at once; status 1 or any
     * other non-zero status sends type 35 and posts 1024.
     */
    private void pause(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        String appId = intent.getStringExtra("app_id");
        AppEntity app = AppInfoManager.getAppByAppID(appId);
        if (app == null || app.getRegStatus() == 0)
        {
            LogUtils.w("Register app info is null !");
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_PAUSE", packageName);
            }
        }
        else if (app.getRegStatus() == 2)
        {
            Intent reIntent = new Intent();
            reIntent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
            reIntent.addCategory(packageName);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
            {
                reIntent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            }
            reIntent.putExtra("value_command", "com.quadatec.stvpush.EXTRA_VALUE_PAUSE");
            reIntent.putExtra("value_result", 0);
            sendBroadcast(reIntent, packageName + ".permission.PUSH_RECEIVER");
        }
        else
        {
            MessageSender sender = new MessageSender(this, mSocket, mHandler);
            sender.setPackageName(packageName);
            sender.setType(35);
            sender.setAppId(appId);
            sender.setRegId(app.getRegId());
            mExecutor.execute(sender);

            Message msg = mHandler.obtainMessage(1024, packageName.intern());
            mHandler.sendMessageDelayed(msg, EXPIRATION);
        }
    }

    /**
     * Reconnects only when the network is up and power-save is off; otherwise it logs every reason
     * that applies and closes the socket with no retry.
     */
    public void netChanged()
    {
        if (SystemUtils.isNetworkAvailable(this) && !SystemUtils.isPowerSaveMode(this))
        {
            LogUtils.i("network is avilable.");

            mConnectDelay.changeNetwork(SystemUtils.getNetworkType(this));
            // A changed network vendor reloads the list from file, which restores entries that
            // were skipped earlier.
            if (mConnectDelay.isNetworkVendorChanged(SystemUtils.getNetworkVendor(this)))
            {
                mSocketIps = FileUtils.getIpAddress(this);
                LogUtils.i("network vendor changed.");
            }

            // The reconnect goes through sendConnectAlarm, so it is ignored unless the state is 0.
            mExecutor.execute(new Runnable()
            {

                @Override
                public void run()
                {
                    sendConnectAlarm();
                }
            });

        }
        else
        {
            if (SystemUtils.isNetworkAvailable(this) == false)
            {
                LogUtils.i("network is unavilable.");
            }
            if (SystemUtils.isPowerSaveMode(this))
            {
                LogUtils.i("The power save is opened.");
            }

            mExecutor.execute(closeConnection);
        }
    }

    /**
     * Runs in any connection state: queues type 5, the same type unregister sends, and deletes the
     * local row at once without waiting for a reply or posting a timeout.
     */
    private void removePackage(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        String appID = intent.getStringExtra("app_id");
        String appKey = intent.getStringExtra("app_key");
        String regId = intent.getStringExtra("value_regid");

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setPackageName(packageName);
        sender.setType(5);
        sender.setAppId(appID);
        sender.setAppKey(appKey);
        sender.setRegId(regId);
        mExecutor.execute(sender);

        mDbOpertor.deleteRegisterInfoByAppId(appID);
    }

    /**
     * Looks the app up by package rather than by app id. A blank package returns without a reply
     * because there is no category to address; otherwise it sends type 33 with the stored app and
     * registration ids and posts 1012.
     */
    private void unbindUser(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");

        if (packageName == null || "".equals(packageName.trim()))
        {
            LogUtils.e("The package name is null !");
            return;
        }

        AppEntity app = AppInfoManager.getAppByPkg(packageName);
        if (app == null)
        {
            LogUtils.e("The app is not registered.");
            handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_UNBIND_USER", packageName);
            return;
        }

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setPackageName(packageName);
        sender.setType(33);
        sender.setPackageName(packageName);
        sender.setAppId(app.getAppId());
        sender.setRegId(app.getRegId());
        mExecutor.execute(sender);

        Message msg = mHandler.obtainMessage(1012, packageName.intern());
        mHandler.sendMessageDelayed(msg, EXPIRATION);
    }

    /**
     * Acknowledges a message the app reports. It cancels the message's repush alarm, marks its
     * row, and stores a changed SDK version; these local steps run even when the package is
     * unknown. Only while a socket exists does it queue type 27 with notice false, and it posts no
     * timeout.
     */
    private void countMessage(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        long msgId = intent.getLongExtra("msg_id", 0L);
        cancelRepush(msgId);
        updateMsgStatus(msgId);
        AppEntity app = AppInfoManager.getAppByPkg(packageName);

        if (app == null)
        {
            LogUtils.w("Register app info is null !");
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_COUNTMESSAGE", packageName);
            }
        }
        else
        {
            int sdkVersion = intent.getIntExtra("sdk_version", 0);
            // Any difference is written, a lower version too, whereas register only ever raises
            // it.
            if (app.getSdkVersion() != sdkVersion)
            {
                app.setSdkVersion(sdkVersion);
                updateSdkVersion(app, sdkVersion);
            }

            if (mSocket != null)
            {
                MessageSender sender = new MessageSender(this, mSocket, mHandler);
                sender.setType(27);
                sender.setAppId(app.getAppId());
                sender.setPackageName(packageName);
                sender.setMsgId(msgId);
                sender.setNotice(false);
                mExecutor.execute(sender);
            }
        }
    }

    /**
     * Builds a PendingIntent equal to the repush alarm's, same action and request code, so
     * AlarmManager.cancel matches it. The request code is msgId cast to int, so large ids wrap;
     * for example 4294967297 becomes 1, and both sides must cast the same way to match.
     */
    private void cancelRepush(long msgId)
    {
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_REPUSH");
        PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), (int) msgId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarm.cancel(operation);

    }

    /**
     * 更新消息状态为2
     */
    public void updateMsgStatus(long msgId)
    {
        // The row is matched by msg_id, so every row with that id is updated, and an id with no
        // row changes nothing.
        ContentValues values = new ContentValues();
        values.put("status", 2);

        String wheres = "msg_id=?";
        String[] args = new String[] { "" + msgId };
        mDbOpertor.updateMsg(values, wheres, args);
    }

    /**
     * Missing extras default to a window of 0:00 to 23:59. Values are sent as given with no range
     * check, so start 22:00 and end 07:00 reach the server unchanged. Posts 1017.
     */
    private void timePush(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        int startHour = intent.getIntExtra("start_hour", 0);
        int startMin = intent.getIntExtra("start_min", 0);
        int endHour = intent.getIntExtra("end_hour", 23);
        int endMin = intent.getIntExtra("end_min", 59);
        AppEntity app = AppInfoManager.getAppByPkg(packageName);

        if (app == null)
        {
            LogUtils.w("Register app info is null !");
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_TIMEPUSH", packageName);
            }
        }
        else
        {
            MessageSender sender = new MessageSender(this, mSocket, mHandler);
            sender.setType(29);
            sender.setAppId(app.getAppId());
            sender.setPackageName(packageName);
            sender.setStartHour(startHour);
            sender.setStartMin(startMin);
            sender.setEndHour(endHour);
            sender.setEndMin(endMin);
            mExecutor.execute(sender);

            Message msg = mHandler.obtainMessage(1017, packageName.intern());
            mHandler.sendMessageDelayed(msg, EXPIRATION);
        }
    }

    /**
     * Same type 27 as countMessage but with notice true. It sits before the state gate, does no
     * registration lookup and posts no timeout.
     */
    private void sendClickNotice(Intent intent)
    {
        String appId = intent.getStringExtra("app_id");
        long msgId = intent.getLongExtra("msg_id", 0L);
        String packageName = intent.getStringExtra("pkg");

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setType(27);
        sender.setAppId(appId);
        sender.setMsgId(msgId);
        sender.setNotice(true);
        sender.setPackageName(packageName);
        mExecutor.execute(sender);
    }

    /**
     * Requires a registered package; sends type 31 with the caller's token and the stored app id,
     * then posts 1011.
     */
    private void bindUser(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");

        if (packageName == null || "".equals(packageName.trim()))
        {
            LogUtils.e("The package name is null !");
            return;
        }

        AppEntity app = AppInfoManager.getAppByPkg(packageName);
        if (app == null)
        {
            LogUtils.e("The app is not registered.");
            handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_BIND_USER", packageName);
            return;
        }

        String token = intent.getStringExtra("token");

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setPackageName(packageName);
        sender.setType(31);
        sender.setPackageName(packageName);
        sender.setAppId(app.getAppId());
        sender.setToken(token);
        mExecutor.execute(sender);

        Message msg = mHandler.obtainMessage(1011, packageName.intern());
        mHandler.sendMessageDelayed(msg, EXPIRATION);
    }

    /**
     * The app is looked up by app id; sends type 16 with the stored registration id and posts
     * 1015.
     */
    private void queryTopic(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        String appId = intent.getStringExtra("app_id");
        AppEntity app = AppInfoManager.getAppByAppID(appId);

        if (app == null)
        {
            LogUtils.w("Register app info is null !");
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_QUERY_TOPIC", packageName);
            }
            return;
        }

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setType(16);
        sender.setAppId(appId);
        sender.setRegId(app.getRegId());
        sender.setPackageName(packageName);
        mExecutor.execute(sender);

        Message msg = mHandler.obtainMessage(1015, packageName.intern());
        mHandler.sendMessageDelayed(msg, EXPIRATION);
    }

    /**
     * The app is looked up by app id; sends type 14 with the topic and the stored registration id
     * and posts 1014.
     */
    private void unsubscribe(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        String appId = intent.getStringExtra("app_id");
        String topic = intent.getStringExtra("topic");
        AppEntity app = AppInfoManager.getAppByAppID(appId);

        if (app == null)
        {
            LogUtils.w("Register app info is null !");
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_UNSUBSCRIBE", packageName);
            }

            return;
        }

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setType(14);
        sender.setAppId(appId);
        sender.setRegId(app.getRegId());
        sender.setTopic(topic);
        sender.setPackageName(packageName);
        mExecutor.execute(sender);

        Message msg = mHandler.obtainMessage(1014, packageName.intern());
        mHandler.sendMessageDelayed(msg, EXPIRATION);
    }

    /**
     * The app is looked up by app id; sends type 12 with the topic and the stored registration id
     * and posts 1013.
     */
    private void subscribe(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        String appId = intent.getStringExtra("app_id");
        String topic = intent.getStringExtra("topic");
        AppEntity app = AppInfoManager.getAppByAppID(appId);

        if (app == null)
        {
            LogUtils.w("Register app info is null !");
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_SUBSCRIBE", packageName);
            }

            return;
        }

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setType(12);
        sender.setAppId(appId);
        sender.setRegId(app.getRegId());
        sender.setTopic(topic);
        sender.setPackageName(packageName);
        mExecutor.execute(sender);

        Message msg = mHandler.obtainMessage(1013, packageName.intern());
        mHandler.sendMessageDelayed(msg, EXPIRATION);
    }

    /**
     * The registration id comes from the stored row while the app key comes from the intent.
     * Unlike removePackage, the local row is kept. Posts 1006.
     */
    public void unregister(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        String appID = intent.getStringExtra("app_id");
        String appKey = intent.getStringExtra("app_key");
        AppEntity app = AppInfoManager.getAppByAppID(appID);
        if (app == null)
        {
            LogUtils.w("Register app info is null !");
            if (packageName != null && !"".equals(packageName.trim()))
            {
                handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER", packageName);
            }
            return;
        }

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setPackageName(packageName);
        sender.setType(5);
        sender.setAppId(appID);
        sender.setAppKey(appKey);
        sender.setRegId(app.getRegId());
        mExecutor.execute(sender);

        Message msg = mHandler.obtainMessage(1006, packageName.intern());
        mHandler.sendMessageDelayed(msg, EXPIRATION);
    }

    /**
     * Every "not registered" reply carries result -1. Callers skip this for blank packages, and it
     * skips null ones itself.
     */
    private void handleNullApp(String type, String packageName)
    {
        if (packageName != null)
        {
            Intent intent = new Intent();
            intent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
            intent.addCategory(packageName);
            intent.putExtra("value_command", type);
            intent.putExtra("value_result", -1);
            intent.putExtra("value_error_info", "app has not been registered");
            sendBroadcast(intent, packageName + ".permission.PUSH_RECEIVER");
        }
    }

    /**
     * Package-keyed counterpart of unregister: sends type 25 with the stored registration id and
     * the caller's sendid, then posts 1007.
     */
    public void unregister2(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        if (packageName == null || "".equals(packageName.trim()))
        {
            LogUtils.e("The register2 package name is null !");
            return;
        }

        String sendId = intent.getStringExtra("sendid");
        AppEntity app = AppInfoManager.getAppByPkg(packageName);
        if (app == null)
        {
            LogUtils.w("The reg app info is null !");
            handleNullApp("com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER2", packageName);
            return;
        }

        String regId = app.getRegId();

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setType(25);
        sender.setPackageName(packageName);
        sender.setRegId(regId);
        sender.setSendId(sendId);
        mExecutor.execute(sender);

        Message msg = mHandler.obtainMessage(1007, packageName.intern());
        mHandler.sendMessageDelayed(msg, EXPIRATION);
    }

    /**
     * A new app id is stored before the server answers, and 1004 deletes that row again on
     * time-out. A known app is sent type 3 again only when its status is below 1 or its timestamp
     * is at least 86,400,000 ms (24 h) old. For example, status 1 and 25 h old re-registers, while
     * status 1 and 2 h old is answered from the store with result 0.
     */
    public void register(Intent request)
    {
        String appID = request.getStringExtra("app_id");
        String appKey = request.getStringExtra("app_key");
        String token = request.getStringExtra("token");
        String packageName = request.getStringExtra("pkg");
        int sdkVersion = request.getIntExtra("sdk_version", 0);
        // A blank package returns with no reply, since the reply is addressed by package.
        if (packageName == null || "".equals(packageName.trim()))
        {
            LogUtils.e("The register package name is null !");
            return;
        }
        AppEntity app = AppInfoManager.getAppByAppID(appID);
        if (app == null)
        {
            app = wrapAppInfo(appID, appKey, token, packageName, sdkVersion);
            mDbOpertor.insertRegisterInfo(app);
            MessageSender sender = new MessageSender(this, mSocket, mHandler);
            sender.setType(3);
            sender.setAppId(appID);
            sender.setAppKey(appKey);
            sender.setToken(token);
            sender.setPackageName(packageName);
            mExecutor.execute(sender);
            Message msg = mHandler.obtainMessage(1004, packageName.intern());
            mHandler.sendMessageDelayed(msg, EXPIRATION);

        }
        else
        {
            LogUtils.i("app sdk:" + app.getSdkVersion() + "   new sdk:" + sdkVersion);
            // Only a higher SDK version is written; a lower one from an older client is ignored.
            if (app.getSdkVersion() < sdkVersion)
            {
                app.setSdkVersion(sdkVersion);
                ContentValues cv = new ContentValues();
                cv.put("sdk_version", sdkVersion);

                mDbOpertor.updateRegisterInfo(cv, "app_id=?", new String[] { appID });
            }
            if (app == null || app.getRegStatus() < 1
                    || (System.currentTimeMillis() - app.getTimeStamp()) >= 24 * 60 * 60 * 1000L)
            {
                MessageSender sender = new MessageSender(this, mSocket, mHandler);
                sender.setType(3);
                sender.setAppId(appID);
                sender.setAppKey(appKey);
                sender.setToken(token);
                sender.setPackageName(packageName);
                mExecutor.execute(sender);

                Message msg = mHandler.obtainMessage(1004, packageName.intern());
                mHandler.sendMessageDelayed(msg, EXPIRATION);
            }
            else
            {
                Intent intent = new Intent();
                intent.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
                intent.addCategory(packageName);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
                {
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
                intent.putExtra("value_command", "com.quadatec.stvpush.EXTRA_VALUE_REGISTER");
                intent.putExtra("value_regid", app.getRegId());
                intent.putExtra("value_result", 0);
                sendBroadcast(intent, packageName + ".permission.PUSH_RECEIVER");
            }
        }
    }

    /**
     * Registers by package. A new row holds only package, SDK version and token, and 1005 deletes
     * it on time-out. Unlike register, a known app is sent type 23 every time. The token is set
     * only when present, and sendids passes through as given.
     */
    private void register2(Intent intent)
    {
        String packageName = intent.getStringExtra("pkg");
        int sdkVersion = intent.getIntExtra("sdk_version", 0);
        if (packageName == null || "".equals(packageName.trim()))
        {
            LogUtils.e("The register2 package name is null !");
            return;
        }
        String token = intent.getStringExtra("token");
        String sendIds = intent.getStringExtra("sendids");
        AppEntity app = AppInfoManager.getAppByPkg(packageName);
        if (app == null)
        {
            app = new AppEntity();
            app.setPackageName(packageName);
            app.setSdkVersion(sdkVersion);
            app.setToken(token);
            mDbOpertor.insertRegisterInfo(app);
        }
        else if (app.getSdkVersion() < sdkVersion)
        {
            app.setSdkVersion(sdkVersion);
            ContentValues cv = new ContentValues();
            cv.put("sdk_version", sdkVersion);

            mDbOpertor.updateRegisterInfo(cv, "pkg=?", new String[] { packageName });
        }

        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setType(23);
        sender.setPackageName(packageName);
        if (token != null)
        {
            sender.setToken(token);
        }
        sender.setSendIds(sendIds);
        mExecutor.execute(sender);

        Message msg = mHandler.obtainMessage(1005, packageName.intern());
        mHandler.sendMessageDelayed(msg, EXPIRATION);

    }

    private void registerPackageReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // ACTION_PACKAGE_REMOVED carries a package: URI, so without this data scheme the filter
        // would match nothing.
        filter.addDataScheme("package");
        registerReceiver(mPushReceiver, filter);
    }

    private void registerPowerSaveReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        // Registers the same receiver object as package removal, so the single unregisterReceiver
        // in onDestroy drops both registrations.
        registerReceiver(mPushReceiver, filter);
    }

    /**
     * 发送初始化消息
     */
    public void sendInit()
    {
        // Queues type 1, then arms a 20-second wake-up alarm with request code 1. Message 1023
        // cancels it, and so does cancelTimeout by rebuilding the same PendingIntent. Because an
        // equal PendingIntent is reused, a repeat call replaces the earlier alarm rather than
        // adding another.
        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setType(1);
        mExecutor.execute(sender);

        Intent intent = new Intent("com.quadatec.stvpush.ACTION_RECEIVE_TIMEOUT");
        initTimeoutIntent = PendingIntent.getBroadcast(getApplicationContext(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 20000L,
                initTimeoutIntent);
    }

    /**
     * Parses element 0 as host:port split at the first colon, or as a bare host with port 20000.
     * Blank entries, unparsable ports and ports outside 0 to 65535 are removed and the next entry
     * is tried by recursion, so the result is null only once the list is empty or null. For
     * example "host:8080" gives port 8080, "host" gives 20000, and "host:x" or "host:70000" is
     * dropped.
     */
    private InetSocketAddress getSocketAddress()
    {
        InetSocketAddress address = null;
        if (mSocketIps != null && mSocketIps.size() > 0)
        {
            String ip = mSocketIps.get(0);

            if (ip != null && !"".equals(ip.trim()))
            {
                if (ip.contains(":"))
                {
                    String host = ip.substring(0, ip.indexOf(":"));
                    int port;
                    try
                    {
                        port = Integer.parseInt(ip.substring(ip.indexOf(":") + 1, ip.length()));
                        // The constructor tries to resolve the name on this executor thread; a
                        // name that does not resolve does not throw here and fails later in
                        // connect.
                        address = new InetSocketAddress(host, port);
                    }
                    catch (Exception e)
                    {
                        mSocketIps.remove(0);
                        address = getSocketAddress();
                    }
                }
                else
                {
                    address = new InetSocketAddress(ip, 20000);
                }
            }
            else
            {
                mSocketIps.remove(0);
                address = getSocketAddress();
            }
        }
        return address;
    }

    /**
     * Holds the wake lock only around the connect so the CPU stays awake during it, and finally
     * releases it on both paths. The 5,000 ms timeout bounds the block, and SO_TIMEOUT 0 lets the
     * reader thread wait on reads with no limit.
     */
    private boolean connectWithAddress(InetSocketAddress address)
    {
        boolean connected = false;
        PowerManager.WakeLock wakeLock = SystemUtils.getWakeLock(this);
        try
        {
            if (wakeLock != null && !wakeLock.isHeld())
            {
                wakeLock.acquire();
            }
            // getAddress() is null for a name that did not resolve; only the log is skipped, and
            // connect then throws.
            if (null != address.getAddress())
            {
                LogUtils.i("**************************");
                LogUtils.i("start connect " + address.getAddress().getHostAddress() + ":" + address.getPort());
                LogUtils.i("**************************");
            }
            mSocket = new Socket();
            mSocket.connect(address, 5000);
            mSocket.setSoTimeout(0);
            connected = true;
        }
        catch (Exception e)
        {
            LogUtils.e(e.getMessage() == null ? "" : e.getMessage());
            LogUtils.i("Will try connect later !");
            return connected;
        }
        finally
        {
            if (wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }
        return connected;
    }

    /**
     * Network availability is checked before power-save mode, so only the first failing reason is
     * logged.
     */
    public boolean checkEnvironment()
    {
        boolean available = false;
        if (!SystemUtils.isNetworkAvailable(this))
        {
            LogUtils.i("The network is unavailable!");
        }
        else if (SystemUtils.isPowerSaveMode(this))
        {
            LogUtils.i("The power save mode opened!");
        }
        else
        {
            available = true;
        }
        return available;
    }

    public void setHeartBeat()
    {
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_HEART_BEAT");
        // Request code 0 with the heartbeat action. The alarm is one-shot, firing once after
        // GeneralID.sHeartBeat ms, so each following beat needs another call.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + GeneralID.sHeartBeat,
                pendingIntent);
    }

    /**
     * The closing flag and state 0 are set first, then the heartbeat, the init timeout and the
     * address-request alarm are cancelled, and only then is the socket closed.
     */
    private void stopConnect()
    {
        LogUtils.i("close socket.");
        ConnectionState.setSocketClosing(true);
        ConnectionState.setState(0);

        HeartbeatHelper.hbHelper.stopHeartBeat(this);
        cancelTimeout();
        cancelReqIp();

        if (mSocket != null)
        {
            try
            {
                // An IOException from any of these closes is only logged, and the finally block
                // sets mSocket to null in every case.
                mSocket.getInputStream().close();
                mSocket.getOutputStream().close();
                mSocket.close();
            }
            catch (IOException e)
            {
                LogUtils.e(e.getMessage());
            }
            finally
            {
                mSocket = null;
            }
        }
    }

    /**
     * Equal to the alarm set for message 1002 (same action and request code 0), so this cancel
     * matches it.
     */
    private void cancelReqIp()
    {
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_REQ_IP");
        PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarm.cancel(operation);
    }

    /**
     * Equal to sendInit's alarm (same action and request code 1), so this cancel matches it.
     */
    private void cancelTimeout()
    {
        Intent intent = new Intent("com.quadatec.stvpush.ACTION_RECEIVE_TIMEOUT");
        PendingIntent operation = PendingIntent.getBroadcast(getApplicationContext(), 1, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarm.cancel(operation);
    }

    /**
     * Accepts only state 0 and sets 4, so further calls are ignored until the scheduled connect
     * runs; connectTask still accepts state 4. Request code 0 is also used by the heartbeat and
     * address alarms, but their different actions keep the PendingIntents distinct.
     */
    private void sendConnectAlarm()
    {
        if (ConnectionState.getState() != 0)
        {
            LogUtils.i("The connection state : " + ConnectionState.getStateDes() + " , abandon.");
            return;
        }

        ConnectionState.setState(4);
        // For example, a delay of 16000 ms logs "Reconnect 16s later."
        LogUtils.i("Reconnect " + mConnectDelay.getConnectDelay() / 1000L + "s later.");

        Intent intent = new Intent("com.quadatec.stvpush.ACTION_RECONNECT");
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + mConnectDelay.getConnectDelay(),
                pendingIntent);
    }

    @Override
    public void onDestroy()
    {
        LogUtils.e("service destory...");
        // The close is only queued and may run after onDestroy returns, while the receivers are
        // removed right away.
        mExecutor.execute(closeConnection);

        unregisterReceiver(mPushReceiver);
        unregisterReceiver(mAlarmReceiver);
        unregisterReceiver(mNoticeReceiver);
        super.onDestroy();
    }

    /**
     * Runs on the main thread for every result and timeout posted to mHandler. 1008 and 1022
     * restart and may skip the head address, 1010 restarts keeping it, 1001 to 1003 handle the
     * address list, 1009 finishes a connect and 1023 cancels the init alarm. The remaining codes
     * are the 30-second request timeouts, each mapped to the command name it answers.
     */
    public void onHandleMessage(Message msg)
    {
        switch (msg.what)
        {
            case 1008:
            {
                boolean skipIp = true;
                // A Boolean object overrides the default; connectTask's failure path sends none,
                // so skipping is tried.
                if (msg.obj != null)
                {
                    skipIp = (Boolean) msg.obj;
                }
                restartConnect(skipIp);
                break;
            }
            case 1010:
                restartConnect(false);
                break;
            case 1002:
            {
                // reqIpError runs before getReqIpDelay is read, so the alarm uses the delay after
                // this failure is counted.
                mConnectDelay.reqIpError();
                LogUtils.i("Request ip address fail! Will request again after " + mConnectDelay.getReqIpDelay() / 1000L
                        + "s later.");
                Intent intent = new Intent("com.quadatec.stvpush.ACTION_REQ_IP");
                PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                mAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                        SystemClock.elapsedRealtime() + mConnectDelay.getReqIpDelay(), pendingIntent);
                break;
            }
            case 1001:
                LogUtils.i("Request ip address success!");
                mConnectDelay.reqIpSuccess();
                // Replaces the whole list, including entries loaded from file, then retries the
                // connect; msg.obj must be a List of String for this cast to hold.
                mSocketIps = (List<String>) msg.obj;
                mExecutor.execute(connectTask);
                break;
            case 1003:
            {
                RequestIpTask task = new RequestIpTask(this, mHandler);
                mExecutor.execute(task);
                break;
            }
            case 1022:
                LogUtils.i("heart beat time out, reconnect server.");
                restartConnect(true);
                break;
            case 1009:
                // The connect completion runs on the executor. checkSyncApps runs right after on
                // the main thread, so its sender may be queued before or after this runnable,
                // bound to whatever mSocket holds at that moment.
                mExecutor.execute(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        ConnectionState.setState(3);
                        sendConnectedBroadcast();
                        HeartbeatHelper.hbHelper.startHeartBeat(StvPushService.this, mSocket, mHandler);

                        if (mRepushHandler == null)
                        {
                            mRepushHandler = new RepushHandler(StvPushService.this, mSocket, mHandler);
                        }
                        else
                        {
                            mRepushHandler.setSocket(mSocket);
                        }
                        mRepushHandler.checkSuccessMsg();
                    }
                });
                checkSyncApps();
                break;
            case 1023:
                // Uses the PendingIntent kept by sendInit rather than rebuilding it as
                // cancelTimeout does.
                mAlarm.cancel(initTimeoutIntent);
                break;
            case 1004:
            {
                String pkg = (String) msg.obj;
                // A register that times out also loses its local row, so the next register call
                // starts from an insert.
                mDbOpertor.deleteRegisterInfoByPkg(pkg);
                handleTimeout(pkg, "com.quadatec.stvpush.EXTRA_VALUE_REGISTER");
                break;

            }
            case 1005:
            {
                String pkg = (String) msg.obj;
                mDbOpertor.deleteRegisterInfoByPkg(pkg);
                handleTimeout(pkg, "com.quadatec.stvpush.EXTRA_VALUE_REGISTER2");
                break;
            }
            case 1006:
            {
                LogUtils.i("unregister is timeout .");
                String pkg = (String) msg.obj;
                handleTimeout(pkg, "com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER");
                break;
            }
            case 1007:
            {
                String pkg = (String) msg.obj;
                handleTimeout(pkg, "com.quadatec.stvpush.EXTRA_VALUE_UNREGISTER2");
                break;
            }
            case 1017:
            {
                LogUtils.e("timepush timeout");
                String packageName = (String) msg.obj;
                handleTimeout(packageName, "com.quadatec.stvpush.EXTRA_VALUE_TIMEPUSH");
                break;
            }
            // Only logged; no reply is broadcast for this code.
            case 1016:
                LogUtils.e("count message upload timeout");
                break;
            case 1011:
                handleTimeout((String) msg.obj, "com.quadatec.stvpush.EXTRA_VALUE_BIND_USER");
                break;
            case 1012:
                handleTimeout((String) msg.obj, "com.quadatec.stvpush.EXTRA_VALUE_UNBIND_USER");
                break;
            case 1013:
                handleTimeout((String) msg.obj, "com.quadatec.stvpush.EXTRA_VALUE_SUBSCRIBE");
                break;
            case 1014:
                handleTimeout((String) msg.obj, "com.quadatec.stvpush.EXTRA_VALUE_UNSUBSCRIBE");
                break;
            case 1015:
                handleTimeout((String) msg.obj, "com.quadatec.stvpush.EXTRA_VALUE_QUERY_TOPIC");
                break;
            case 1024:
                handleTimeout((String) msg.obj, "com.quadatec.stvpush.EXTRA_VALUE_PAUSE");
                break;
            case 1025:
                handleTimeout((String) msg.obj, "com.quadatec.stvpush.EXTRA_VALUE_RESUME");
                break;
            default:
                break;
        }
    }

    /**
     * Every time-out reply carries result -2 and the command name the caller sent, addressed by
     * package category and permission like the other replies.
     */
    private void handleTimeout(String packageName, String type)
    {
        Intent intent2 = new Intent();
        intent2.setAction("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_COMMAND");
        intent2.addCategory(packageName);
        intent2.putExtra("value_command", type);
        intent2.putExtra("value_result", -2);
        intent2.putExtra("value_error_info", "time out");
        sendBroadcast(intent2, packageName + ".permission.PUSH_RECEIVER");
    }

    private void checkSyncApps()
    {
        // Syncs when no apps are known or the last sync is more than 24 h old; for example, 30 h
        // old triggers a sync, while 3 h old with apps present does not.
        if (AppInfoManager.getApps() == null || AppInfoManager.getApps().size() == 0
                || System.currentTimeMillis() - mDataPref.getSyncTimeStamp() > 24 * 60 * 60 * 1000L)
        {
            syncApps();
        }
    }

    public void syncApps()
    {
        // Queues type 50, then arms a 20-second alarm that restarts this service with
        // ACTION_SYNC_TIMEOUT, which onStartCommand handles as a failed sync unless the alarm is
        // cancelled first. The service PendingIntent with request code 0 is reused, so each call
        // replaces the pending time-out.
        MessageSender sender = new MessageSender(this, mSocket, mHandler);
        sender.setType(50);
        mExecutor.execute(sender);
        Intent intent = new Intent(getApplicationContext(), StvPushService.class);
        intent.setAction("com.quadatec.stvpush.ACTION_SYNC_TIMEOUT");
        intent.putExtra("extra_push", "com.quadatec.stvpush.ACTION_SYNC_TIMEOUT");
        PendingIntent pendingIntent = PendingIntent.getService(getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mAlarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 20000L,
                pendingIntent);
    }

    public void restartConnect(boolean skipIp)
    {
        // The head address is dropped only when the caller asks and the backoff reports that the
        // address should change; an empty list is left alone, and the next connect then falls back
        // to RequestIpTask.
        if (skipIp && mConnectDelay.isChangeIp() && mSocketIps != null && !mSocketIps.isEmpty())
        {
            LogUtils.i("skip to next ip");
            mSocketIps.remove(0);
        }
        mExecutor.execute(restartConnection);
    }

    /**
     * Binder stub that stores callbacks by name; a repeated name replaces the earlier callback and
     * still returns 0.
     */
    public class ServiceImpl extends CtrlService.Stub
    {
        private static final int RESULT_REGISTER_SUCCESS = 0;
        private static final int RESULT_REGISTER_REPEAT = 1;

        @Override
        public int register(String name, CtrlCallBack cb) throws RemoteException
        {
            if (CtrlManager.containsKey(name))
            {
                LogUtils.v("Has exist the service, unregister it");
                CtrlManager.remove(name);
            }
            LogUtils.i("Regist callback service name = " + name);
            CtrlManager.put(name, cb);
            return RESULT_REGISTER_SUCCESS;
        }

        @Override
        public void unregister(String name) throws RemoteException
        {
            LogUtils.i("unregist callback service name= " + name);
            if (CtrlManager.containsKey(name))
            {
                CtrlManager.remove(name);
            }
        }
    }

    /**
     * Builds the row register stores before the server replies; no registration id or status is
     * set here.
     */
    private AppEntity wrapAppInfo(String appID, String appKey, String token, String packageName, int sdkVersion)
    {
        AppEntity appEntity = new AppEntity();
        appEntity.setAppID(appID);
        appEntity.setAppKey(appKey);
        appEntity.setToken(token);
        appEntity.setPackageName(packageName);
        appEntity.setSdkVersion(sdkVersion);
        return appEntity;
    }

    /**
     * Keyed by app id, so only rows with a matching app_id change; countMessage updates the
     * in-memory entity itself before calling this.
     */
    private void updateSdkVersion(AppEntity appEntity, int sdkVersion)
    {
        LogUtils.i("updateSdkVersion");
        ContentValues cv = new ContentValues();
        cv.put("sdk_version", sdkVersion);
        String wheres = "app_id=?";
        String[] args = new String[] { "" + appEntity.getAppId() };

        mDbOpertor.updateRegisterInfo(cv, wheres, args);
    }
}
