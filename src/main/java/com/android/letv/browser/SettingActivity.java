/*
 * Settings screen with three side tabs, browsing, data and about, beside a SettingView content
 * pane. Focusing or clicking a tab records it in mType and asks SettingView to show that section.
 * Pressing D-pad right on a tab moves focus into the pane, and notifyFocus returns it to the tab
 * stored in mType. Changes are reported to the caller as activity result codes, and only the last
 * setResult call counts.
 */
package com.android.letv.browser;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SettingActivity extends Activity implements View.OnFocusChangeListener, View.OnClickListener {
	private SettingView mSetting;
	private TextView mBrowseText;
	private TextView mDataText;
	private TextView mAboutText;
	/**
	 * Flipped by each setFullScreenChange call; it also decides which of the two website result
	 * codes is reported.
	 */
	private boolean setFullScreen = false;
	private int mType = 0;
	public static final int BROWSESETTING = 10;
	public static final int DATASETTING = 11;
	public static final int ABOUTSETTING = 12;
    /**
     * Result codes passed to setResult; the caller receives only the most recent one when the
     * activity finishes.
     */
    public static int NONE = 0;
    public static int FULLSCREEN = 1;
    public static int ENTERWEBSITE = 2;
    public static int FULLANDWEB = 3;
    public static int ZOOM = 5;
    public static int INCOGNITO = 4;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mSetting = new SettingView(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		init();
	}
	
	private void init() {
		FrameLayout mainLayout = (FrameLayout) findViewById(R.id.main_view);
		mainLayout.addView(mSetting);
		mBrowseText = (TextView) findViewById(R.id.browse_text);
		mDataText = (TextView) findViewById(R.id.data_text);
		mAboutText = (TextView) findViewById(R.id.us_text);
		mBrowseText.setOnFocusChangeListener(this);
		mDataText.setOnFocusChangeListener(this);
		mAboutText.setOnFocusChangeListener(this);
		mBrowseText.setOnClickListener(this);
		mDataText.setOnClickListener(this);
		mAboutText.setOnClickListener(this);
		mBrowseText.requestFocus();
	}
	
	/**
	 * Each call flips the flag, so an even number of calls reports NONE (0) and an odd number
	 * reports FULLSCREEN (1).
	 */
	public void setFullScreenChange() {
		setFullScreen = !setFullScreen;
		if (setFullScreen) {
			setResult(FULLSCREEN);
		} else {
			setResult(NONE);
		}
	}
	
	/**
	 * Replaces any earlier result, so switching full screen on and then zooming reports only ZOOM
	 * (5).
	 */
	public void setZoomChange() {
		setResult(ZOOM);
	}
	
	public void setEnterOffcialWebsite() {
		if (setFullScreen) {
			setResult(FULLANDWEB);
		} else {
			setResult(ENTERWEBSITE);
		}
	}
	
	/**
	 * Returns focus to the tab stored in mType and restores its tab background; while mType is
	 * still 0, nothing happens.
	 */
	public void notifyFocus() {
		switch(mType) {
		case BROWSESETTING:
			mBrowseText.requestFocus();
			mBrowseText.setBackgroundResource(R.drawable.catogery_text_style);
			break;
		case DATASETTING:
			mDataText.requestFocus();
			mDataText.setBackgroundResource(R.drawable.catogery_text_style);
			break;
		case ABOUTSETTING:
			mAboutText.requestFocus();
			mAboutText.setBackgroundResource(R.drawable.catogery_text_style);
			break;
		}
	}
	
	private boolean isSideViewFocused() {
		return mDataText.hasFocus() || mBrowseText.hasFocus() || mAboutText.hasFocus();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While a tab has focus, both the press and the release of D-pad right are consumed, but
		// only the press moves focus into the pane and marks the current tab with a translucent
		// black background.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && isSideViewFocused()) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
                mSetting.notifyFocus();
                switch (mType) {
				case BROWSESETTING:
					mBrowseText.setBackgroundColor(Color.parseColor("#19000000"));
					break;
				case DATASETTING:
					mDataText.setBackgroundColor(Color.parseColor("#19000000"));
					break;
				case ABOUTSETTING:
					mAboutText.setBackgroundColor(Color.parseColor("#19000000"));
					break;
				}
    		}
			return true;
		} 
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			if (v == mBrowseText) {
				mBrowseText.setTextColor(Color.WHITE);
				mType = BROWSESETTING;
			} else if (v == mDataText) {
				mDataText.setTextColor(Color.WHITE);
				mType = DATASETTING;
			} else if (v == mAboutText) {
				mAboutText.setTextColor(Color.WHITE);
				mType = ABOUTSETTING;
			}
			mSetting.switchContent(mType);
		} else {
			if (v == mBrowseText) {
				mBrowseText.setTextColor(Color.parseColor("#4cffffff"));
			} else if (v == mDataText) {
				mDataText.setTextColor(Color.parseColor("#4cffffff"));
			} else if (v == mAboutText) {
				mAboutText.setTextColor(Color.parseColor("#4cffffff"));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBrowseText) {
			mType = BROWSESETTING;
			mSetting.switchContent(mType);
		} else if (v == mDataText) {
			mType = DATASETTING;
			mSetting.switchContent(mType);
		} else if (v == mAboutText) {
			mType = ABOUTSETTING;
			mSetting.switchContent(mType);
		}
	}
}
