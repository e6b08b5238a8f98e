/*
 * A ListView that turns D-pad presses into Handler messages. Left and right record a side in its
 * ListItem and send message 10. Up and down record a direction, send message 11, and then let the
 * list move its own selection. setmHandler must be called before any arrow key arrives, because
 * onKeyDown uses mHandler without checking it.
 */
package com.android.letv.browser;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ListView;

public class MessageListView extends ListView {
	
	private static final String TAG = "MessageListView";
	
	private Handler mHandler;
	
	public Handler getmHandler() {
		return mHandler;
	}
	
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Shared key state: the owner reads the side and direction from here when it handles the
	 * messages.
	 */
	private ListItem listItem = new ListItem(1);

	public MessageListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ListItem getListItem() {
    	return listItem;
    }
    public void setListItem(ListItem listItem) {
    	this.listItem = listItem;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d(TAG, "onKeyDown<>position:" + getSelectedItemPosition());
		boolean handled = true;
		switch(keyCode){
		// Left and right stay marked handled and never reach ListView, so they only switch the
		// side and never move the row.
		case KeyEvent.KEYCODE_DPAD_LEFT:
			Log.d(TAG, "LEFT");
			listItem.setSelectDerection(ListItem.LEFT);
			mHandler.sendEmptyMessage(10);
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Log.d(TAG, "RIGHT");
			listItem.setSelectDerection(ListItem.RIGHT);
			mHandler.sendEmptyMessage(10);
			break;
		case KeyEvent.KEYCODE_DPAD_UP:
			Log.d(TAG, "UP");
			listItem.setUpDown(ListItem.UP);
			mHandler.sendEmptyMessage(11);
			// the list still moves its own selection
			handled = super.onKeyDown(keyCode, event);
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			Log.d(TAG, "DOWN");
			listItem.setUpDown(ListItem.DOWN);
			mHandler.sendEmptyMessage(11);
			handled = super.onKeyDown(keyCode, event);
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		return handled;
	}
	
	
}
