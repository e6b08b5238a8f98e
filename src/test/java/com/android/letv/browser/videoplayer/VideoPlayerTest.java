/*
 * Tests the video player from start to finish: the browser hands it a typed media address, keys
 * control it, it survives leaving and returning, a play-history record reopens it at a stored
 * time, and a format change reparses a page through a parse handler on the local server.
 * ShadowMediaPlayer treats every data source as 600000 ms long. The activity's private mPlayer and
 * its mMedia field are read by reflection to check what is playing. Setup and parsing run off the
 * main thread, so waitUntil alternates real sleeps with looper time. play always creates the
 * surface by hand after setup, because the shadow SurfaceView only keeps the callbacks and never
 * calls them.
 */
package com.android.letv.browser.videoplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.letv.browser.Browser;
import com.android.letv.browser.BrowserActivity;
import com.android.letv.browser.Controller;
import com.android.letv.browser.R;
import com.android.letv.browser.playhistory.data.PlayHistoryDBTools;
import com.android.letv.browser.playhistory.data.PlayHistoryItem;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubs.FlvcdParse;
import stubs.StubServer;

/**
 * The server is static and built once for the class. Each test starts its own activities.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class VideoPlayerTest {

    private static final String VIDEO = "http://media.example/videos/demo.mp4";
    /**
     * A page address with no direct media; its parse data is written in startServer.
     */
    private static final String PAGE = "http://www.videoportal.example/show/1.html";
    private static StubServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        File data = Files.createTempDirectory("stub-data").toFile();
        // The file path is "pages/" plus the page's host and path plus ".json", inside the folder
        // handed to the parse handler.
        File page = new File(data, "vpsea.flvcd.com/pages/www.videoportal.example/show/1.html.json");
        page.getParentFile().mkdirs();
        // Two formats, "normal" and "high", each with a two-segment list; the format-change test
        // expects the "high" list.
        Files.write(page.toPath(), ("{\"source\":\"portal\",\"title\":\"Show 1\",\"total_duration\":1200000,"
                + "\"formats\":[{\"code\":\"normal\",\"name\":\"Standard\",\"V\":[\"http://media.example/s1/a.mp4\","
                + "\"http://media.example/s1/b.mp4\"]},{\"code\":\"high\",\"name\":\"High\",\"V\":["
                + "\"http://media.example/h1/a.mp4\",\"http://media.example/h1/b.mp4\"]}]}")
                .getBytes(StandardCharsets.UTF_8));
        sServer = new StubServer(data);
        // Registered before start, so that parse requests reach it from the first test on.
        sServer.handle("vpsea.flvcd.com", "/parse-ios.php", new FlvcdParse(data));
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void everyAddressPlays() {
        // The device's part: each address is a 10-minute video, ready at once.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600000, 0));
    }

    /** The address typed into the browser's address field; returns what the browser started. */
    private Intent typeInBrowser(String address) {
        // Builds a new browser for each call; the returned intent is null if ENTER started
        // nothing.
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        EditText input = (EditText) browser.findViewById(R.id.url_input);
        input.requestFocus();
        input.setText(address);
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        return shadowOf(browser).getNextStartedActivity();
    }

    /** Starts the player as Android would, with its surface created, and lets it play. */
    private static ActivityController<VideoPlayerActivity> play(Intent intent) {
        ActivityController<VideoPlayerActivity> ac = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
        surface(ac.get(), true);
        // The player prepares after the surface exists, and off the main thread, so play waits for
        // isPrepared before returning.
        waitUntil(() -> player(ac.get()).isPrepared());
        return ac;
    }

    /** The player's surface is made or, when its screen is left, taken away. */
    private static void surface(VideoPlayerActivity a, boolean created) {
        SurfaceView surface = (SurfaceView) a.findViewById(R.id.mSurfaceView);
        // Calls every registered callback, just as Android does when the surface is made or
        // removed.
        for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                cb.surfaceCreated(surface.getHolder());
            } else {
                cb.surfaceDestroyed(surface.getHolder());
            }
        }
    }

    /**
     * Renaming mPlayer or mMedia breaks these helpers with an IllegalStateException that wraps the
     * reflection error.
     */
    private static com.android.letv.browser.videoplayer.mediaplayer.VideoPlayer player(VideoPlayerActivity a) {
        try {
            Field f = VideoPlayerActivity.class.getDeclaredField("mPlayer");
            f.setAccessible(true);
            return (com.android.letv.browser.videoplayer.mediaplayer.VideoPlayer) f.get(a);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static android.media.MediaPlayer media(VideoPlayerActivity a) {
        try {
            Field f = com.android.letv.browser.videoplayer.mediaplayer.VideoPlayer.class.getDeclaredField("mMedia");
            f.setAccessible(true);
            return (android.media.MediaPlayer) f.get(player(a));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean plays(VideoPlayerActivity a, String url) {
        // Compares the DataSource built from the url with the one the media player was given, so
        // only the exact address counts.
        return DataSource.toDataSource(url).equals(shadowOf(media(a)).getDataSource());
    }

    interface Check {
        boolean ok();
    }

    /** Main-looper time passes while background work (the player's setup, the parse request) runs. */
    private static void waitUntil(Check check) {
        // At most 300 rounds, each 10 ms of main-looper time plus 10 ms of real sleep for
        // background threads, so about 3 s before the final assertion fails.
        for (int i = 0; i < 300 && !check.ok(); i++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            SystemClock.sleep(0);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        assertTrue(check.ok());
    }

    private static void key(Activity a, int keyCode) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        // Reads the text from the toast's custom view. Callers that wait must check first that a
        // toast exists.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.content)).getText().toString();
    }

    @Test
    public void typedVideoAddressOpensThePlayerWithItAsTheOnlySegment() {
        Intent intent = typeInBrowser("media.example/videos/demo.mp4");
        assertEquals(VideoPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertArrayEquals(new String[] { VIDEO }, intent.getStringArrayExtra("videoList"));
        // The file name is the last path segment of the address.
        assertEquals("demo.mp4", intent.getStringExtra("file_name"));
        assertEquals(VIDEO, intent.getStringExtra("url"));
        // The address must go to the player, not to the web page.
        assertNotEquals(VIDEO, shadowOf(Browser.getBrowserApp().getController().getCurrentTopWebView()).getLastLoadedUrl());
    }

    @Test
    public void enterPausesArrowsSeekAndTwoBacksLeaveWritingOneRecord() {
        VideoPlayerActivity a = play(typeInBrowser(VIDEO)).get();
        assertTrue(plays(a, VIDEO));
        assertTrue(media(a).isPlaying());
        // ENTER pauses and DPAD_CENTER resumes, so the two keys act as pause and play here.
        key(a, KeyEvent.KEYCODE_ENTER);
        assertFalse(media(a).isPlaying());
        key(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(media(a).isPlaying());
        // A 10-minute video seeks in 10-second steps: 16 per mille of 600000 ms.
        LetvControllerSeekBar bar = (LetvControllerSeekBar) a.findViewById(R.id.progress);
        int before = bar.getProgress();
        key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(before + 16, bar.getProgress());
        // One progress unit is 600000 / 1000 = 600 ms, so progress 16 from 0 expects about 9600
        // ms, within 500 ms.
        assertEquals((before + 16) * 600, media(a).getCurrentPosition(), 500);

        // The first BACK only shows the exit_player toast. The second BACK within that window
        // finishes the player and writes the record.
        key(a, KeyEvent.KEYCODE_BACK);
        assertFalse(a.isFinishing());
        assertEquals(a.getString(R.string.exit_player), toastText());
        key(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        List<PlayHistoryItem> records = new PlayHistoryDBTools(a).getAllPlayHistory(0);
        assertEquals(1, records.size());
        assertEquals(VIDEO, records.get(0).getUrl());
        assertEquals("demo.mp4", records.get(0).getTitle());
        assertEquals(0, records.get(0).getCurrentPart());
    }

    @Test
    public void comingBackFromHomePlaysTheVideoOn() {
        ActivityController<VideoPlayerActivity> ac = play(typeInBrowser(VIDEO));
        VideoPlayerActivity a = ac.get();
        // Pause and stop, then remove the surface, as happens when the user goes Home; the reverse
        // order brings the player back.
        ac.pause().stop();
        surface(a, false);
        ac.restart().start().resume();
        surface(a, true);
        // The player must be rebuilt (not released), prepared again, and playing the same address.
        waitUntil(() -> !player(a).isReleased() && player(a).isPrepared() && plays(a, VIDEO));
        assertFalse(a.isFinishing());
    }

    @Test
    public void pickedHistoryRecordReopensThePlayerAtItsPartAndTime() {
        // Outside touch mode, D-pad focus moves as on a TV, which the key steps below rely on.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class).setup().get();
        PlayHistoryItem record = new PlayHistoryItem();
        record.setUrl(VIDEO);
        record.setTitle("demo.mp4");
        record.setCurrentPart(0);
        // The record is set to 125000 ms (2:05) into part 0 of a 10-minute video.
        record.setCurrentPartTime(125000);
        record.setCurrentTime(125000);
        record.setTotalTime("00:10:00");
        new PlayHistoryDBTools(browser).insertPlayHistoryDataBase(record);
        // The first start's live-TV history entry (written on a thread of its own) is the page row.
        waitUntil(() -> {
            android.database.Cursor c = browser.getContentResolver().query(
                    com.android.letv.browser.provider.BrowserContract.History.CONTENT_URI, null, null, null, null);
            boolean seeded = c.getCount() == 1;
            c.close();
            return seeded;
        });
        Browser.getBrowserApp().getController().showHistory();
        // showHistory starts HistoryActivity for a result, and the test builds that activity from
        // the requested intent.
        ShadowActivity.IntentForResult asked = shadowOf(browser).getNextStartedActivityForResult();
        com.android.letv.browser.HistoryActivity history = Robolectric.buildActivity(
                com.android.letv.browser.HistoryActivity.class, asked.intent).setup().get();
        // Both lists share the id mHistory, so each is found inside its own parent.
        ListView plays = (ListView) history.findViewById(R.id.playHistory).findViewById(R.id.mHistory);
        ListView pages = (ListView) history.findViewById(R.id.reviewHistory).findViewById(R.id.mHistory);
        waitUntil(() -> plays.getChildCount() == 1 && pages.hasFocus());
        // RIGHT picks the page row's delete side, RIGHT again moves to the play list, ENTER on its
        // play side picks the record.
        key(history, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(history, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(plays.hasFocus());
        key(history, KeyEvent.KEYCODE_ENTER);
        assertTrue(history.isFinishing());
        // VIDEOCODE tells the browser that a play record was picked rather than a page.
        assertEquals(com.android.letv.browser.HistoryActivity.VIDEOCODE, shadowOf(history).getResultCode());
        // Returns the history result to the browser by hand, which makes it start the player.
        shadowOf(browser).receiveResult(asked.intent, shadowOf(history).getResultCode(), shadowOf(history).getResultIntent());
        Intent intent = shadowOf(browser).getNextStartedActivity();
        // The defaults -1 and 0 make a missing extra fail the asserts.
        assertEquals(0, intent.getIntExtra("part", -1));
        assertEquals(125000, intent.getIntExtra("current_part_time", 0));
        VideoPlayerActivity a = play(intent).get();
        // The player should seek to the stored time, within 1000 ms.
        assertEquals(125000, media(a).getCurrentPosition(), 1000);
    }

    private static Intent pageIntent() {
        // Builds the intent that a parsed page gives the player. The format names and codes are
        // arrays matched by index, so position 1 is "High"/"high".
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class)
                .putExtra("url", PAGE).putExtra("file_name", "Show 1")
                .putExtra("videoList", new String[] { "http://media.example/s1/a.mp4", "http://media.example/s1/b.mp4" })
                .putExtra("formatList", new String[] { "Standard", "High" })
                .putExtra("formatCodeList", new String[] { "normal", "high" })
                .putExtra("currentFormat", "normal");
    }

    private static void pickFormat(VideoPlayerActivity a, int position) {
        // MENU opens the format list, and the item click picks the format at that position.
        key(a, KeyEvent.KEYCODE_MENU);
        ListView list = (ListView) a.findViewById(R.id.mFormatList);
        list.performItemClick(list, position, 0);
    }

    @Test
    public void formatChangeReopensThePlayerWithTheNewListAtItsPart() {
        ActivityController<VideoPlayerActivity> ac = play(pageIntent());
        VideoPlayerActivity a = ac.get();
        pickFormat(a, 1);
        // The new list comes from a parse request made in the background, so the test waits for
        // the started intent.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertArrayEquals(new String[] { "http://media.example/h1/a.mp4", "http://media.example/h1/b.mp4" },
                next.getStringArrayExtra("videoList"));
        assertEquals("high", next.getStringExtra("currentFormat"));
        assertEquals("Show 1", next.getStringExtra("file_name"));
        // The player should keep its current part (0) across the change.
        assertEquals(0, next.getIntExtra("part", -1));
        // Delivers the intent to the same activity, which should switch to the first "high"
        // segment.
        ac.newIntent(next);
        waitUntil(() -> player(a).isPrepared() && plays(a, "http://media.example/h1/a.mp4"));
    }

    @Test
    public void unknownPageGetsTheServiceErrorReportedByThePlayer() {
        // No parse data was written for this address, so choosing a format cannot get a new list.
        VideoPlayerActivity a = play(pageIntent().putExtra("url", "http://www.videoportal.example/none.html")).get();
        pickFormat(a, 1);
        waitUntil(() -> ShadowToast.getLatestToast() != null
                && a.getString(R.string.change_format_error).equals(toastText()));
        // After the error no player intent is started, and the current one keeps running.
        assertTrue(shadowOf(a).peekNextStartedActivity() == null);
    }
}

