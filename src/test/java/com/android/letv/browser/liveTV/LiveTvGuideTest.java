/*
 * Exercises live TV programme-guide fetching against a StubServer that is started once per class
 * and answers from files under a temporary folder, so each test writes the guides it needs with
 * serve() before opening the activity. One handler is custom: it counts guide requests per channel
 * id in sGuideAsks before answering, which lets a test check how often the app asks. Each test
 * opens LiveTvActivity through open(), lets virtual time pass with run() and changes channel with
 * press(). setUp resets static channel state; tearDown destroys the activity, then releases the
 * ChannelManager singleton.
 */
package com.android.letv.browser.liveTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.service.UpdateService;
import com.android.letv.browser.sdk.api.model.ChannelInfo;
import com.android.letv.browser.liveTV.util.LoadAssets;

import org.junit.After;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.CurrentProgramService;
import stubs.StubServer;

/** Live TV programme guides: the info overlay's current programme, and the guide request chain. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvGuideTest {

    /**
     * Created once per class; served files persist from test to test unless a test deletes them,
     * as the CA-box test does in its finally block.
     */
    private static StubServer sServer;
    private static File sData;
    /**
     * Guide requests per channel id. The map is filled from the server's handler threads, hence a
     * concurrent map, and cleared in setUp.
     */
    private static final Map<String, AtomicInteger> sGuideAsks = new ConcurrentHashMap<String, AtomicInteger>();

    /**
     * Set by open(); tearDown only tears the activity down when a test opened one.
     */
    private ActivityController<LiveTvActivity> mController;

    @BeforeClass
    public static void startServer() throws Exception {
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        // Counts the guide requests per channel id, then answers from the data folder.
        sServer.handle("live-api.example", "/v1/playbill/wholeday/", exchange -> {
            // The key is the last path segment, so /v1/playbill/wholeday/1016/102 is counted under
            // 102.
            String path = exchange.getRequestURI().getPath();
            sGuideAsks.computeIfAbsent(path.substring(path.lastIndexOf('/') + 1), k -> new AtomicInteger()).incrementAndGet();
            File file = new File(sData, "live-api.example" + path);
            // A missing file is answered with 404 and length -1, which the HTTP server takes as no
            // body; writing the empty array then sends nothing.
            byte[] body = file.exists() ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(file.exists() ? 200 : 404, file.exists() ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // The CA-box current programmes (cctv1 is a CA-box channel): their answer starts the guide chain.
        sServer.handle("interact.example", "/api/v1/InteractProgram/currentProgram", new CurrentProgramService());
        sServer.start(80);
        // cctv1 has sourceId 2, cctv2 and cctv3 have 7; the tests treat cctv1 as the CA-box
        // channel, whose current programmes come from the interact service.
        String list = "{\"channellist\":[" + channel("cctv1", "101", "CCTV-1", "2") + ","
                + channel("cctv2", "102", "CCTV-2", "7") + "," + channel("cctv3", "103", "CCTV-3", "7") + "]}";
        // Every test of the class starts from these three channels.
        serve("api.hdtv.letv.com/iptv/api/live/playlist/channellist.json", list);
    }

    /**
     * Builds one channellist entry whose stream and platform addresses are the same HLS address,
     * and whose numericKeys equals the id; cctv2, for example, gets 102 for both.
     */
    private static String channel(String ename, String id, String name, String sourceId) {
        String url = "http://live.cdn.example/hls/" + ename + ".m3u8?stream_id=" + ename;
        return "{\"streamUrl\":\"" + url + "\",\"channel\":{\"channelId\":\"" + id + "\",\"channelName\":\""
                + name + "\",\"channel_ename\":\"" + ename + "\",\"sourceId\":\"" + sourceId
                + "\",\"numericKeys\":\"" + id + "\",\"beginTime\":\"2012-10-23 11:40:19\",\"is3D\":\"0\","
                + "\"is4K\":\"0\",\"romOnLine\":\"\",\"cid\":\"\",\"watermarkUrl\":\"\",\"epg_url\":\"\",\"ch\":\"\","
                + "\"isRecommend\":0},\"stream\":[{\"rate\":\"1300\",\"rate_type\":\"flv_1300\",\"rate_name\":\"HD\","
                + "\"stream_name\":\"s1\",\"shield\":\"0\",\"platform\":{\"tv\":\"" + url + "\"}}]}";
    }

    /**
     * Writes the body at sData plus hostAndPath, creating parent folders, for the stub to answer
     * that host and path with.
     */
    private static void serve(String hostAndPath, String body) throws Exception {
        File file = new File(sData, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    /** A playbill row in the guide service's form: times in GMT+8, ms from now. */
    private static String row(String title, long fromMs, long toMs) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        // Times are offsets from the wall clock at the call, so a row built just before the
        // activity opens covers the current moment as intended.
        long now = System.currentTimeMillis();
        // duration is in seconds: row("Morning News", -3600000, 30000) gives (30000 + 3600000) /
        // 1000 = 3630.
        return "{\"title\":\"" + title + "\",\"playTime\":\"" + f.format(new Date(now + fromMs)) + "\",\"endTime\":\""
                + f.format(new Date(now + toMs)) + "\",\"duration\":\"" + (toMs - fromMs) / 1000 + "\",\"id\":\"1\",\"viewPic\":\"\"}";
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    @Before
    public void setUp() {
        // LoadAssets keeps its parsed sort rules in static fields; clearing and re-parsing them
        // gives every test the same categories, whatever ran before.
        LoadAssets.categoryIDList.clear();
        LoadAssets.categoryMap = null;
        LoadAssets.deleteChannelList = null;
        LoadAssets.parseChannelClassSort(RuntimeEnvironment.getApplication(), "channel_class_sort.xml");
        // Set so that the app loads the channel list again in this test, as after a fresh start.
        BaseApplication.mShouldRefreshChannelList = true;
        ShadowMediaPlayer.resetStaticState();
        // Every source prepares with a 600000 ms duration, so playback can start on any channel.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
        sGuideAsks.clear();
        // Sticky, so receivers the activity registers later still get the last connectivity
        // broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        if (mController != null) {
            // Leaving the screen in lifecycle order; the singleton is released afterwards so the
            // next test's open() starts from fresh channel state.
            mController.pause().stop().destroy();
        }
        ChannelManager.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    private LiveTvActivity open() {
        mController = Robolectric.buildActivity(LiveTvActivity.class).setup();
        // Robolectric creates no surfaces, so surfaceCreated is sent by hand to each callback
        // registered by the end of setup.
        createSurfaces(mController.get().getWindow().getDecorView());
        return mController.get();
    }

    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            ShadowSurfaceView shadow = Shadow.extract(view);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadow.getFakeSurfaceHolder();
            // The callbacks are copied first, so a callback that adds or removes callbacks while
            // handling surfaceCreated cannot disturb the loop.
            for (SurfaceHolder.Callback callback : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                createSurfaces(group.getChildAt(i));
            }
        }
    }

    private static void run(long ms) throws InterruptedException {
        // Each round sleeps 20 ms of real time for the HTTP and database threads, then moves the
        // main looper on by 100 ms; run(12000) is 120 rounds, 12 s of looper time and at least 2.4
        // s of real time.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static void press(LiveTvActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static String overlayProgramme(LiveTvActivity activity) {
        return ((TextView) activity.findViewById(R.id.program_current)).getText().toString();
    }

    @Test
    public void theInfoOverlayShowsTheCurrentThenTheNextProgramme() throws Exception {
        // The wall-clock moment the first programme ends and the second begins.
        long change = System.currentTimeMillis() + 30000;
        // Only cctv2 (id 102) gets a guide: Morning News from an hour ago until change, Evening
        // Film from change for about an hour, then Late Show.
        serve("live-api.example/v1/playbill/wholeday/1016/102", "{\"rows\":[" + row("Morning News", -3600000, 30000)
                + "," + row("Evening Film", 30000, 3600000) + "," + row("Late Show", 3600000, 7200000) + "]}");
        LiveTvActivity activity = open();
        // 12 s lets the channel list load and the first channel start before any key is pressed.
        run(12000);
        press(activity, KeyEvent.KEYCODE_2);
        run(4000);
        assertEquals("cctv2", ChannelManager.getInstance(activity).getCurrentChannel().channel_ename);
        String shown = overlayProgramme(activity);
        assertTrue(shown, shown.contains("Morning News"));
        // Morning News ends; the viewer zaps to cctv3 and back.
        Thread.sleep(Math.max(0, change - System.currentTimeMillis() + 1000));
        // Zapping away and back makes the app look cctv2's programme up again, now that the clock
        // has passed change.
        press(activity, KeyEvent.KEYCODE_3);
        run(3000);
        press(activity, KeyEvent.KEYCODE_2);
        run(3000);
        assertEquals("cctv2", ChannelManager.getInstance(activity).getCurrentChannel().channel_ename);
        shown = overlayProgramme(activity);
        assertTrue(shown, shown.contains("Evening Film"));
    }

    @Test
    public void theRefreshServiceFetchesAChangedChannelList() throws Exception {
        open();
        run(12000);
        serve("hdtv-api.example/iptv/api/live/playlist/channellist.json", "{\"channellist\":["
                + channel("cctv1", "101", "CCTV-1", "2") + "," + channel("cctv5", "105", "CCTV-5", "7") + "]}");
        ChannelManager manager = ChannelManager.getInstance(RuntimeEnvironment.getApplication());
        manager.setNoUpdateChannelCurrentProgram(false);
        // setNoUpdateChannelCurrentProgram(false) comes first; refreshChannelList then starts
        // UpdateService, which Robolectric records without running.
        manager.refreshChannelList();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // Starts recorded earlier are skipped until the channel-list update appears; if it never
        // does, started ends as null and the next assertion fails.
        while (started != null && !UpdateService.ACTION_UPDATE_CHANNELLIST.equals(started.getAction())) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(UpdateService.class.getName(), started.getComponent().getClassName());
        // The recorded intent is delivered by hand: create, then one start command with flags 0
        // and start id 1.
        Robolectric.buildService(UpdateService.class, started).create().startCommand(0, 1);
        run(6000);
        List<String> enames = new ArrayList<String>();
        // Category code 10 must now list cctv5 and no longer cctv2, so the refreshed list replaced
        // the old one rather than being added to it.
        for (ChannelInfo info : manager.getChannelList("10")) {
            enames.add(info.channel_ename);
        }
        assertTrue(String.valueOf(enames), enames.contains("cctv5") && !enames.contains("cctv2"));
    }

    @Test
    public void aFailedOrEmptyGuideIsNotAskedForWithoutEnd() throws Exception {
        // cctv2's guide is empty, cctv3 has none (404).
        serve("live-api.example/v1/playbill/wholeday/1016/102", "{\"rows\":[]}");
        // No file is written for cctv3, so the counting handler answers its guide path with 404.
        LiveTvActivity activity = open();
        run(12000);
        press(activity, KeyEvent.KEYCODE_3);
        // 20 s of looper time leaves room for repeated asks, if the app kept asking.
        run(20000);
        // Both were asked (the chain got past the CA-box channel cctv1). The failed one is given up;
        // the empty one is asked again only on a new look-up, not every 400 ms (20 asks in 8 s).
        int failed = sGuideAsks.get("103").get();
        int empty = sGuideAsks.get("102").get();
        assertTrue(String.valueOf(sGuideAsks), failed > 0 && empty > 0);
        // The counts taken above are the baseline: a further 8 s must add nothing for cctv3 and
        // fewer than 10 asks for cctv2.
        run(8000);
        assertEquals(String.valueOf(sGuideAsks), failed, sGuideAsks.get("103").get());
        assertTrue(String.valueOf(sGuideAsks), sGuideAsks.get("102").get() - empty < 10);
    }

    /** The text of the programme line of the menu's row for that channel name, or null. */
    private static String menuRowProgramme(LiveTvActivity activity, String channelName) {
        // Only rows the ListView has laid out as children are searched, so a channel scrolled out
        // of view gives null, like an absent one.
        android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.channellist);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.text_channel_name);
            if (name != null && channelName.contentEquals(name.getText())) {
                return ((TextView) row.findViewById(R.id.text_channel_programInfo)).getText().toString();
            }
        }
        return null;
    }

    @Test
    public void aCaBoxGuideAndTheCurrentProgrammesOfAllChannelsAreFetchedAndShown() throws Exception {
        // Code 100: the current programme of every LeLive channel (cctv3 has no guide of its own).
        serve("live-api.example/v1/playbill/all", "{\"rows\":[{\"channelId\":103,\"cur\":{\"title\":\"Quiz Night\"}}]}");
        // Code 25: the CA-box guide of CCTV-1 (cctv1), asked when the menu shows its row.
        serve("interact.example/api/v1/InteractProgram/tvBatchProgramList", "{\"errno\":10000,\"data\":[{\"aliasName\":"
                + "\"CCTV-1\",\"programList\":[" + row("Drama", 3600000, 7200000) + "," + row("Old Film", -7200000, -3600000)
                + "," + row("Noon News", -3600000, 3600000) + "]}]}");
        // The finally block removes both files, so later tests of the class get 404s on these
        // paths again.
        try {
            LiveTvActivity activity = open();
            run(12000);
            press(activity, KeyEvent.KEYCODE_2);
            run(3000);
            // ENTER on cctv2 opens the channel menu, where the CCTV-3 row must show the title from
            // the all-channels answer.
            press(activity, KeyEvent.KEYCODE_ENTER);
            run(4000);
            assertEquals("Quiz Night", menuRowProgramme(activity, "CCTV-3"));
            press(activity, KeyEvent.KEYCODE_BACK);
            run(1000);
            // Leaving the menu with BACK first lets the digit key switch the channel.
            press(activity, KeyEvent.KEYCODE_1);
            run(2500);
            assertEquals("cctv1", ChannelManager.getInstance(activity).getCurrentChannel().channel_ename);
            String shown = overlayProgramme(activity);
            // Of the three CA-box rows, only Noon News spans the current moment, from an hour back
            // to an hour ahead; Drama is later and Old Film is over, so neither the first nor the
            // last row would do.
            assertTrue(shown, shown.contains("Noon News"));
        } finally {
            new File(sData, "live-api.example/v1/playbill/all").delete();
            new File(sData, "interact.example/api/v1/InteractProgram/tvBatchProgramList").delete();
        }
    }
}
