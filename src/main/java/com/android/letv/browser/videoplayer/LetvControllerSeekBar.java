package com.android.letv.browser.videoplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The player's progress bar: a SeekBar on the 0-1000 per-mille scale VideoPlayerActivity reads
 * and sets; its thumb carries the play time.
 */
public class LetvControllerSeekBar extends SeekBar {

	public LetvControllerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMax(1000);
	}
}
