/*
 * Drives the push client against a stub push server through one full session. Each test starts the
 * server on a free port and writes its address to the push_server file. It then clicks the start
 * button and passes started-service intents to a ServiceController. Alarms are fired by hand, and
 * each wait polls while draining the main looper. Helpers read Robolectric shadows for started
 * services, scheduled alarms and sent broadcasts. tearDown destroys the service before it stops
 * the server.
 */
package com.quadatec.stvpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.quadatec.stvpush.db.ExternalDbHelper;
import com.quadatec.stvpush.manager.AppInfoManager;
import com.quadatec.stvpush.model.AppEntity;
import com.quadatec.stvpush.service.StvPushService;
import com.quadatec.stvpush.socket.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;

import stubs.PushServer;

/**
 * The push client, started from its screen, against the stand-in push server: connect, init,
 * heartbeat, register, a pushed message acknowledged, stored and broadcast to its package, a pushed
 * notice shown and clicked, and a lost connection followed by a reconnect alarm.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PushClientTest {

    /**
     * Target package of the pushed messages, and the category the message broadcast must carry.
     */
    private static final String PKG = "com.android.letv.browser";

    private PushServer mServer;
    private Application mApp;
    private ServiceController<StvPushService> mService;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port, which port() reports once it has started.
        mServer = new PushServer(0);
        mServer.start();
        // The setting that names the push server.
        Files.write(new File(mApp.getFilesDir(), "push_server").toPath(),
                ("127.0.0.1:" + mServer.port() + "\n").getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        // Null when a test never got as far as starting the service.
        if (mService != null) {
            mService.destroy();
        }
        mServer.stop();
    }

    /**
     * Polls up to 300 times with a 20 ms sleep, about 6 s plus the time the checks take; each
     * round idles the main looper first so work posted from other threads runs before the check.
     */
    private static void until(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Starts a service intent the app sent as Android would: the push service's next command. */
    private void runStartedServices() {
        Intent intent;
        // getNextStartedService removes each intent it returns, so this loop drains the queue;
        // intents for other components are dropped.
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            if (!StvPushService.class.getName().equals(intent.getComponent().getClassName())) {
                continue;
            }
            // The service is created once, and later intents reach the same instance through
            // startCommand, as they would on a running service; startId is always 1.
            if (mService == null) {
                mService = Robolectric.buildService(StvPushService.class, intent).create();
            }
            mService.withIntent(intent).startCommand(0, 1);
        }
    }

    private PendingIntent alarm(String action) {
        // Returns the first scheduled alarm whose saved intent has the action, or null, which the
        // test uses to check that an alarm was cancelled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            if (a.operation != null && action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a.operation;
            }
        }
        return null;
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(mApp).getBroadcastIntents();
        // Scans from the end so the newest matching broadcast is returned.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (action.equals(sent.get(i).getAction())) {
                return sent.get(i);
            }
        }
        return null;
    }

    @Test
    public void serviceStartedFromItsScreenConnectsAndDeliversPushes() throws Exception {
        // The start button.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((android.view.ViewGroup) activity.findViewById(R.id.tv_show).getParent()).getChildAt(0).performClick();
        // The click sets the screen's status text before any service runs; the start intent is
        // only queued until runStartedServices.
        assertEquals("推送服务开启", ((TextView) activity.findViewById(R.id.tv_show)).getText().toString());
        runStartedServices();
        assertNotNull(mService);

        // Connect and init; the init reply's heartbeat setting is taken, the apps synced.
        PushServer.Frame init = mServer.await(1, 5000);
        // Each await names the kind of frame the test expects next, with a timeout in
        // milliseconds; null means it did not arrive in time.
        assertNotNull(init);
        assertTrue(init.body.contains("\"devtype\":10"));
        // 3 is the state the client reaches after the init reply; after the connection is lost,
        // the end of the test expects 4.
        until("init", () -> ConnectionState.getState() == 3);
        // The service thread sends the connected broadcast just after it sets the state.
        until("connected broadcast", () -> lastBroadcast("com.quadatec.stvpush.ACTION_CONNECTED_PUSH") != null);
        // The frame expected after init; its reply is what cancels the sync timeout checked below.
        assertNotNull(mServer.await(50, 5000));

        // One heartbeat, when its alarm goes off; the server's reply cancels the timeout alarm.
        until("heartbeat alarm", () -> alarm("com.quadatec.stvpush.ACTION_HEART_BEAT") != null);
        // ShadowAlarmManager fires nothing by itself, so the heartbeat PendingIntent is sent by
        // hand and the looper is idled so its receiver runs.
        alarm("com.quadatec.stvpush.ACTION_HEART_BEAT").send();
        shadowOf(Looper.getMainLooper()).idle();
        PushServer.Frame hb = mServer.await(0, 5000);
        assertNotNull(hb);
        // A heartbeat frame carries an empty body.
        assertEquals("", hb.body);
        until("heartbeat reply", () -> alarm("com.quadatec.stvpush.ACTION_HEART_BEAT_TIMEOUT") == null);
        // The sync reply has cancelled the sync timeout.
        assertNull(alarm("com.quadatec.stvpush.ACTION_SYNC_TIMEOUT"));

        // The browser registers with the push service as a client app does.
        mApp.startService(new Intent(mApp, StvPushService.class)
                .putExtra("extra_push", "com.quadatec.stvpush.EXTRA_VALUE_REGISTER")
                .putExtra("app_id", "browser").putExtra("app_key", "key").putExtra("token", "t")
                .putExtra("pkg", PKG));
        // startService only queues the intent; this delivers it to the running service.
        runStartedServices();
        assertNotNull(mServer.await(3, 5000));
        // The regId is the one the stub server hands out for app id "browser".
        until("registration", () -> {
            AppEntity app = AppInfoManager.getAppByAppID("browser");
            return app != null && "reg-browser".equals(app.getRegId());
        });

        // A pushed message: acknowledged with its sequence, stored, broadcast to its package.
        long expire = System.currentTimeMillis() / 1000 + 3600;
        // expire is in seconds, for example 1,700,000,000 + 3600 = 1,700,003,600; the stored row
        // is checked below as 1,700,003,600,000 ms.
        assertEquals(1, mServer.push(10, "{\"msgid\":7001,\"pkg\":\"" + PKG + "\",\"appid\":\"browser\",\"expire\":"
                + expire + ",\"type\":2,\"content\":\"{\\\"tvadvertisement_switch\\\":0}\"}"));
        // The acknowledgement echoes the pushed msgid.
        PushServer.Frame ack = mServer.await(11, 5000);
        assertNotNull(ack);
        assertTrue(ack.body.contains("\"msgid\":7001"));
        until("broadcast", () -> lastBroadcast("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_MESSAGE") != null);
        Intent message = lastBroadcast("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_MESSAGE");
        // The broadcast is addressed to the target package through its category.
        assertTrue(message.hasCategory(PKG));
        assertEquals(7001L, message.getLongExtra("value_message_id", 0));
        assertEquals(2, message.getIntExtra("msg_type", 0));
        assertEquals("{\"tvadvertisement_switch\":0}", message.getStringExtra("value_message"));
        until("stored message", () -> {
            try (Cursor c = ExternalDbHelper.getDatabase().rawQuery(
                    "select expire from PushMsg where msg_id = ?", new String[] { "7001" })) {
                return c.moveToNext() && c.getLong(0) == expire * 1000;
            }
        });

        // A pushed notice becomes a notification; its click goes through ClickNoticeReceiver.
        mServer.push(10, "{\"msgid\":7002,\"pkg\":\"" + PKG + "\",\"appid\":\"browser\",\"expire\":" + expire
                + ",\"type\":1,\"content\":\"{\\\"title\\\":\\\"Hello\\\",\\\"desc\\\":\\\"News\\\"}\"}");
        // A second notice under another msgid: both must exist at once under their own ids, so a
        // later notice does not replace an earlier one.
        mServer.push(10, "{\"msgid\":7003,\"pkg\":\"" + PKG + "\",\"appid\":\"browser\",\"expire\":" + expire
                + ",\"type\":1,\"content\":\"{\\\"title\\\":\\\"Later\\\",\\\"desc\\\":\\\"News\\\"}\"}");
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        until("notification", () -> shadowOf(nm).getNotification(7002) != null && shadowOf(nm).getNotification(7003) != null);
        Notification notice = shadowOf(nm).getNotification(7002);
        assertEquals("Hello", notice.extras.getString(Notification.EXTRA_TITLE));
        // Sending the content intent runs ClickNoticeReceiver once the looper is idled; the
        // receiver queues a service start with the click extra.
        notice.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent click = null;
        // The queued intents are only inspected here, not delivered, and the last click intent
        // found is kept.
        for (Intent i; (i = shadowOf(mApp).getNextStartedService()) != null; ) {
            if ("com.quadatec.stvpush.EXTRA_VALUE_CLICKNOTICE".equals(i.getStringExtra("extra_push"))) {
                click = i;
            }
        }
        assertNotNull(click);
        assertEquals(7002L, click.getLongExtra("msg_id", 0));

        // The server goes away: the client schedules its reconnect.
        mServer.stop();
        // Stopping the server ends the connection; the client then schedules a reconnect alarm and
        // moves to state 4.
        until("reconnect alarm", () -> alarm("com.quadatec.stvpush.ACTION_RECONNECT") != null);
        assertEquals(4, ConnectionState.getState());
    }
}
