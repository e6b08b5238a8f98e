/*
 * Checks PlayHistoryDBTools with a real activity context. Repeated inserts for the same URL
 * collapse into one record that moves to the top and keeps the newest position, and
 * clearAllPlayRecord empties the list.
 */
package com.android.letv.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.letv.browser.playhistory.data.PlayHistoryDBTools;
import com.android.letv.browser.playhistory.data.PlayHistoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


/** The play-history store's rules, as PlayHistoryDBTools writes and reads it through its provider. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land-mdpi")
public class PlayHistoryTest {

    /**
     * Current time is set equal to part time and the total is fixed, so inserts differ only in
     * URL, title and position.
     */
    private static PlayHistoryItem record(String url, String title, int part, int partTime) {
        PlayHistoryItem item = new PlayHistoryItem();
        item.setUrl(url);
        item.setTitle(title);
        item.setCurrentPart(part);
        item.setCurrentPartTime(partTime);
        item.setCurrentTime(partTime);
        item.setTotalTime("00:10:00");
        return item;
    }

    @Test
    public void sameAddressKeepsOneRecordMovedToTheTopAndClearAllEmptiesTheStore() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PlayHistoryDBTools store = new PlayHistoryDBTools(activity);
        store.insertPlayHistoryDataBase(record("http://media.example/a.mp4", "a.mp4", 0, 5000));
        // The short pauses space the inserts apart in time, so which record is newest does not
        // depend on two inserts falling in the same millisecond.
        Thread.sleep(5);
        store.insertPlayHistoryDataBase(record("http://media.example/b.mp4", "b.mp4", 0, 1000));
        Thread.sleep(5);
        store.insertPlayHistoryDataBase(record("http://media.example/a.mp4", "a.mp4", 0, 9000));
        // Three inserts over two URLs: the second a.mp4 insert replaces the first, leaving 2
        // records, with a.mp4 at index 0 holding 9000 rather than 5000.
        assertEquals(2, store.getPlayHistoryCount());
        PlayHistoryItem top = store.getAllPlayHistory(0).get(0);
        assertEquals("a.mp4", top.getTitle());
        assertEquals(9000, top.getCurrentPartTime());
        store.clearAllPlayRecord();
        assertTrue(store.getAllPlayHistory(0).isEmpty());
    }
}
