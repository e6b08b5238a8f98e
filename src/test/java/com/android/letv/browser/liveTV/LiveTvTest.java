/*
 * Robolectric tests that drive the live TV screen end to end: a stub server started once per class
 * serves a three-channel list and one stream address as files under a temp directory, and each
 * test opens LiveTvActivity, lets simulated time pass, presses keys and checks the channel tables,
 * menus and the player's addresses. setUp clears the static channel and sort state and installs a
 * ShadowMediaPlayer media info provider that records every address a player is given and can make
 * one channel's addresses fail through sFailing. The helpers work together: open() builds the
 * activity and fires its surface callbacks, run() advances the main looper while worker threads
 * progress, and playing() with assertPlaying() reads back which stream the newest started player
 * holds. tearDown and reopen() destroy the activity and release the ChannelManager singleton, so
 * the next open reads its tables again.
 */
package com.android.letv.browser.liveTV;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.android.letv.browser.common.app.BaseApplication;
import com.android.letv.browser.liveTV.db.Channel;
import com.android.letv.browser.liveTV.util.JsonUtil;
import com.android.letv.browser.liveTV.util.LoadAssets;
import com.android.letv.browser.liveTV.view.LiveTvView;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.features.search.ChannelSearchInputView;
import com.android.letv.browser.liveTV.features.search.ChannelSearchSuggestView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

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
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServer;

/** Live TV: opens, loads the channel list into the channel tables, plays, switches channels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class LiveTvTest {

    /**
     * Shared by every test in the class: started in startServer, stopped in stopServer.
     */
    private static StubServer sServer;
    /**
     * Temp directory the stub server is built on; serve() writes response bodies beneath it.
     */
    private static File sData;

    /**
     * Channel ename whose play addresses get no media info in the provider; null means every http
     * address prepares. Reset to null before each test.
     */
    private static String sFailing;
    /**
     * Shadows of every MediaPlayer created during a test, in creation order, filled by the create
     * listener; playing() scans it from the end.
     */
    private static final List<ShadowMediaPlayer> sPlayers = new ArrayList<ShadowMediaPlayer>();
    /** The addresses the host's player was asked to open, in order. */
    private static final List<String> sSources = new ArrayList<String>();

    /**
     * Null when no activity is open; tearDown and reopen() both test or clear it so an activity is
     * not destroyed twice.
     */
    private ActivityController<LiveTvActivity> mController;

    @BeforeClass
    public static void startServer() throws Exception {
        // A fresh temp directory per run, so files served by earlier runs are not seen.
        sData = Files.createTempDirectory("stub-data").toFile();
        sServer = new StubServer(sData);
        sServer.start(80);
        // Three channels, listed in another order than channel_class_sort.xml gives (cctv1, cctv2, cctv3).
        String list = "{\"channellist\":[" + channel("cctv3", "103", "CCTV-3", "7") + ","
                + channel("cctv1", "101", "CCTV-1", "2") + "," + channel("cctv2", "102", "CCTV-2", "7") + "]}";
        // The served order is cctv3, cctv1, cctv2, which lets opensLoadsTheChannelsSortedAndPlays
        // tell whether the list is re-sorted.
        serve("api.hdtv.letv.com/iptv/api/live/playlist/channellist.json", list);
        // The stream address of a shopping channel, which its row in the channel list asks for.
        serve("api.live.example/v1/stream/1007/2649", "{\"streamUrl\":\"" + playAddressPrefix("zhongkeshangcheng") + "\"}");
    }

    private static String channel(String ename, String id, String name, String sourceId) {
        // Kept identical to playAddressPrefix(ename), so assertions and the failing-channel check
        // match the addresses served here.
        String url = "http://live.cdn.example/hls/" + ename + ".m3u8?stream_id=" + ename;
        return "{\"streamUrl\":\"" + url + "\",\"channel\":{\"channelId\":\"" + id + "\",\"channelName\":\""
                + name + "\",\"channel_ename\":\"" + ename + "\",\"sourceId\":\"" + sourceId
                + "\",\"numericKeys\":\"" + id + "\",\"beginTime\":\"2012-10-23 11:40:19\",\"is3D\":\"0\","
                + "\"is4K\":\"0\",\"romOnLine\":\"\",\"cid\":\"\",\"watermarkUrl\":\"\",\"epg_url\":\"\",\"ch\":\"\","
                + "\"isRecommend\":0},\"stream\":[{\"rate\":\"1300\",\"rate_type\":\"flv_1300\",\"rate_name\":\"\u9ad8\u6e05\","
                + "\"stream_name\":\"s1\",\"shield\":\"0\",\"platform\":{\"tv\":\"" + url + "\"}},"
                + "{\"rate\":\"800\",\"rate_type\":\"flv_800\",\"rate_name\":\"\u6807\u6e05\",\"stream_name\":\"s2\","
                + "\"shield\":\"0\",\"platform\":{\"tv\":\"" + url + "&rate=800\"}}]}";
    }

    /**
     * Writes body as UTF-8 to sData/hostAndPath, creating parent directories first; an existing
     * file at that path is overwritten.
     */
    private static void serve(String hostAndPath, String body) throws Exception {
        File file = new File(sData, hostAndPath);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
    }

    @AfterClass
    public static void stopServer() {
        sServer.stop();
    }

    /**
     * Runs before each test so that no test sees channels, sort rules, players or recorded
     * addresses left by another.
     */
    @Before
    public void setUp() {
        // A new install and process: the channel store is empty, the sort rules are read once and
        // the channel list is loaded again.
        com.android.letv.browser.liveTV.data.LiveTvDataManager.getInstance().resetData();
        // The LoadAssets fields are static: without clearing them the sort rules parsed by an
        // earlier test would still be in place.
        LoadAssets.categoryIDList.clear();
        LoadAssets.categoryMap = null;
        LoadAssets.deleteChannelList = null;
        // Re-reads the sort rules after the clears above; the sorted order checked in the first
        // test comes from this file.
        LoadAssets.parseChannelClassSort(RuntimeEnvironment.getApplication(), "channel_class_sort.xml");
        BaseApplication.mShouldRefreshChannelList = true;
        // Drops media info, listeners and other static ShadowMediaPlayer state from the previous
        // test before new ones are installed below.
        ShadowMediaPlayer.resetStaticState();
        sFailing = null;
        sPlayers.clear();
        sSources.clear();
        // The host's player prepares every http stream address, except the addresses of the
        // channel a test makes fail.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String address = address(source);
            System.out.println("SOURCE " + address);
            sSources.add(address);
            // No media info for non-http addresses or for any address starting with the failing
            // channel's prefix; a prefix test also catches that channel's "&rate=800" variant and
            // the query parameters the player adds.
            if (!address.startsWith("http://") || (sFailing != null && address.startsWith(playAddressPrefix(sFailing)))) {
                return null;
            }
            // Media info with a duration of 600000 ms and no preparation delay.
            return new ShadowMediaPlayer.MediaInfo(600000, 0);
        });
        // Records each new player's shadow so playing() can find the current one.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sPlayers.add(shadow));
        // The system announces the connected network as a sticky broadcast.
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @After
    public void tearDown() {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        // Releases the ChannelManager singleton so the next test's getInstance does not reuse this
        // test's instance.
        ChannelManager.getInstance(RuntimeEnvironment.getApplication()).release();
    }

    /**
     * The start of every play address of a channel, before any rate or query parameters the player
     * appends.
     */
    private static String playAddressPrefix(String ename) {
        return "http://live.cdn.example/hls/" + ename + ".m3u8?stream_id=" + ename;
    }

    /**
     * setup() runs create, start, resume and visible; createSurfaces then fires surfaceCreated,
     * which no window system does here. Returns the activity and keeps the controller for
     * tearDown.
     */
    private LiveTvActivity open() {
        mController = Robolectric.buildActivity(LiveTvActivity.class).setup();
        createSurfaces(mController.get().getWindow().getDecorView());
        return mController.get();
    }

    /** The window system creates the surfaces of the SurfaceViews on screen. */
    private static void createSurfaces(View view) {
        // Depth-first walk of the view tree: a SurfaceView has its callbacks called, a ViewGroup
        // has its children walked, and any other view is skipped.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView shadow = Shadow.extract(view);
            ShadowSurfaceView.FakeSurfaceHolder holder = shadow.getFakeSurfaceHolder();
            // Iterates over a copy, so a callback that adds or removes callbacks during
            // surfaceCreated does not break the loop.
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

    /** Lets time pass on the main looper while the worker threads (HTTP, database) do their part. */
    private static void run(long ms) throws InterruptedException {
        // One round per 100 ms asked for: 20 ms of real sleep so HTTP and database threads can
        // run, then 100 ms of looper time. run(12000) makes 120 rounds, about 2.4 s of sleeping;
        // run(150) makes two rounds, 200 ms of looper time.
        for (long t = 0; t < ms; t += 100) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The address a data source of the host's player was made from. */
    private static String address(DataSource source) {
        // Reads the private dataSource field of Robolectric's DataSource, the address as passed to
        // the player.
        return ReflectionHelpers.getField(source, "dataSource");
    }

    /** The address of the player that plays now (the last one made that was given an address). */
    private static String playing() {
        // Scans newest first and returns the first player that has a data source and is STARTED;
        // null when none has reached STARTED, including when preparation failed.
        for (int i = sPlayers.size() - 1; i >= 0; i--) {
            ShadowMediaPlayer player = sPlayers.get(i);
            if (player.getDataSource() != null && player.getState() == ShadowMediaPlayer.State.STARTED) {
                return address(player.getDataSource());
            }
        }
        return null;
    }

    /**
     * A full press (down, then up) through the activity, bypassing the view root's focus
     * navigation that move() uses.
     */
    private void press(LiveTvActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    private static ChannelManager channels() {
        return ChannelManager.getInstance(RuntimeEnvironment.getApplication());
    }

    private static void assertPlaying(String ename) {
        assertEquals(ename, channels().getCurrentChannel().channel_ename);
        String address = playing();
        assertNotNull(address);
        // The address is the failure message, so a mismatch shows what was actually played.
        assertTrue(address, address.startsWith(playAddressPrefix(ename) + "&platid=10&splatid=1016&tm="));
        assertTrue(address, address.contains("&liveid=" + channels().getCurrentChannel().channelId + "&"));
    }

    /** The channel rows of the provider's channel table, in row order. */
    private static List<String> channelTable() {
        List<String> enames = new ArrayList<String>();
        // Ordered by the id column, so enames come back in insertion order.
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Channel.CONTENT_URI_CHANNEL,
                new String[]{Channel.CHANNEL_TABLE.COLUMN_CHANNEL_ENAME}, null, null, Channel.CHANNEL_TABLE.COLUMN_ID);
        while (c.moveToNext()) {
            enames.add(c.getString(0));
        }
        c.close();
        return enames;
    }

    /**
     * 12 s of looper time for the list to load, be stored and start playing.
     */
    @Test
    public void opensLoadsTheChannelsSortedAndPlays() throws Exception {
        open();
        run(12000);
        // The list service's channels are in the provider's channel table, and in the order of
        // channel_class_sort.xml in the channel list.
        List<String> table = channelTable();
        // Only membership is checked in the table, so it is sorted by name; the order is checked
        // on the "10" list below.
        java.util.Collections.sort(table);
        assertEquals(java.util.Arrays.asList("cctv1", "cctv2", "cctv3"), table);
        // Category "10" must follow the sort file (cctv1, cctv2, cctv3), not the served order
        // cctv3, cctv1, cctv2.
        List<ChannelInfo> list = channels().getChannelList("10");
        assertEquals("cctv1", list.get(0).channel_ename);
        assertEquals("cctv2", list.get(1).channel_ename);
        assertEquals("cctv3", list.get(2).channel_ename);
        // Nothing stored yet: the built-in default channel plays.
        assertNotNull(playing());
        // Each player was given the stream's own address, not a percent-encoded one.
        for (String address : sSources) {
            // Every recorded address counts, including any that failed to prepare.
            assertTrue(address, address.startsWith("http://"));
        }
    }

    @Test
    public void digitsUpAndDownSwitchChannels() throws Exception {
        LiveTvActivity activity = open();
        run(12000);
        // Digits get 3 s, arrows 2 s, before the check. UP from cctv1 reaches cctv2 and DOWN goes
        // back, so UP moves forward in the list order.
        press(activity, KeyEvent.KEYCODE_1);
        run(3000);
        assertPlaying("cctv1");
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        run(2000);
        assertPlaying("cctv2");
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        run(2000);
        assertPlaying("cctv1");
        press(activity, KeyEvent.KEYCODE_3);
        run(3000);
        assertPlaying("cctv3");
    }

    @Test
    public void reopeningPlaysTheLastChannelWatched() throws Exception {
        LiveTvActivity activity = open();
        run(12000);
        press(activity, KeyEvent.KEYCODE_2);
        run(3000);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
        // Taken before destroy so that it can be looked up among the category manager's observers
        // afterwards.
        LiveTvView closed = find(activity.getWindow().getDecorView(), LiveTvView.class);
        mController.pause().stop().destroy();
        mController = null;
        // Releasing the manager makes the new activity's manager read the stored state instead of
        // keeping the current channel in memory.
        channels().release();
        open();
        run(4000);
        assertPlaying("cctv2");
        // The closed screen's view no longer hears of category changes.
        List<?> observers = ReflectionHelpers.getField(com.android.letv.browser.liveTV.features.channel.ChannelCategoryManager
                .getInstance(activity), "mObservers");
        assertFalse(observers.contains(closed));
    }

    @Test
    public void aPlayErrorMovesToTheNextChannel() throws Exception {
        // Every cctv2 address gets no media info, so the player cannot start on it.
        sFailing = "cctv2";
        LiveTvActivity activity = open();
        run(12000);
        press(activity, KeyEvent.KEYCODE_2);
        // 14 s so the failure can be seen and the switch to cctv3, the next channel in list order,
        // can finish playing.
        run(14000);
        assertPlaying("cctv3");
    }

    @Test
    public void aNullFieldInTheListKeepsTheChannel() {
        // Same entry as the served list except watermarkUrl is JSON null; parsing must still yield
        // that one channel.
        String list = "{\"channellist\":[" + channel("cctv1", "101", "CCTV-1", "2")
                .replace("\"watermarkUrl\":\"\"", "\"watermarkUrl\":null") + "]}";
        assertEquals(1, JsonUtil.parseChannelInfo(new StringReader(list)).size());
    }

    /** The first view of that class in the tree, or null. */
    private static <T extends View> T find(View view, Class<T> type) {
        // Pre-order search: the root is checked before its children, and the first match in child
        // order wins.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Channel enames in list order, for comparing whole lists.
     */
    private static List<String> enames(List<ChannelInfo> list) {
        List<String> enames = new ArrayList<String>();
        for (ChannelInfo info : list) {
            enames.add(info.channel_ename);
        }
        return enames;
    }

    @Test
    public void enterOpensTheChannelMenuAndItsPickPlays() throws Exception {
        LiveTvActivity activity = open();
        run(12000);
        press(activity, KeyEvent.KEYCODE_1);
        run(3000);
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(1500);
        com.android.letv.browser.liveTV.features.channel.ChannelMenu menu =
                find(activity.getWindow().getDecorView(), com.android.letv.browser.liveTV.features.channel.ChannelMenu.class);
        assertTrue(menu.isShown());
        // The category column holds the manager's categories, the channel column the focused one's channels.
        assertTrue(com.android.letv.browser.liveTV.features.channel.ChannelCategoryManager
                .getInstance(activity).getCategoryList().size() > 3);
        android.widget.ListView channels = find(menu.getChannelListView(), android.widget.ListView.class);
        // Prints the current category, row count and selection so a failed count can be diagnosed.
        System.out.println("MENU category " + com.android.letv.browser.liveTV.features.channel.ChannelCategoryManager
                .getInstance(activity).getCurrentCategoryCode() + " rows " + channels.getCount()
                + " selected " + channels.getSelectedItemPosition());
        // All three served channels are listed in the column of the category the menu opens on.
        assertEquals(3, channels.getCount());
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        run(800);
        // Read before ENTER, since picking a channel closes the menu.
        String picked = menu.getChannelListView().getSelectedChannel().channel_ename;
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(3000);
        assertEquals("cctv2", picked);
        assertPlaying("cctv2");
        // The menu closes after the pick plays.
        assertTrue(!menu.isShown());
    }

    /** Leaves live TV and starts it again in a new process (the channel manager reads its tables anew). */
    private LiveTvActivity reopen() throws Exception {
        mController.pause().stop().destroy();
        mController = null;
        channels().release();
        LiveTvActivity activity = open();
        run(4000);
        return activity;
    }

    @Test
    public void theSettingsCollectionSwitchCollectsAndRemovesTheChannel() throws Exception {
        LiveTvActivity activity = open();
        run(12000);
        press(activity, KeyEvent.KEYCODE_2);
        run(3000);
        press(activity, KeyEvent.KEYCODE_MENU);
        run(1500);
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(1500);
        assertEquals(java.util.Arrays.asList("cctv2"), enames(channels().getChannelList("2")));
        // The collection is read again after a restart, so it must come from storage, not from
        // memory.
        activity = reopen();
        assertEquals(java.util.Arrays.asList("cctv2"), enames(channels().getChannelList("2")));
        press(activity, KeyEvent.KEYCODE_MENU);
        run(1500);
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(1500);
        // The same MENU, ENTER press in the new activity removes the channel again.
        assertTrue(channels().getChannelList("2").isEmpty());
    }

    @Test
    public void historyListsTheChannelsWatchedNewestFirst() throws Exception {
        LiveTvActivity activity = open();
        run(12000);
        for (int key : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_2}) {
            press(activity, key);
            run(6000);
        }
        // Read back from the channel_history table, as a new start does.
        reopen();
        List<String> history = enames(channels().getChannelList("1"));
        System.out.println("HISTORY " + history);
        // Only the first three rows are compared, so rows after them do not count.
        assertEquals(java.util.Arrays.asList("cctv2", "cctv3", "cctv1"), history.subList(0, 3));
    }

    /** An arrow key through the window's input stages, which move the focus when no view takes it. */
    private static void move(LiveTvActivity activity, int keyCode) throws InterruptedException {
        android.view.ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (!root.getView().hasWindowFocus()) {
            root.windowFocusChanged(true);
        }
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        run(300);
    }

    /** Live TV with CCTV-1 playing, then the channel menu, its category column, up past Shopping to Search. */
    private ChannelSearchInputView openSearch() throws Exception {
        // A TV has no touch screen: the keyboard's keys take the focus as the keys move it.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        LiveTvActivity activity = open();
        run(12000);
        press(activity, KeyEvent.KEYCODE_1);
        run(3000);
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(1500);
        // From the channel column LEFT goes to the categories, and two UPs pass Shopping to reach
        // Search, which shows the keyboard.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        run(500);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        run(500);
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        run(1500);
        ChannelSearchInputView keyboard = find(activity.getWindow().getDecorView(), ChannelSearchInputView.class);
        assertTrue(keyboard.isShown());
        return keyboard;
    }

    private static List<String> names(ChannelSearchSuggestView results) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < results.getCount(); i++) {
            names.add(((ChannelInfo) results.getItemAtPosition(i)).channelName);
        }
        return names;
    }

    @Test
    public void searchByInitialsPlaysThePickAndRecordsIt() throws Exception {
        ChannelSearchInputView keyboard = openSearch();
        LiveTvActivity activity = mController.get();
        // RIGHT enters the keyboard; LEFT moves along a row and leaves it only from its left column.
        move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        move(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        move(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(keyboard.findViewById(R.id.liveTV_search_key_A).isFocused());
        move(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertFalse(keyboard.hasFocus());
        move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(keyboard.findViewById(R.id.liveTV_search_key_CCTV).isFocused());
        // ENTER on the focused CCTV key lists the three CCTV channels in list order.
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(500);
        ChannelSearchSuggestView results = find(activity.getWindow().getDecorView(), ChannelSearchSuggestView.class);
        assertEquals(java.util.Arrays.asList("CCTV-1", "CCTV-2", "CCTV-3"), names(results));
        // RIGHT goes along the row's clear and backspace keys, then from the right column to the results.
        move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(keyboard.findViewById(R.id.liveTV_search_delete).isFocused());
        move(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(results.hasFocus());
        // Two DOWNs move from the first result to the third, CCTV-3, which ENTER then plays.
        move(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        move(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(3000);
        assertPlaying("cctv3");
        // History rows from the database, newest modifyTime first: the channel just picked must
        // head them.
        List<ChannelInfo> history = com.android.letv.browser.common.modules.database.DB.asInstance()
                .queryDesc(ChannelInfo.class, "modifyTime");
        assertEquals("cctv3", history.get(0).channel_ename);
    }

    @Test
    public void aSearchMatchingAShoppingChannelListsItAndItsPickPlays() throws Exception {
        openSearch().findViewById(R.id.liveTV_search_key_Z).performClick();
        run(500);
        ChannelSearchSuggestView results = find(mController.get().getWindow().getDecorView(), ChannelSearchSuggestView.class);
        // The shopping channels have no channel id: their rows are drawn without a programme.
        int row = names(results).indexOf("\u4e2d\u79d1\u5546\u57ce");
        assertTrue(names(results).toString(), row >= 0 && results.getChildCount() > 0);
        results.performItemClick(null, row, row);
        run(3000);
        // Its play address is the one served at api.live.example/v1/stream/1007/2649.
        assertPlaying("zhongkeshangcheng");
    }

    @Test
    public void theSettingsStreamSwitchStoresTheRateAndReplays() throws Exception {
        // A TV has no touch screen: the panel's rows take the focus as the keys move it.
        org.robolectric.shadows.ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        LiveTvActivity activity = open();
        run(12000);
        press(activity, KeyEvent.KEYCODE_3);
        run(3000);
        press(activity, KeyEvent.KEYCODE_MENU);
        run(1500);
        // The panel lists the channel's rates (800 SD, 1300 HD playing). The slide-in that hands the
        // rows the focus is not drawn here: the focus is put on the stream row as DOWN, DOWN would.
        com.android.letv.browser.liveTV.view.MenuSwitcher stream = (com.android.letv.browser.liveTV.view.MenuSwitcher)
                activity.findViewById(R.id.streamSwitcher);
        // The switcher lists the two served rates, and index 1 (HD, rate 1300) is the one playing.
        assertEquals(java.util.Arrays.asList("SD", "HD"), java.util.Arrays.asList(stream.getArrayData()));
        assertEquals(1, stream.getIndex());
        // Focus is put on the switcher directly so that RIGHT reaches it.
        stream.requestFocus();
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        run(3000);
        // The new rate "800" is stored in three places: the shared preference, the static
        // per-channel memory map and the memory column of cctv3's row.
        assertEquals("800", activity.getSharedPreferences("channel", 0).getString("pref_key_stream_mode", null));
        assertEquals("800", ChannelManager.mChannelMemory.get("cctv3"));
        Cursor c = activity.getContentResolver().query(Channel.CONTENT_URI_CHANNEL, new String[]{"memory"},
                "channel_ename=?", new String[]{"cctv3"}, null);
        assertTrue(c.moveToFirst());
        assertEquals("800", c.getString(0));
        c.close();
        // The replayed address is the served rate-800 address, url plus "&rate=800", followed by
        // the player's parameters.
        assertTrue(playing(), playing().startsWith(playAddressPrefix("cctv3") + "&rate=800&platid=10"));
    }

    /** In the open menu: LEFT to the category column, DOWN to the category of that code, RIGHT to its channels. */
    private void toCategory(LiveTvActivity activity, String code) throws Exception {
        com.android.letv.browser.liveTV.features.channel.ChannelCategoryManager categories =
                com.android.letv.browser.liveTV.features.channel.ChannelCategoryManager.getInstance(activity);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        run(500);
        for (int i = 0; i < 20 && !code.equals(categories.getCurrentCategoryCode()); i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
            run(500);
        }
        assertEquals(code, categories.getCurrentCategoryCode());
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        run(1000);
    }

    @Test
    public void ownChannelsFromTheSourceAreSavedListedAndPlay() throws Exception {
        // gems_channels.json is written to the app's files directory before open, with retCode 0
        // and one channel titled MyTV with one stream address.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        files.mkdirs();
        Files.write(new File(files, "gems_channels.json").toPath(), ("{\"retCode\":0,\"channels\":[{\"title\":\"MyTV\","
                + "\"streamList\":[\"http://own.cdn.example/mytv.m3u8\"]}]}").getBytes(StandardCharsets.UTF_8));
        LiveTvActivity activity = open();
        run(12000);
        press(activity, KeyEvent.KEYCODE_1);
        run(3000);
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(1500);
        // Category "5" holds the own channels; ENTER on its header row opens the manager.
        toCategory(activity, "5");
        // The header row of the own-channels category opens the manager with the source's channels.
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(1500);
        com.android.letv.browser.liveTV.features.defined.DefineManageView manager =
                find(activity.getWindow().getDecorView(), com.android.letv.browser.liveTV.features.defined.DefineManageView.class);
        assertTrue(manager.isShown());
        android.widget.ListView rows = (android.widget.ListView) manager.findViewById(R.id.define_list);
        // One row per channel in the file; clicking it marks MyTV for saving.
        assertEquals(1, rows.getCount());
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // BACK saves the marked channels.
        press(activity, KeyEvent.KEYCODE_BACK);
        run(3000);
        List<ChannelInfo> own = channels().getChannelList("5");
        System.out.println("OWN " + enames(own));
        // The saved channel is expected at the end of the category's list.
        ChannelInfo mine = own.get(own.size() - 1);
        assertEquals("MyTV", mine.channelName);
        // ENTER reopens the menu; the category is found again, DOWN moves one row and ENTER plays
        // the channel there.
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(1500);
        toCategory(activity, "5");
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        run(800);
        press(activity, KeyEvent.KEYCODE_ENTER);
        run(4000);
        assertEquals(mine.channel_ename, channels().getCurrentChannel().channel_ename);
        // The own channel plays its address from the file, not an address built by the player.
        assertTrue(playing(), playing().startsWith("http://own.cdn.example/mytv.m3u8"));
    }
}
