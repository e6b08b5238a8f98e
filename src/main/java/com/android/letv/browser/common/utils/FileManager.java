/*
 * Keeps the mounted storage path in one shared instance and lists the channel files found there.
 * setmSDCardPath stores the path and tells the single registered IUsbAction listener about a mount
 * (non-null path) or an eject (null path), so the listener must be set before the path changes.
 * checkSDCard, also reached through getChannelFiles, scans that path.
 */
package com.android.letv.browser.common.utils;

import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileManager {

	private String mSDCardPath = null;

	private FileManager() {
	}

	private static FileManager instance = null;

	public static FileManager getInstance() {
		if (instance == null) {
			synchronized (FileManager.class) {
				if (instance == null) {
					instance = new FileManager();
				}
			}
		}
		return instance;
	}

	public List<File> getChannelFiles() {
		return checkSDCard();
	}

	private IUsbAction usbListener;

	/**
	 * Set the ejecting listener
	 * 
	 * @param listener
	 */
	public void setIUsbActionListener(IUsbAction listener) {
		usbListener = listener;
	}

	public List<File> checkSDCard() {
		List<File> mFiles = new ArrayList<File>();
		// A null path, an unreadable directory or no matching files all give an empty list, never
		// null.
		if (mSDCardPath == null) {
			Log.e("AndroidRuntime", "mSDCardPath == null");
		} else {
			Log.e("AndroidRuntime", "mSDCardPath =" + mSDCardPath);
			
			if(mSDCardPath.contains("file:///")){
				mSDCardPath = mSDCardPath.replace("file:///", "/");
			}
			File sdcard = new File(mSDCardPath);
			File[] list = sdcard.listFiles();
			// a single top-level folder: look inside it instead
			if(list != null && list.length == 1 && list[0].isDirectory()){
				list = list[0].listFiles();
			}
			if(list != null){
				Log.e("AndroidRuntime", "list.length" + list.length);
			}
			if (list != null && list.length > 0) {
				for (int i = 0; i < list.length; i++) {
					// Only regular files named exactly tv.txt or ending in .tv are kept,
					// case-sensitively. Subfolders are not searched beyond the single-folder step
					// above.
					if (list[i].isFile()
							&& (list[i].getName().equals("tv.txt") || list[i]
									.getName().endsWith(".tv"))) {
						mFiles.add(list[i]);
					}
				}
				
				Log.e("AndroidRuntime", "mFiles.size" + mFiles.size());
			}
		}
		return mFiles;
	}

	public String getmSDCardPath() {
		return mSDCardPath;
	}

	public void setmSDCardPath(String mSDCardPath) {
		this.mSDCardPath = mSDCardPath;
		if (usbListener != null) {
			if (mSDCardPath != null) {
				usbListener.onMounted();
			} else {
				usbListener.onEject();
			}
		}
	}

	/**
	 * SDCard action listener
	 * 
	 */
	public interface IUsbAction {
		/**
		 * Call back when SDCard ejected.
		 */
		public void onEject();

		/**
		 * Call back when SDCard mounted.
		 */
		public void onMounted();
	}

}
