/*
 * Checks that LoadingActivity shows no background image on a first start, saves the image that the
 * boot-screen JSON names under files/bootimage, and shows that saved image on the next start. A
 * StubServer started once for the class serves files from a temporary directory, which serve()
 * fills before the activity is built.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.StubServer;

/** The boot image that the home-page service names shows from the next start on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class BootImageTest {

    private static StubServer sServer;
    private static File sData;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        // The image URL in the served JSON names no port, so the stub must answer on HTTP's
        // default port 80.
        sServer.start(80);
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Writes body at host/path under the data directory, the layout that the served URLs mirror.
     */
    private static void serve(String hostAndPath, byte[] body) throws Exception {
        File file = new File(sData, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body);
    }

    @Test
    public void newBootImageShowsOnTheNextStart() throws Exception {
        Bitmap image = Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        File png = File.createTempFile("boot", ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        serve("suggest.example/static/red.png", Files.readAllBytes(png.toPath()));
        serve("suggest.example/api/v2/tv/bootscreen/show", ("{\"errno\":10000,\"data\":{\"name\":\"red\","
                + "\"image\":\"http://suggest.example/static/red.png\"}}").getBytes(StandardCharsets.UTF_8));

        LoadingActivity first = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // Nothing has been saved yet, so the first start leaves the background view empty.
        assertNull(((ImageView) first.findViewById(R.id.bg_view)).getDrawable());
        File saved = new File(RuntimeEnvironment.getApplication().getFilesDir(), "bootimage/bootimage.png");
        // The save is asynchronous, so this polls up to 100 times at 50 ms (about 5 s), idling the
        // main looper each round so posted work can run.
        for (int i = 0; i < 100 && !saved.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(saved.exists());
        // exists() can turn true before the write completes, so this pause lets the file finish.
        Thread.sleep(200);

        LoadingActivity second = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) second.findViewById(R.id.bg_view)).getDrawable();
        assertEquals(32, shown.getBitmap().getWidth());
        // The 32-pixel width and red colour show that the downloaded image is displayed.
        assertEquals(Color.RED, shown.getBitmap().getPixel(5, 5));
    }
}
