/*
 * Bound service that saves play-history records off the calling thread. Clients bind, get the
 * service object through MyBinder.getService, and call savePlayHistory, which passes the item to
 * PlayHistoryDBTools on a new thread.
 */
package com.android.letv.browser.download.database;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.android.letv.browser.playhistory.data.PlayHistoryDBTools;
import com.android.letv.browser.playhistory.data.PlayHistoryItem;

public class SavePlayHistoryService extends Service {

	private PlayHistoryDBTools mDBTools;
	private IBinder mBinder;
	
	public SavePlayHistoryService(){
		// The binder is built in the constructor, so it exists before onBind can be called.
		mBinder = new MyBinder();
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		// mDBTools is set only here, so savePlayHistory must not run before onCreate.
		mDBTools = new PlayHistoryDBTools(SavePlayHistoryService.this);
	}
	
	public void savePlayHistory(final PlayHistoryItem item){
		try{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					mDBTools.insertPlayHistoryDataBase(item);
				}
			}).start();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}
	
	public class MyBinder extends Binder{
		public SavePlayHistoryService getService(){
			return SavePlayHistoryService.this;
		}
	}
}
