/*
 * Wraps the download provider in methods keyed by file name. One inserts a record built from a
 * DownloadInfo; others update status and progress, delete records, test whether a name exists, or
 * read lists filtered by status. Every method uses the table URI rather than an id URI, and
 * matches rows by embedding the file name, quote-escaped by checkFileName, in a string-literal
 * where clause. The list readers sort newest start time first and copy columns into new
 * DownloadInfo objects, each filling a somewhat different set of fields.
 */
package com.android.letv.browser.download.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;
import com.android.letv.browser.download.manager.DownloadInfo;

import java.util.Vector;

public class DownloadStatusDatabasTools {
	
	/**
	 * Used only to reach the ContentResolver.
	 */
	private Context mContext;
	
	public DownloadStatusDatabasTools(Context context){
		this.mContext = context;
	}
	
	/**
	 * Inserts a row whose status starts as STATUS_FAILED and whose current_percent is left unset,
	 * so getNotFinishDownloadTasks returns it until it is updated. No name check is made here, so
	 * two calls with the same name give two rows, and later name-based updates and deletes touch
	 * both.
	 */
	public void createDownloadItem(DownloadInfo itemInfo){
		ContentValues values = new ContentValues();
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.URL,
				itemInfo.url);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.FOLDER,
				itemInfo.folderName);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.FILE_NAME,
				itemInfo.fileName);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.USER_AGENT,
				itemInfo.userAgent);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTDISPOSITION,
				itemInfo.contentDisposition);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.MIMETYPE,
				itemInfo.mimetype);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTLENGTH,
				itemInfo.contentLength);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.STATUS,
				DownloadDataBase.DOWNLOAD_STATUS_DB.STATUS_FAILED);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTLENGTH,
				itemInfo.contentLength);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.START_TIME,
				itemInfo.startTime);
		values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.FINISH_TIME,
				itemInfo.finishTime);
		// A failed insert surfaces as the provider's SQLException.
		mContext.getContentResolver().insert(
				DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENT_URI, values);
	}
	

	   /**
	    * Runs on a new thread, so the caller does not wait and the write may land after later
	    * calls. It writes status, startPosition as current_percent, and content length, and adds
	    * finish time only when status is STATUS_SUCCESS.
	    */
	   public void updateDownloadStatus(final DownloadInfo info, int status) {
		    new Thread(new Runnable() {  
		        Cursor cursor = null;  
		        @Override  
		        public void run() {  
		            String name = checkFileName(info.fileName);
		            // For example, the name a'b.zip gives file_name = 'a''b.zip'.
		            String whereClause = DOWNLOAD_STATUS_DB.FILE_NAME
		            + " = '" +name+"'";
		            cursor = mContext.getContentResolver()
		                    .query(DOWNLOAD_STATUS_DB.CONTENT_URI, null, whereClause, null,
		                            null);  
		            // Updates only when a matching row exists; a name with no record is ignored,
		            // not inserted.
		            if (cursor != null && cursor.getCount() != 0) {  
		                ContentValues values = new ContentValues();  
		                values.put(DOWNLOAD_STATUS_DB.STATUS, status);
		                if(status == DOWNLOAD_STATUS_DB.STATUS_SUCCESS) {
		                    values.put(DOWNLOAD_STATUS_DB.FINISH_TIME, info.finishTime);  
		                }  
		                values.put(DOWNLOAD_STATUS_DB.CURRENT_PERCENT, info.startPosition);  
		                values.put(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTLENGTH,
		                		info.contentLength);  
		                mContext.getContentResolver().update(
		                        DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENT_URI, values,
		                        whereClause, null);  
		            }  
		            if (cursor != null) {  
		                cursor.close();  
		            }  
		        }  
		    }).start();  
	    }  
	
	/**
	 * Blocking variant: queries and updates on the calling thread, and writes only status and the
	 * given progress value.
	 */
	public void updateDownloadStatus(DownloadInfo info, int currentPercent,
			int status){
		// The escaped form is kept locally, so it's becomes it''s only in the query and the
		// passed object keeps its fileName.
		String fileName = checkFileName(info.fileName);
		
		String whereClause = DOWNLOAD_STATUS_DB.FILE_NAME
				+ " = '" + fileName+"'";
		Cursor cursor = mContext.getContentResolver().query(
				DOWNLOAD_STATUS_DB.CONTENT_URI,
				null, whereClause, null, null);
		if (cursor != null && cursor.getCount() != 0) {
			ContentValues values = new ContentValues();
			values.put(DOWNLOAD_STATUS_DB.STATUS, status);
			values.put(DOWNLOAD_STATUS_DB.CURRENT_PERCENT, currentPercent);
			mContext.getContentResolver().update(
					DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENT_URI, values,
					whereClause, null);
		}
		if (cursor != null) {
			cursor.close();
		}
		
	}
	
	/**
	 * Reads only STATUS_SUCCESS rows; finishTime and status are not read back from the row.
	 */
	public Vector<DownloadInfo> getFinishTask(){
		Vector<DownloadInfo> downloadVitor = new Vector<DownloadInfo>();
		String sql = DOWNLOAD_STATUS_DB.STATUS 
				+ " = "	+ DOWNLOAD_STATUS_DB.STATUS_SUCCESS;
		Cursor cursor = mContext.getContentResolver().query(
				DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENT_URI, null, sql,
				null, DownloadDataBase.DOWNLOAD_STATUS_DB.START_TIME+" DESC");
		// With no rows, the method returns an empty Vector; it never returns null.
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.url = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.URL));
				info.userAgent = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.USER_AGENT));
				info.contentDisposition = cursor
						.getString(cursor.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTDISPOSITION));
				info.mimetype = cursor
						.getString(cursor.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.MIMETYPE));
				info.contentLength = cursor.getInt(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTLENGTH));
				// current_percent is read back into startPosition, the same field the threaded
				// updateDownloadStatus writes it from.
				info.startPosition = cursor.getInt(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CURRENT_PERCENT));
				info.startTime = cursor.getLong(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.START_TIME));
				info.folderName = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.FOLDER));
				info.fileName = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.FILE_NAME));
				downloadVitor.add(info);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return downloadVitor;
	}
	
	/**
	 * status >= 0 matches all five codes but not rows whose status is NULL, since a comparison
	 * with NULL is never true. Unlike getFinishTask, it fills finishTime and status but leaves
	 * folderName unset.
	 */
	public Vector<DownloadInfo> getAllTask(){
		Vector<DownloadInfo> downloadVitor = new Vector<DownloadInfo>();
		String sql = DOWNLOAD_STATUS_DB.STATUS 
				+ " >= "	+ DOWNLOAD_STATUS_DB.STATUS_PAUSE;
		Cursor cursor = mContext.getContentResolver().query(
				DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENT_URI, null, sql,
				null, DownloadDataBase.DOWNLOAD_STATUS_DB.START_TIME+" DESC");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.url = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.URL));
				info.userAgent = cursor.getString(cursor.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.USER_AGENT));
				info.contentDisposition = cursor
						.getString(cursor.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTDISPOSITION));
				info.mimetype = cursor
						.getString(cursor.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.MIMETYPE));
				info.contentLength = cursor.getInt(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTLENGTH));
				info.startPosition = cursor.getInt(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CURRENT_PERCENT));
				info.startTime = cursor.getLong(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.START_TIME));
				info.finishTime = cursor.getLong(cursor.getColumnIndex(
						DownloadDataBase.DOWNLOAD_STATUS_DB.FINISH_TIME));
				info.fileName = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.FILE_NAME));
				info.status = cursor.getInt(cursor.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.STATUS));
				downloadVitor.add(info);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return downloadVitor;
	}
	
	public Vector<DownloadInfo> getNotFinishDownloadTasks(){
		Vector<DownloadInfo> downloadVitor = new Vector<DownloadInfo>();
		// Selects paused (0) or failed (2) rows; finishTime, status and folderName are not filled.
		String sql = DOWNLOAD_STATUS_DB.STATUS 
				+ " = "	+ DOWNLOAD_STATUS_DB.STATUS_PAUSE + " or "
				+ DOWNLOAD_STATUS_DB.STATUS + " = "
				+ DOWNLOAD_STATUS_DB.STATUS_FAILED;
		Cursor cursor = mContext.getContentResolver().query(
				DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENT_URI, null, sql,
				null, DownloadDataBase.DOWNLOAD_STATUS_DB.START_TIME+" DESC");
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				DownloadInfo info = new DownloadInfo();
				info.url = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.URL));
				info.userAgent = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.USER_AGENT));
				info.contentDisposition = cursor
						.getString(cursor.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTDISPOSITION));
				info.mimetype = cursor
						.getString(cursor.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.MIMETYPE));
				info.contentLength = cursor.getInt(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENTLENGTH));
				info.startPosition = cursor.getInt(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.CURRENT_PERCENT));
				info.startTime = cursor.getLong(cursor.getColumnIndex(
						DownloadDataBase.DOWNLOAD_STATUS_DB.START_TIME));
				info.fileName = cursor.getString(cursor
						.getColumnIndex(DownloadDataBase.DOWNLOAD_STATUS_DB.FILE_NAME));
				downloadVitor.add(info);
			}
		}
		if (cursor != null) {
			cursor.close();
		}
		return downloadVitor;
	}

	public void deleteDownloadItemRecord(DownloadInfo info) {
		String fileName = info.fileName;
		// A null or empty name returns without touching the database; otherwise every row sharing
		// the name is deleted.
		if(info.fileName == null || "".equals(info.fileName)) {
			return;
		}
		fileName = checkFileName(fileName);
		String whereClause = DOWNLOAD_STATUS_DB.FILE_NAME
				+ " = '" + fileName+"'";
		mContext.getContentResolver().delete(
				DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENT_URI, whereClause,
				null);
	}

	public boolean checkContainsDownloadFile(String fileName){
		String s = checkFileName(fileName);
		String whereClause = DOWNLOAD_STATUS_DB.FILE_NAME
				+ " = '" + s+"'";
		Cursor cursor = mContext.getContentResolver().query(
				DownloadDataBase.DOWNLOAD_STATUS_DB.CONTENT_URI, null,
				whereClause, null, null);
		boolean isContain;
		// True when at least one row has the name; the cursor is closed before returning either
		// way.
		if (cursor != null && cursor.getCount() > 0) {
			isContain = true;
		}else{
			isContain = false;
		}
		if (cursor != null) {
			cursor.close();
		}
		return isContain;
	}
	

	// Escapes single quotes so the name can be embedded in a SQL string literal
	private String checkFileName(String fileName){
		String s = fileName;
		// Doubling each quote is SQL's literal escape: a'b becomes a''b, which SQLite reads back
		// as a'b. A null name throws NullPointerException here; only deleteDownloadItemRecord
		// checks for null first.
		if(s.contains("'")){
			s = s.replace("'", "''");
		}
		return s;
	}
}
