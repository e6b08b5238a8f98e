/*
 * Drives the app's uncaught-exception path inside Robolectric and checks what it leaves behind: a
 * crash log file on external storage, a started crash activity carrying the log, and a killed
 * process. When OK is pressed, the log is sent to a stub feedback service. A class-wide StubServer
 * keeps the requests it receives as files under a temporary data folder, and the upload test reads
 * them back part by part. crashOnMainThread has to run before a CrashActivity is built, because
 * the intent it returns is what the activity is built from.
 */
package com.android.letv.browser.crashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;

import com.android.letv.browser.R;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.FeedbackUpload;
import stubs.StubServer;

/** An uncaught exception opens the crash screen; OK sends the log to the feedback service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CrashTest {

    /**
     * Shared by every test of the class: started once in startServer and stopped in stopServer, so
     * requests from earlier tests stay in its data folder.
     */
    private static StubServer sServer;
    private static File sData;

    @BeforeClass
    public static void startServer() throws Exception {
        // A new folder for each run of the class; paths read back later, such as
        // upload.example/api/v1/feedback/received/1, sit under it.
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        sServer.handle("upload.example", "/api/v1/feedback", new FeedbackUpload(sData));
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void mountStorage() {
        // the device's SD card, where the crash logs go
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // a TV has no touch screen
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    /** Plays the runtime's part: an exception the main looper throws goes to the thread's handler. */
    private static Intent crashOnMainThread(final String message) {
        // Posting to the main looper makes the throw happen while the looper dispatches, rather
        // than inside the test's own call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                throw new IllegalStateException(message);
            }
        });
        try {
            // idleMainLooper rethrows the runnable's exception to this caller, so it is caught
            // here and handed to the default handler with the main thread as the failing thread.
            ShadowLooper.idleMainLooper();
        } catch (IllegalStateException e) {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(), e);
        }
        // The handler is expected to start CrashActivity; the recorded start is returned, or null
        // when none was started, which makes the callers fail at their first use of the intent.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static File crashFolder() {
        // The folder the crash handler writes its log files into: one file is expected after a
        // single crash, and none after the log has been sent.
        return new File(Environment.getExternalStorageDirectory(), "letvBrowsercrash");
    }

    @Test
    public void uncaughtExceptionOpensCrashScreen() throws Exception {
        Intent started = crashOnMainThread("boom on the main thread");

        assertEquals(CrashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("log").contains("IllegalStateException: boom on the main thread"));
        // The shadow only records the kill, so the test keeps running after the handler has ended
        // the process.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        File[] logs = crashFolder().listFiles();
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom on the main thread"));

        // setup() runs create, start, resume and visible, so the layout exists and initial focus
        // is assigned before findViewById.
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, started).setup().get();
        View ok = activity.findViewById(R.id.ok);
        // Focus only shows outside touch mode, which mountStorage switches off; OK must already
        // hold it when the screen opens.
        assertTrue(ok.isFocused());
        // The rendered screen is saved for inspection only; no pixels are compared.
        shot(activity, "crash");
    }

    @Test
    public void okUploadsTheLogAndClearsIt() throws Exception {
        Intent started = crashOnMainThread("boom to send");
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, started).setup().get();

        activity.findViewById(R.id.ok).performClick();
        // Each round sleeps in real time before draining the main looper, which gives work on
        // other threads time to finish; the loop gives up after 200 rounds of 25 ms, about 5 s.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(activity.isFinishing());
        // received/1 is the first request stored for this path; only this test presses OK, so
        // within the class it is the first upload.
        File received = new File(sData, "upload.example/api/v1/feedback/received/1");
        assertEquals("101", read(new File(received, "type")));
        JSONObject data = new JSONObject(read(new File(received, "data")));
        assertEquals("3.71", data.getString("package_versionname"));
        assertEquals(48, data.getInt("package_versioncode"));
        assertNotNull(data.getString("error_time"));
        String query = read(new File(received, "query"));
        // The query must be exactly the access key, a decimal timestamp and a signature of 32
        // lowercase hex digits, in that order.
        assertTrue(query, query.matches("_ak=YOUR_ACCESS_KEY&_time=\\d+&_sign=[0-9a-f]{32}"));
        boolean found = false;
        // The log part is read as a zip archive; each entry is read in full, and any entry whose
        // name starts with crash- and holds the thrown message satisfies the check.
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(new File(received, "log").toPath())))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                String text = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
                found |= e.getName().startsWith("crash-") && text.contains("IllegalStateException: boom to send");
            }
        }
        assertTrue(found);
        // After the send, the crash folder must hold no files.
        assertEquals(0, crashFolder().listFiles().length);
    }

    @Test
    public void backClosesWithoutSending() throws Exception {
        // Built straight from an intent with a tiny log, so this case needs no crash and no log
        // file.
        Intent started = new Intent(RuntimeEnvironment.getApplication(), CrashActivity.class).putExtra("log", "trace");
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, started).setup().get();
        // list() returns null while the folder does not exist yet, for instance when nothing has
        // been sent in this run; the comparison below counts null as 0.
        String[] before = new File(sData, "upload.example/api/v1/feedback/received").list();

        // Down then up, as a remote sends BACK, since the activity may act on either event.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // A fixed real-time wait gives any send that might have started a chance to reach the
        // server before the counts are compared.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        String[] after = new File(sData, "upload.example/api/v1/feedback/received").list();
        assertEquals(before == null ? 0 : before.length, after == null ? 0 : after.length);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void shot(CrashActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Measured and laid out at exactly 1280 by 720, the configured qualifier's size, so the
        // picture does not depend on an attached window.
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 720);
        Bitmap bitmap = Bitmap.createBitmap(1280, 720, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // Resolved against the working directory of the test run; mkdirs only creates the folder
        // when it is missing.
        File dir = new File("target/shots");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
