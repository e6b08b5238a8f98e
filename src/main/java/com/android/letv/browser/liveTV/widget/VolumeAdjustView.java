/*
 * Shows a seek bar for the media music stream volume that follows focus and reacts to left and
 * right D-pad keys. The constructor sets the bar's range to the stream maximum. initVolume must
 * run before any adjustment so the cached level matches the system; otherwise the cached level
 * starts at 0. Each key step moves the cached level by one, writes it to AudioManager, then reads
 * it back. The bar moves only when the system kept the new level; otherwise a toast appears. On a
 * focus change the icon and bar take the selected state, and a shared focus view in the root is
 * moved onto this view.
 */
package com.android.letv.browser.liveTV.widget;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.android.letv.browser.R;

public class VolumeAdjustView extends LinearLayout{
	private static final String TAG = "VolumeAdjustView";
	private SeekBar mVolumnSeek;
	private AudioManager mAudioManager;
	private ImageView mVolumeIcon;
	private int mMaxMediaVolume;
	/**
	 * Cached copy of the stream level, kept within 0..mMaxMediaVolume by the step methods.
	 */
	private int mMediaVolume;
	public VolumeAdjustView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		LayoutInflater.from(context).inflate(R.layout.volume_adjust_view, this);
		mVolumnSeek = (SeekBar) findViewById(R.id.volume_seek);
		mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		mMaxMediaVolume =  mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		mVolumnSeek.setMax(mMaxMediaVolume);
		mVolumeIcon = (ImageView) findViewById(R.id.volume_icon);
	}

	public VolumeAdjustView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VolumeAdjustView(Context context) {
		this(context, null, 0);
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		mVolumeIcon.setSelected(gainFocus);
		mVolumnSeek.setSelected(gainFocus);
		final FocusView v = (FocusView) getRootView().findViewById(R.id.setting_focusview);
		if(gainFocus){
			if (v.isShown()) {
				v.moveFocus(VolumeAdjustView.this);
			}else{
				// The focus view is not visible yet; retry once the menu has had time to show
				postDelayed(new Runnable() {
					
					public void run() {
						if(isShown()){
							v.showSettingMenuFocus();
							v.setAnthorView(VolumeAdjustView.this);
						}
						
					}
				}, 500);
			}
		}
		
	}
	public void initVolume(){
		mMediaVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumnSeek.setProgress(mMediaVolume);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			volumeDown();
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			volumeUp();
			break;
		default:
			break;
		}
		// Adjusting does not consume the key; the event still goes on to LinearLayout's handling.
		return super.onKeyDown(keyCode, event);
	}

	public void volumeUp() {
		mMediaVolume++;
		// With a maximum of 15 and a level of 15, the increment gives 16, which is clamped back to
		// 15.
		if(mMediaVolume >= mMaxMediaVolume){
			mMediaVolume = mMaxMediaVolume;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mMediaVolume, AudioManager.FLAG_PLAY_SOUND);
		// If the read-back differs, the bar keeps its old position while mMediaVolume still holds
		// the requested value.
		if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == mMediaVolume){
			mVolumnSeek.setProgress(mMediaVolume);
		}else{
			Toast.makeText(getContext(), R.string.does_not_adjust_volume, Toast.LENGTH_SHORT).show();
		}
	}

	public void volumeDown() {
		mMediaVolume--;
		if(mMediaVolume < 0){
			mMediaVolume = 0;
		}
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
				mMediaVolume, AudioManager.FLAG_PLAY_SOUND);
		if(mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == mMediaVolume){
			mVolumnSeek.setProgress(mMediaVolume);
		}else{
			Toast.makeText(getContext(), R.string.does_not_adjust_volume, Toast.LENGTH_SHORT).show();
		}
	}
}
