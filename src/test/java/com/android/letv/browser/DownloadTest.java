/*
 * Drives downloads end to end against a local HTTP server on port 80. Files are laid out under a
 * temp directory or answered by per-path handlers, the browser activity is set up, the service its
 * application started is created by hand, and a WebView download callback starts each download.
 * Each test begins from a fresh app state: setUp empties the save folder, reports the storage as
 * mounted with 8 GB free, and nulls the manager classes' single instances. Background download
 * threads are awaited with waitUntil, which also runs the main looper, and results are checked by
 * task status, provider row status and the bytes on the storage.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;
import com.android.letv.browser.download.database.DownloadDataManager;
import com.android.letv.browser.download.manager.Constant;
import com.android.letv.browser.download.manager.DownLoadManager;
import com.android.letv.browser.download.manager.DownloadFileManager;
import com.android.letv.browser.download.manager.DownloadTask;
import com.android.letv.browser.download.service.DownloadService;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Random;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import stubs.SlowFile;
import stubs.StubServer;

/** Downloads: from a page's download to the file, its row, and the download manager screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class DownloadTest {

    /** The stand-in server's own address as the files' host: no name to look up. */
    private static final String FILES = "127.0.0.1";
    /**
     * Shared by every test: started once before the class and stopped after it, answering from
     * files under sData and from handlers registered with handle.
     */
    private static StubServer sServer;
    /**
     * Temporary directory the server is built on; serve writes each body into it as host/path.
     */
    private static File sData;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        // Port 80 matches the URLs the tests build, which name no port.
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() throws Exception {
        // A TV with its storage mounted and 8 GB free.
        File sdcard = new File("target/test-sdcard").getAbsoluteFile();
        ShadowEnvironment.setExternalStorageDirectory(sdcard.toPath());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Arguments are total, free and available block counts; with the shadow's 4096-byte
        // blocks, 2 * 1024 * 1024 available blocks is 8,589,934,592 bytes, the "Free space: 8GB"
        // that screenOpensAFinishedFileByItsType reads.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 4 * 1024 * 1024,
                2 * 1024 * 1024, 2 * 1024 * 1024);
        File saveDir = new File(Constant.SAVE_PATH);
        // Files left by an earlier test are removed so names such as a.mp4 start free; listFiles
        // returns null when the folder does not exist yet, and the loop is then skipped.
        File[] old = saveDir.listFiles();
        if (old != null) {
            for (File f : old) {
                f.delete();
            }
        }
        // Only the parent is created here; pausedRow makes the save folder itself when a test
        // needs files before any download.
        saveDir.getParentFile().mkdirs();
        // Each test is a new start of the app: its single instances start again.
        clearInstance(DownLoadManager.class);
        clearInstance(DownloadDataManager.class);
        clearInstance(Dianshijia.class);
        // Touch mode off lets views take focus from the D-pad keys the screen tests send with key.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
    }

    /**
     * Reflection reaches the static field named instance even when private, once setAccessible
     * lifts the access check; a class with no such field makes setUp fail with
     * NoSuchFieldException.
     */
    private static void clearInstance(Class<?> cls) throws Exception {
        Field f = cls.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * java.util.Random is deterministic for a seed, so the same length and seed always give the
     * same bytes; fourthDownloadWaitsUntilOneEnds rebuilds its expected body with bytes(12000, 4).
     */
    private static byte[] bytes(int length, int seed) {
        byte[] body = new byte[length];
        new Random(seed).nextBytes(body);
        return body;
    }

    private static void serve(String hostAndPath, byte[] body) throws Exception {
        File file = new File(sData, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    /** Creates the service that Browser.onCreate started, as Android would. */
    private static void startDownloadService() {
        // getNextStartedService takes the oldest recorded start request off the application's
        // list; since the application records it on creation, the serviceStart tests need no
        // activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), started.getComponent().getClassName());
        // Runs onCreate, then onStartCommand with flags 0 and start id 1, the calls the system
        // makes for one start request.
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);
    }

    /** The browser with its service, and a page whose WebView hands over downloads. */
    private Controller startBrowser() {
        // setup takes the activity through create, start and resume, so the controller exists when
        // it is read below.
        Robolectric.buildActivity(BrowserActivity.class).setup();
        startDownloadService();
        return Browser.getBrowserApp().getController();
    }

    private static void pageDownload(Controller controller, String url, String mime, long length) {
        // Calls the WebView's DownloadListener directly with user agent TV, no content
        // disposition, the MIME type and the length; the task is then found by the URL's last path
        // segment.
        shadowOf(controller.getCurrentTopWebView()).getDownloadListener()
                .onDownloadStart(url, "TV", null, mime, length);
    }

    private static void waitUntil(BooleanSupplier done) throws Exception {
        waitUntil(done, 300);
    }

    private static void waitUntil(BooleanSupplier done, int steps) throws Exception {
        // The condition is checked before each wait, so one already met costs no time; each step
        // sleeps 20 ms for the download threads and then runs the main looper's due tasks, so the
        // default 300 steps give at least 6 s.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition still does not hold after the last step.
        assertTrue(done.getAsBoolean());
    }

    private static int rowStatus(String fileName) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(DOWNLOAD_STATUS_DB.CONTENT_URI,
                null, DOWNLOAD_STATUS_DB.FILE_NAME + " = ?", new String[] {fileName}, null)) {
            // Returns -1 when no row has this file name, and the first row's status if several do;
            // the try block closes the cursor.
            return c.moveToFirst() ? c.getInt(c.getColumnIndex(DOWNLOAD_STATUS_DB.STATUS)) : -1;
        }
    }

    private static File saved(String name) {
        return new File(Constant.SAVE_PATH, name);
    }

    /**
     * Linear search of the manager's tasks by file name; returns null when none matches, so polls
     * that may run before the task exists check for null first.
     */
    private static DownloadTask task(String fileName) {
        for (DownloadTask t : DownLoadManager.getInstance().getTasks()) {
            if (t.downloadInfo.fileName.equals(fileName)) {
                return t;
            }
        }
        return null;
    }

    private static void key(Activity activity, int keyCode) {
        // Down and up are both sent, as one remote press; the main looper then runs so focus and
        // click work is done before the next key.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void finishedDownload(Controller controller, String name, String mime, byte[] body) throws Exception {
        serve(FILES + "/" + name, body);
        pageDownload(controller, "http://" + FILES + "/" + name, mime, body.length);
        // Both the task and its provider row must reach status 3 before the helper returns; the
        // null check keeps early polls from throwing.
        waitUntil(() -> task(name) != null && task(name).status == 3 && rowStatus(name) == 3);
    }

    @Test
    public void pageDownloadEndsDoneWithTheServedBytes() throws Exception {
        byte[] body = bytes(50000, 1);
        serve(FILES + "/video/clip.mp4", body);
        Controller controller = startBrowser();

        pageDownload(controller, "http://" + FILES + "/video/clip.mp4", "video/mp4", body.length);

        // Read right after onDownloadStart returns: the task already exists when the callback
        // ends.
        assertEquals(Constant.SAVE_PATH, task("clip.mp4").downloadInfo.folderName);
        waitUntil(() -> task("clip.mp4").status == 3 && rowStatus("clip.mp4") == 3);
        // Byte-for-byte equality with the served 50000 bytes shows nothing was dropped or
        // repeated.
        assertArrayEquals(body, Files.readAllBytes(saved("clip.mp4").toPath()));
    }

    @Test
    public void sameNameGetsACounterAndNoSpaceRefuses() throws Exception {
        Controller controller = startBrowser();
        finishedDownload(controller, "a.mp4", "video/mp4", bytes(1000, 2));
        // Same URL as the finished a.mp4, whose file is still on the storage, so the new task is
        // named a-1.mp4.
        pageDownload(controller, "http://" + FILES + "/a.mp4", "video/mp4", 1000);
        assertTrue(task("a-1.mp4") != null);

        // Now only 10 available blocks of 4096 bytes, 40960 bytes; the next length, 10 * 4096 + 1
        // = 40961, is one byte over, so the download is refused with the no_space toast and the
        // task count stays at the two a.mp4 tasks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        pageDownload(controller, "http://" + FILES + "/big.mp4", "video/mp4", 10 * 4096 + 1);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_space), ShadowToast.getTextOfLatestToast());
        assertEquals(2, DownLoadManager.getInstance().getTasks().size());
    }

    @Test
    public void fourthDownloadWaitsUntilOneEnds() throws Exception {
        Controller controller = startBrowser();
        for (int i = 1; i <= 4; i++) {
            sServer.handle(FILES, "/slow4/f" + i + ".bin", new SlowFile(bytes(12000, i), 3000, 60));
            pageDownload(controller, "http://" + FILES + "/slow4/f" + i + ".bin", "application/octet-stream", 12000);
        }
        // With three downloads running, the fourth gets status 4 while the first keeps status 1,
        // and the manager lists three downloading tasks.
        assertEquals(4, task("f4.bin").status);
        assertEquals(1, task("f1.bin").status);
        assertEquals(3, DownLoadManager.getInstance().getDownloadingTasks().size());

        // The fourth changes status only once one of the first three has reached 3, which the next
        // assertion checks.
        waitUntil(() -> task("f4.bin").status != 4);
        assertTrue(task("f1.bin").status == 3 || task("f2.bin").status == 3 || task("f3.bin").status == 3);
        waitUntil(() -> task("f4.bin").status == 3);
        assertArrayEquals(bytes(12000, 4), Files.readAllBytes(saved("f4.bin").toPath()));
    }

    @Test
    public void screenPausesAndResumesARunningDownload() throws Exception {
        byte[] body = bytes(80000, 3);
        sServer.handle(FILES, "/slow/movie.mp4", new SlowFile(body, 2000, 40));
        Controller controller = startBrowser();
        pageDownload(controller, "http://" + FILES + "/slow/movie.mp4", "video/mp4", body.length);
        DownloadTask task = task("movie.mp4");
        // Waits until some bytes have been written, so the ENTER below acts on a running download.
        waitUntil(() -> task.downloadInfo.startPosition > 0);

        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // ENTER on the download screen, with touch mode off, sets the running task to status 0.
        key(screen, KeyEvent.KEYCODE_ENTER);
        assertEquals(0, task.status);
        // 200 ms lets a read already under way end; the position must then stay put for another
        // 300 ms and stay short of the 80000 bytes.
        Thread.sleep(200);
        int stoppedAt = task.downloadInfo.startPosition;
        Thread.sleep(300);
        assertEquals(stoppedAt, task.downloadInfo.startPosition);
        assertTrue(stoppedAt < body.length);

        // A second ENTER sets status 1; the final file matching the body shows the download went
        // on from stoppedAt without a gap or a repeat.
        key(screen, KeyEvent.KEYCODE_ENTER);
        assertEquals(1, task.status);
        waitUntil(() -> task.status == 3 && rowStatus("movie.mp4") == 3);
        assertArrayEquals(body, Files.readAllBytes(saved("movie.mp4").toPath()));
    }

    @Test
    public void pausingADownloadOfUnknownSizeStopsItsReading() throws Exception {
        // A stream with no length: 1000 bytes every 100 ms for 30 s.
        sServer.handle(FILES, "/live/stream.bin", ex -> {
            // Length 0 makes the JDK server send a chunked reply with no Content-Length, so the
            // client cannot know the size; 300 writes of 1000 bytes with 100 ms pauses last about
            // 30 s.
            ex.sendResponseHeaders(200, 0);
            try (java.io.OutputStream out = ex.getResponseBody()) {
                for (int i = 0; i < 300; i++) {
                    out.write(new byte[1000]);
                    out.flush();
                    Thread.sleep(100);
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag the sleep cleared, so the server's thread can still
                // see it.
                Thread.currentThread().interrupt();
            }
        });
        Controller controller = startBrowser();
        // The page-reported length is 0 as well.
        pageDownload(controller, "http://" + FILES + "/live/stream.bin", "application/octet-stream", 0);
        DownloadTask task = task("stream.bin");
        waitUntil(() -> saved("stream.bin").length() > 0);

        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        key(screen, KeyEvent.KEYCODE_ENTER);
        // Unlike the sized download, this ENTER leaves status 2.
        assertEquals(2, task.status);
        // The task's private thread field is read so the reading loop itself is checked, not only
        // the status.
        com.android.letv.browser.download.manager.DownloadThread thread = ReflectionHelpers.getField(task, "thread");
        // 50 steps give about 1 s for the thread to report it has finished.
        waitUntil(thread::isFinish, 50);
    }

    @Test
    public void screenRestartsAFailedDownload() throws Exception {
        byte[] body = bytes(20000, 10);
        sServer.handle(FILES, "/cut/cut.mp4", new SlowFile(body, 4000, 10, 8000));
        Controller controller = startBrowser();
        // The wait below allows 2000 steps of at least 20 ms each, over 40 s, which covers the 30
        // s read timeout.
        pageDownload(controller, "http://" + FILES + "/cut/cut.mp4", "video/mp4", body.length);
        // The reply stops short: the read times out (30 s) and the download fails.
        waitUntil(() -> task("cut.mp4").status == 2, 2000);

        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // ENTER on the failed row starts it again; the file must then hold the whole 20000-byte
        // body.
        key(screen, KeyEvent.KEYCODE_ENTER);

        waitUntil(() -> task("cut.mp4").status == 3 && rowStatus("cut.mp4") == 3);
        assertArrayEquals(body, Files.readAllBytes(saved("cut.mp4").toPath()));
    }

    @Test
    public void screenOpensAFinishedFileByItsType() throws Exception {
        Controller controller = startBrowser();
        finishedDownload(controller, "song.mp3", "audio/mpeg", bytes(2000, 4));

        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        assertEquals("Free space: 8GB", ((TextView) screen.findViewById(R.id.sd_size)).getText().toString());
        // ENTER on the finished row starts an ACTION_VIEW intent with the download's MIME type and
        // the saved file's path.
        key(screen, KeyEvent.KEYCODE_ENTER);

        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("audio/mpeg", open.getType());
        assertEquals(saved("song.mp3").getPath(), open.getData().getPath());
    }

    @Test
    public void screenDeletesRowAndFile() throws Exception {
        Controller controller = startBrowser();
        finishedDownload(controller, "gone.mp4", "video/mp4", bytes(2000, 5));

        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // RIGHT then ENTER opens a dialog; clicking its first_btn removes the file, the row and
        // the task, and the screen shows its noTask view.
        key(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(screen, KeyEvent.KEYCODE_ENTER);
        ShadowDialog.getLatestDialog().findViewById(R.id.first_btn).performClick();

        waitUntil(() -> !saved("gone.mp4").exists());
        assertEquals(-1, rowStatus("gone.mp4"));
        assertTrue(DownLoadManager.getInstance().getTasks().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.noTask).getVisibility());
    }

    @Test
    public void screenClearsAllAfterAsking() throws Exception {
        Controller controller = startBrowser();
        finishedDownload(controller, "one.mp4", "video/mp4", bytes(1000, 6));
        finishedDownload(controller, "two.mp4", "video/mp4", bytes(1000, 7));

        Activity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        // The clear control opens a dialog; its positive button removes both finished downloads,
        // and the clear control is then disabled.
        screen.findViewById(R.id.clear_txt).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();

        waitUntil(() -> !saved("one.mp4").exists() && !saved("two.mp4").exists());
        assertEquals(-1, rowStatus("one.mp4"));
        assertEquals(-1, rowStatus("two.mp4"));
        assertFalse(screen.findViewById(R.id.clear_txt).isEnabled());
    }

    /** A row left paused at 10000 bytes by the last run; those bytes are on the storage. */
    private static byte[] pausedRow(String name, int length) throws Exception {
        // new byte[10000] is all zeros, so the resume test can tell kept bytes from fetched ones.
        byte[] kept = new byte[10000];
        // mkdir suffices: setUp already made the parent folder.
        new File(Constant.SAVE_PATH).mkdir();
        Files.write(saved(name).toPath(), kept);
        ContentValues row = new ContentValues();
        row.put(DOWNLOAD_STATUS_DB.URL, "http://" + FILES + "/" + name);
        row.put(DOWNLOAD_STATUS_DB.FILE_NAME, name);
        row.put(DOWNLOAD_STATUS_DB.FOLDER, Constant.SAVE_PATH);
        row.put(DOWNLOAD_STATUS_DB.CONTENTLENGTH, length);
        // CURRENT_PERCENT is given the kept byte count, 10000, not a percentage.
        row.put(DOWNLOAD_STATUS_DB.CURRENT_PERCENT, kept.length);
        row.put(DOWNLOAD_STATUS_DB.STATUS, DOWNLOAD_STATUS_DB.STATUS_PAUSE);
        // Inserted before the service is created, so the service finds the row at start.
        RuntimeEnvironment.getApplication().getContentResolver().insert(DOWNLOAD_STATUS_DB.CONTENT_URI, row);
        return kept;
    }

    @Test
    public void serviceStartResumesAnUnfinishedRow() throws Exception {
        byte[] body = bytes(30000, 8);
        serve(FILES + "/half.mp4", body);
        byte[] kept = pausedRow("half.mp4", body.length);

        // Only the service is created, with no activity: resuming the row is part of its start-up.
        startDownloadService();

        waitUntil(() -> task("half.mp4") != null && task("half.mp4").status == 3 && rowStatus("half.mp4") == 3);
        byte[] got = Files.readAllBytes(saved("half.mp4").toPath());
        assertEquals(body.length, got.length);
        // Only the missing part was fetched (a Range request): the kept bytes stay as they were.
        for (int i = 0; i < body.length; i++) {
            // The first 10000 bytes must still be zero and the rest must match the body: got[9999]
            // is 0 and got[10000] equals body[10000].
            assertEquals(i < kept.length ? 0 : body[i], got[i]);
        }
    }

    @Test
    public void serviceStartFetchesAllAgainWhenTheServerIgnoresTheRange() throws Exception {
        byte[] body = bytes(30000, 11);
        // This handler answers 200 with the whole body whatever Range the request carries.
        sServer.handle(FILES, "/whole.mp4", ex -> {
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        pausedRow("whole.mp4", body.length);

        startDownloadService();

        waitUntil(() -> task("whole.mp4") != null && task("whole.mp4").status == 3 && rowStatus("whole.mp4") == 3);
        // Equality with the whole body means the 10000 zero bytes were replaced and nothing was
        // added after them: 30000 bytes, not 40000.
        assertArrayEquals(body, Files.readAllBytes(saved("whole.mp4").toPath()));
    }

    @Test
    public void aMissingFileFailsAndSizesUnderOneKilobyteShowInBytes() throws Exception {
        Controller controller = startBrowser();
        // Nothing is served at this path, so the download ends with status 2.
        pageDownload(controller, "http://" + FILES + "/missing.mp4", "video/mp4", 5000);
        waitUntil(() -> task("missing.mp4").status == 2);
        // Below 1024 the size is in bytes; 2048 / 1024 gives 2.0, shown with one decimal and KB.
        assertEquals("800 B", DownloadFileManager.getSizeString(800));
        assertEquals("2.0 KB", DownloadFileManager.getSizeString(2048));
    }

    @Test
    public void liveTvAppNotInstalledIsDownloadedAndOpened() throws Exception {
        byte[] apk = bytes(3000, 9);
        // Served under the host and path the live-TV app's download URL uses, so the request
        // reaches this server.
        serve("download.dianshijia.cn/tvlive/apk/2.5.1/tvlive2_feishi_2.5.1_release.apk", apk);
        startBrowser();
        // Clears activities started during browser start-up, so the next one read is the install
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        Dianshijia.getDianshijiaInstance().startDianshijiaLetv(RuntimeEnvironment.getApplication());

        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.downloading_and_waiting),
                ShadowToast.getTextOfLatestToast());
        String name = Dianshijia.DIANSHIJIA_LETV_APK_NAME;
        waitUntil(() -> task(name).status == 3);
        assertArrayEquals(apk, Files.readAllBytes(saved(name).toPath()));
        // Once the APK has finished, an activity is started with the package-archive MIME type to
        // install it.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
