/*
 * Sends the browser's push broadcast carrying a JSON message, checks that the receiver starts
 * PushIntentHandler while holding a wake lock, and runs that service by hand. It then waits for
 * the wake lock to be released and reads the app's default preferences. A switch value of 1 or 0
 * must store true or false under "tvadvertisement_switch", and a message without that key must
 * leave it unset.
 */
package com.android.letv.browser.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;

/** A push message for the browser reaches ADControl through its receiver and intent service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PushMessageReceiverTest {

    private static SharedPreferences handle(String message) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent push = new Intent("com.quadatec.stvpush.ACTION_RECEIVE_PUSH_MESSAGE")
                .addCategory(app.getPackageName())
                .putExtra("value_message", message);
        // Only receivers holding the package's push permission get this broadcast, and the main
        // looper must idle before the receiver runs and starts its service.
        app.sendBroadcast(push, app.getPackageName() + ".permission.PUSH_RECEIVER");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The started-service queue may hold other services first; they are skipped in the order
        // they were started.
        while (started != null && !PushIntentHandler.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedService();
        }
        assertEquals(PushIntentHandler.class.getName(), started.getComponent().getClassName());
        // The latest wake lock is taken to be the receiver's, and it must still be held while the
        // service has not yet run.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Robolectric does not run started services by itself, so the service is built from the
        // captured intent and given startId 1.
        Robolectric.buildService(PushIntentHandler.class, started).create().startCommand(0, 1);
        // The intent service works on its own thread and releases the receiver's wake lock when done.
        for (int i = 0; i < 250 && wakeLock.isHeld(); i++) {
            // 250 polls of 20 ms give the service's thread about five seconds.
            Thread.sleep(20);
        }
        assertFalse(wakeLock.isHeld());
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void switchMessageSetsTheAdPreference() throws Exception {
        // Each getBoolean default is the opposite of the expected value, so a key that was never
        // written fails the check.
        SharedPreferences sp = handle("{\"tvadvertisement_switch\":1}");
        assertTrue(sp.getBoolean("tvadvertisement_switch", false));
        sp = handle("{\"tvadvertisement_switch\":0}");
        assertFalse(sp.getBoolean("tvadvertisement_switch", true));
    }

    @Test
    public void messageWithoutTheSwitchLeavesThePreference() throws Exception {
        // Checking contains rather than a value makes any write, true or false, fail.
        SharedPreferences sp = handle("{\"other\":1}");
        assertFalse(sp.contains("tvadvertisement_switch"));
    }
}
