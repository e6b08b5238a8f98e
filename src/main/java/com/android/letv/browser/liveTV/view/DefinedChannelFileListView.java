/*
 * Provides a ListView for remote-control navigation that moves a shared FocusView frame, found in
 * the root view, onto its selected row. When the list gains focus, the frame is placed on the
 * current row. The DPAD up and down keys move the selection one row at a time. While the FocusView
 * reports that it cannot move, every key is swallowed.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.widget.FocusView;

public class DefinedChannelFileListView extends ListView implements AdapterView.OnItemSelectedListener {

	private FocusView mFocusView;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	public DefinedChannelFileListView(Context context) {
		this(context, null);
	}

	public DefinedChannelFileListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DefinedChannelFileListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		setOnItemSelectedListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The frame is looked up once the view is attached, which is when the root view contains
		// it.
		mFocusView = (FocusView) getRootView().findViewById(R.id.collection_focusview);
		// The selector is transparent so that only the FocusView frame marks the selected row.
		setSelector(android.R.color.transparent);
	}

	private void updateFocus() {
		View v = getSelectedView();
		if (v != null) {
			mFocusView.showCollectionFocus();
			mFocusView.setAnthorView(v);
			mFocusView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			Log.e("AndroidRuntime", "up getSelectedItemPosition()="+getSelectedItemPosition());
			// At position 0 the key falls through to ListView's own handling.
			if (getSelectedItemPosition() > 0) {
				setSelection(getSelectedItemPosition() - 1);
				return true;
			}
		    break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			   Log.e("AndroidRuntime", "down getSelectedItemPosition()="+getSelectedItemPosition());
			   // Compares the number of child views with the selected position. For example, with
			   // 5 children and position 2, 5-2=3>0, so the selection moves to 3.
			   if(getChildCount()-getSelectedItemPosition()>0){
			   setSelection(getSelectedItemPosition()+1);
			   return true;
			   }
			break;
		}
		// A key that was not moved manually still reaches ListView's own handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e("AndroidRuntime", "dispatchKeyEvent");
		// While canMove() is false, each key is consumed here and never reaches onKeyDown.
		if (!mFocusView.canMove()) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		Log.e("AndroidRuntime", "onFocusChanged");
		// The frame is placed only when focus is gained; losing focus leaves it where it is.
		if (gainFocus) {
			updateFocus();
		} 
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}
}
