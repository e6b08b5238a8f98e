/*
 * A remote-control overlay that shows the current channel number, channel name and playing
 * program, and turns D-pad keys into channel and volume actions. Whether it can appear is fixed at
 * construction by a ProductUtil check; when that check is false the view stays GONE and show and
 * hide do nothing. show fades the overlay in, fills its text and starts a 5-second timer that asks
 * the parent LiveTvView to switch to layer 0. Left and right keys change the volume and restart
 * that timer. Up and down animate an arrow on key-down and ask the parent to change layer on
 * key-up. setParentView must run before any key or timer fires, because mParentView is used
 * without a null check.
 */
package com.android.letv.browser.liveTV.features.channel.program;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.model.ProgramList;
import com.android.letv.browser.liveTV.util.ProductUtil;
import com.android.letv.browser.liveTV.view.LiveTvView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

public class ProgramAndVolumeAdjustView extends FrameLayout{
    private ChannelManager mChannelManager;
    private TextView mCurrentProgram;
    private TextView mChannelName;
    private TextView mChannelNumber;
    private View mVolumeUp;
    private View mVolumeDown;
    private View mChannelForward;
    private View mChannelBackward;
    /**
     * Set once in the constructor and gates both show and hide, so an unavailable overlay can
     * never be made visible through them.
     */
    private final boolean mAvailable;
    /**
     * The pending auto-dismiss task, kept so it can be cancelled before rescheduling or when the
     * overlay is hidden.
     */
    private Runnable mProgramRunnable;
    private LiveTvView mParentView;
    public ProgramAndVolumeAdjustView(Context context) {
        this(context, null);
    }

    public ProgramAndVolumeAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgramAndVolumeAdjustView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Even when unavailable, the layout is still inflated below, so every findViewById field
        // is non-null either way.
        mAvailable = ProductUtil.showRemoteControllerViewnotChannelInfoView(context);
        if (!mAvailable) {
            setVisibility(View.GONE);
        }
        inflate(context, R.layout.livetv_view_program_volume_adjust, this);
        mCurrentProgram = (TextView) findViewById(R.id.program_current);
        mChannelName = (TextView) findViewById(R.id.channel_name);
        mChannelNumber = (TextView) findViewById(R.id.channel_number);
        mChannelManager = ChannelManager.getInstance(context);
        mVolumeUp = findViewById(R.id.program_volume_up);
        mVolumeDown = findViewById(R.id.program_volume_down);
        mChannelBackward = findViewById(R.id.program_channel_backward);
        mChannelForward = findViewById(R.id.program_channel_forward);
    }
    public void show(){
    	// isShown is true only when this view and all its ancestors are visible, so calling show
    	// while already on screen does not replay the fade or reset the timer.
    	if (mAvailable && !isShown()) {
    		// Drops any earlier timer so that only one dismissal is ever pending.
    		if (mProgramRunnable != null)
    			removeCallbacks(mProgramRunnable);
    		Animation animation = AnimationUtils.loadAnimation(getContext(),  
    				R.anim.livetv_remote_fade_in);
    		setVisibility(View.VISIBLE);
    		startAnimation(animation);
    		showProgramInfo();
    		recountDownForInvisible();
    	}
    }
    public void hide(){
    	if (mAvailable && isShown()) {
    		Animation animation = AnimationUtils.loadAnimation(getContext(),  
    				R.anim.livetv_remote_fade_out);
    		// The view is marked invisible before the fade-out starts; a parent still draws a
    		// child with a running animation, so the fade-out is seen.
    		setVisibility(View.INVISIBLE);
    		startAnimation(animation);
    		if (mProgramRunnable != null)
    			removeCallbacks(mProgramRunnable);
    	}
    }
    public void showProgramInfo() {
    	// This may be null; the else branch then shows the "no program info" string.
    	ProgramList.ProgramInfo info = mChannelManager.getCurrentProgramInfo();
    	mChannelNumber.setText("" + mChannelManager.getCurrentChannelIndex("10"));
    	StringBuilder programInfoBuilder = new StringBuilder(""); ;
    	if (info != null) {
    		programInfoBuilder.append(getContext().getString(R.string.program_on_playing));
    		programInfoBuilder.append(" : ");
    		programInfoBuilder.append(info.getTitle());
    		programInfoBuilder.append(" ");
    		String playTime = info.getPlayTime();
    		// Only the characters after index 11 are appended. A 19-character play time keeps its
    		// last 8 characters, and a value of 11 or fewer characters adds nothing.
    		if (!TextUtils.isEmpty(playTime) && (playTime.length() > 11)) {
    			programInfoBuilder.append(info.getPlayTime().substring(11));
    		}
    	} else {
    		programInfoBuilder.append(getContext().getString(R.string.noprograminfo));
    	}
    	mCurrentProgram.setText(programInfoBuilder.toString());
        	ChannelInfo channelInfo = mChannelManager.getCurrentChannel();
            mChannelName.setText(channelInfo.channelName);
    	
    }
    public void setParentView(LiveTvView parent) {
    	this.mParentView = parent;
    }
    /**
     * Each call cancels the previous runnable and posts a new one, so the 5000 ms always counts
     * from the latest call.
     */
    private void recountDownForInvisible(){
        if(mProgramRunnable!=null)
        	removeCallbacks(mProgramRunnable);
        // Ask the parent to leave this layer after five seconds without input
        postDelayed(mProgramRunnable=new Runnable() {
            @Override
            public void run() {                
                mParentView.switchLayer(0);
            }
        }, 5000);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Up and down only animate the channel arrows here; the layer change happens on key-up.
    	switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        	performViewClickDown(mChannelForward);
            return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        	performViewClickDown(mChannelBackward);
            return true;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        	// Center dismisses at once, without waiting for the timer.
        	mParentView.switchLayer(0);
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        	// Volume changes on key-down, so the key repeats the system sends while a key is held
        	// each adjust the volume again and each restart the dismiss timer.
        	mParentView.adjustVolume(false);
        	recountDownForInvisible();
            performViewClickDown(mVolumeDown);
            return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	mParentView.adjustVolume(true);
        	recountDownForInvisible();
            performViewClickDown(mVolumeUp);
            return true;
        default:
            break;
    	}
        // Unhandled keys return false so that other handlers can still receive them.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	
        // Up fades its arrow and switches the parent to layer 7, and down switches it to layer 5.
        // Center consumes the key-up with no action, because its key-down has already dismissed
        // the overlay.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
        	performViewClickUp(mChannelForward);
            mParentView.switchLayer(7);
            return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
        	performViewClickUp(mChannelBackward);
            mParentView.switchLayer(5);
            return true;
        case KeyEvent.KEYCODE_DPAD_CENTER:
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
        	performViewClickUp(mVolumeDown);
            return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
        	performViewClickUp(mVolumeUp);
            return true;
        default:
            break;
    	}
        return false;
    }
    
    /**
     * Attaches a fade-in to the arrow view and makes it visible; all the listener callbacks are
     * empty.
     */
    private void performViewClickDown(final View v) {
    	Animation animation = AnimationUtils.loadAnimation(getContext(),  
				R.anim.livetv_remote_fade_in);
    	animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
    	v.setAnimation(animation);
    	v.setVisibility(View.VISIBLE);
    	v.animate();
    }
    
    private void performViewClickUp(final View v) {
    	// Clears any fade-in that is still running, so the fade-out replaces it instead of
    	// competing with it.
    	v.clearAnimation();
    	Animation animation = AnimationUtils.loadAnimation(getContext(),  
				R.anim.livetv_remote_fade_out);
    	v.setAnimation(animation);
    	v.setVisibility(View.INVISIBLE);
    	v.animate();
    }
}
