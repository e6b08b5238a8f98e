/*
 * Stores, reads and deletes video play-history records through the content provider at
 * PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI, with each record keyed by its URL. Writes go
 * through insertPlayHistoryDataBase, which updates the row with the same URL or else inserts a new
 * one, first dropping the oldest row when the table holds exactly MAX_LIMIT rows. Reads return
 * PlayHistoryItem lists ordered newest first by save_time, either filtered by a day range or cut
 * into pages of five. Screenshots are stored as PNG blobs and loaded one at a time by
 * getSreenshot, because the list queries skip that column.
 */
package com.android.letv.browser.playhistory.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PlayHistoryDBTools {

    /**
     * Category codes for getAllPlayHistory; each one selects a save_time range measured from local
     * midnight, as built in that method's switch.
     */
    private static final int LOAD_EARLIER = 3;
    private static final int LOAD_LASTWEEK = 2;
    private static final int LOAD_THREEDAYS = 1;
    /**
     * Row count at which inserting a new URL first deletes the oldest row.
     */
    private static final int MAX_LIMIT = 100;
    private Context mContext;
    
    public PlayHistoryDBTools(Context context){
        mContext=context;
    }

    /**
     * Encodes as PNG, which is lossless, so the quality argument has no effect; a null bitmap
     * gives null, which stores a null video_capture.
     */
    private static byte[] BitmapToByte(Bitmap bitmap) {
        byte[] b = null;
        if (bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            b = baos.toByteArray();
        }
        return b;
    }
    private static Bitmap ByteToBitmap(byte[] input) {
        return (input == null || input.length == 0) ? null:BitmapFactory.decodeByteArray(input, 0, input.length);
    }
    public void insertPlayHistoryDataBase(PlayHistoryItem item) {

        // The URL acts as the record key, so a matching row is updated in place rather than
        // duplicated.
        String selection = "url = ?";
        String[] selectionArgs = new String[] { String.valueOf(item.getUrl()) };
        Cursor cursor = mContext.getContentResolver()
                .query(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI, null, selection, selectionArgs, null);
        if (cursor != null) {
        	ContentValues values =new  ContentValues();
        	values.put("url", item.getUrl());
        	values.put("title", item.getTitle());
        	// Refreshing save_time on every call moves an updated record to the top of the
        	// save_time DESC order used by all reads.
        	values.put("save_time", System.currentTimeMillis());
        	values.put("total_time",item.getTotalTime());
        	values.put("current_play_time",item.getCurrentTime());
        	values.put("current_format",item.getCurrentFormat());
        	values.put("current_part", item.getCurrentPart());
        	values.put("current_part_time", item.getCurrentPartTime());
        	values.put("prev_total_time", item.getPrevTotalTime());
        	values.put("video_capture", BitmapToByte(item.getScreenShot()));
        	// The update path needs no size check because the row count does not change.
        	if (cursor.getCount() != 0) {
        	    mContext.getContentResolver().update(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI,values,selection,selectionArgs);
        	}else {
        	    //查看记录数量
        	    Cursor cursor2 = mContext.getContentResolver().query(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI,
        	            null, "_id !=0", null, "save_time DESC");
        	    if (cursor2!=null) {
        	        // The oldest row is removed only when the count equals MAX_LIMIT exactly; with
        	        // 100 rows, a new URL deletes the last row of this save_time DESC cursor, and
        	        // the insert brings the count back to 100.
        	        if (cursor2.getCount() == MAX_LIMIT) {
        	            try {
        	                cursor2.moveToLast();
        	                PlayHistoryItem last =new PlayHistoryItem();
        	                last.setUrl(cursor2.getString(cursor2.getColumnIndex("url")));
        	                // Deletion goes by URL, so every row sharing the oldest row's URL is
        	                // removed.
        	                mContext.getContentResolver().delete(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI, "url=?", new String[] { String.valueOf(last.getUrl()) });
        	            } catch (Exception e) {
        	                e.printStackTrace();
        	            }
        	        }
        	        cursor2.close();
        	        // The insert runs only when the count query returned a cursor; a null outer
        	        // cursor skips both update and insert.
        	        mContext.getContentResolver().insert(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI, values);
        	    }
        	}
        	cursor.close();
        }
    }

    public int getPlayHistoryCount() {
        int count = 0;
        Cursor cursor = mContext.getContentResolver().query(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI,
                null, "_id !=0", null, "save_time DESC");
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count;
    }
    /**
     * 获取历史记录
     */
    public ArrayList<PlayHistoryItem> getAllPlayHistory(int catogery) {
        // Only the columns below are read, not video_capture. Any other catogery value falls to
        // default and returns every row with a nonzero _id.
        ArrayList<PlayHistoryItem> list = new ArrayList<PlayHistoryItem>();
        String selection = "_id !=0";
        //按时间段获取
        long now=System.currentTimeMillis();
        long today= getToday();
        // 86400000 ms is 24 hours, so this is the previous local midnight. With today at T, case 1
        // covers T to now, case 2 covers T-86400000 to T, and case 3 covers everything before
        // T-86400000.
        long yesterday= today - 86400000L;
        switch (catogery) {
        case LOAD_THREEDAYS:
            // SQL BETWEEN includes both ends, so a row saved exactly at today's midnight matches
            // both case 1 and case 2.
            selection =selection+" and save_time"+
            " between "+today+" AND " + now;
            break;
        case LOAD_LASTWEEK:
            selection =selection+" and save_time"+
            " between "+yesterday+" AND " + today;
            break;
        case LOAD_EARLIER:
            selection =selection+" and save_time < "+yesterday;
            break;
        default:
            break;
        }
        Cursor cursor = mContext.getContentResolver().query(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI,
                null, selection, null, "save_time DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                PlayHistoryItem item = new PlayHistoryItem();
                item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                item.setCurrentTime(cursor.getInt(cursor.getColumnIndex("current_play_time")));
                item.setTotalTime(cursor.getString(cursor.getColumnIndex("total_time")));
                item.setSaveTime(cursor.getLong(cursor.getColumnIndex("save_time")));
                item.setCurrentPart(cursor.getInt(cursor.getColumnIndex("current_part")));
                item.setCurrentPartTime(cursor.getInt(cursor.getColumnIndex("current_part_time")));
                item.setPrevTotalTime(cursor.getInt(cursor.getColumnIndex("prev_total_time")));
                item.setCurrentFormat(cursor.getString(cursor.getColumnIndex("current_format")));
                list.add(item);
            }
            cursor.close();
        }
        return list;
    }
    /**
     * Finds local midnight by formatting the current time, keeping the part before '-', appending
     * -00:00:00 and parsing the result back to milliseconds, so yyyy.MM.dd-14:30:05 becomes
     * yyyy.MM.dd-00:00:00. If parsing fails, the current time is returned instead.
     */
    private long getToday() {
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy.MM.dd-HH:mm:ss");       
        Date curDate =  new Date(System.currentTimeMillis());  
        String str = formatter.format(curDate).split("-")[0]+"-00:00:00";
        long today=System.currentTimeMillis();
        try {
            today=formatter.parse(str).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return today;
    }
    public void deletePlayHistory(PlayHistoryItem item) {
        String selection = "url = ?";
        mContext.getContentResolver().delete(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI,selection,new String[] { String.valueOf(item.getUrl()) });
    }

    /**
     * Decodes the screenshot of the first row with the item's URL. When no row matches, reading
     * the blob from the empty cursor throws; the exception is caught and null is returned.
     */
    public Bitmap getSreenshot(PlayHistoryItem item) {
        Bitmap cap = null;
        String selection = "url = ?";
        Cursor cursor = mContext.getContentResolver()
                .query(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI, null, selection, new String[] { String.valueOf(item.getUrl()) }, null);
        try {
            cursor.moveToFirst();
            cap = ByteToBitmap(cursor.getBlob(cursor.getColumnIndex("video_capture")));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (cursor != null) {
            cursor.close();
        }
        return cap;
    }
    /**
     * Pages are zero-based with five rows each: page 2 covers positions 10 to 14, so with 12 rows
     * it returns two items, and past the end it returns an empty list. Only URL, title, times and
     * save_time are filled; part, format and screenshot stay at their defaults.
     */
    public ArrayList<PlayHistoryItem> getPlayHistory(int page) {
        ArrayList<PlayHistoryItem> list = new ArrayList<PlayHistoryItem>();
        Cursor cursor = mContext.getContentResolver().query(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI,
                null, "_id !=0", null, "save_time DESC");
        if (cursor != null) {  
            // five items per page
            for (int i = 0; i < 5; i++) {
                int currentPos=5*page + i;
                if (cursor.getCount() > currentPos) {  
                    cursor.moveToPosition(currentPos);
                    PlayHistoryItem item = new PlayHistoryItem();
                    item.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    item.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                    item.setCurrentTime(cursor.getInt(cursor.getColumnIndex("current_play_time")));
                    item.setTotalTime(cursor.getString(cursor.getColumnIndex("total_time")));
                    item.setSaveTime(cursor.getLong(cursor.getColumnIndex("save_time")));
                    list.add(item);
                }
            }
            cursor.close();
        }
        return list;
    }

    /**
     * A null selection deletes every row, including any with _id 0 that the read queries exclude.
     */
    public void clearAllPlayRecord() {
        mContext.getContentResolver().delete(PlayHistoryDatabase.PLAYHISTORY_DB.CONTENT_URI, null, null);
    }

}
