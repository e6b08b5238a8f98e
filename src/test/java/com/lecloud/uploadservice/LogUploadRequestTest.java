/*
 * Checks that an upload request zips a log folder and posts it with its fields to a local stub
 * server. The stub server stores each request it receives under a temporary folder. The test
 * writes one log file into the app's files folder and starts the upload. It waits on a queue that
 * the status listener fills, then reads back the stored fields and the zip.
 */
package com.lecloud.uploadservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.FeedbackUpload;
import stubs.StubServer;

/** The upload library zips the given folders and posts the zip with the fields to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LogUploadRequestTest {

    private static StubServer sServer;
    /**
     * Root folder where the stub server keeps what it receives, laid out as host, then request
     * path, then received/<n>.
     */
    private static File sData;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        sServer.handle("upload.example", "/api/v1/logs", new FeedbackUpload(sData));
        // Port 80, because the upload URL below names no port.
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Test
    public void folderIsZippedAndUploaded() throws Exception {
        File logs = new File(RuntimeEnvironment.getApplication().getFilesDir(), "player-logs");
        logs.mkdirs();
        Files.write(new File(logs, "play.log").toPath(), "stalled at 00:12".getBytes(StandardCharsets.UTF_8));
        // The listener may be called off the test thread, so this blocking queue carries its
        // events to the test, which polls it with a timeout.
        final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
        // Initialised before the listener is set and before any request is started.
        UploadService.doInit(RuntimeEnvironment.getApplication(), null);
        UploadService.setUploadStatusListener(new UploadStatusListener() {
            public void onProgress(String id, int percent) { }
            public void onError(String id, int code, String msg) { events.add("error " + code); }
            public void onCompleted(String id) { events.add("completed " + id); }
            public void onCancelled(String id) { events.add("cancelled " + id); }
        });

        // The folder paths are zipped, the map is sent as form fields, and the last argument names
        // the zip; the returned id is the one given to the constructor.
        String id = new LogUploadRequest("u1", "http://upload.example/api/v1/logs")
                .startUpload(new String[] {logs.getPath()}, Collections.singletonMap("mac", "00aa"), "player");

        assertEquals("u1", id);
        assertEquals("completed u1", events.poll(20, TimeUnit.SECONDS));
        // Request number 1, which assumes this is the only upload this handler gets during the
        // run.
        File received = new File(sData, "upload.example/api/v1/logs/received/1");
        assertEquals("00aa", new String(Files.readAllBytes(new File(received, "mac").toPath()), StandardCharsets.UTF_8));
        // The file field's filename is the given name plus ".zip", so "player" becomes
        // "player.zip".
        assertEquals("player.zip", new String(Files.readAllBytes(new File(received, "file.filename").toPath()), StandardCharsets.UTF_8));
        boolean found = false;
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Files.readAllBytes(new File(received, "file").toPath())))) {
            for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                // Entry names keep the folder name as a prefix; readAllBytes reads only the
                // current entry, and |= keeps found true once any entry matches.
                found |= e.getName().equals("player-logs/play.log")
                        && new String(zip.readAllBytes(), StandardCharsets.UTF_8).equals("stalled at 00:12");
            }
        }
        assertTrue(found);
    }
}
