package com.android.letv.browser.liveTV.logpost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import stubs.StubServer;

/** Usage logs: the app's start and a played video reach the log service as JSON records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LogPostTest {

    private static StubServer sServer;
    private static File sData;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /** The first record the log service stored for a kind of record (startup, playvideo ...). */
    private static JSONObject received(String kind) throws Exception {
        File body = new File(sData, "log.tvbrowser.example/api/log/browser/" + kind + "/received/1.body");
        for (int i = 0; i < 100 && !body.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(kind + " record", body.exists());
        return new JSONObject(new String(Files.readAllBytes(body.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void theStartAndAPlayAreLogged() throws Exception {
        // The application's start (Browser.onCreate) has sent the startup record.
        JSONObject startup = received("startup");
        assertTrue(startup.toString(), startup.has("mac") && startup.has("ver") && startup.has("uuid"));
        // The device facts are read on a thread of their own at start; a play comes after them.
        for (int i = 0; i < 100; i++) {
            try {
                LogPostJsonAbility.getInstance().createNewUuid();
                break;
            } catch (NullPointerException notReadYet) {
                Thread.sleep(100);
            }
        }
        // A video starts playing: its first heartbeat carries the title, the address and a play id.
        LogPostExecutor.getInstance().startPlayVideoHeart("A film", "http://media.example/film.mp4");
        JSONObject play = received("playvideo");
        assertEquals("A film", play.getString("title"));
        assertEquals("http://media.example/film.mp4", play.getString("url"));
        assertEquals(LogPostExecutor.FIRST_HEARTBEAT, play.getInt("dur"));
        assertTrue(play.toString(), play.getString("uuid").length() > 0);
    }
}
