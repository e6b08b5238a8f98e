/*
 * A row of four function tiles on a home page driven by a D-pad or remote. Each tile grows and
 * shows its shadow when it gains focus, and shrinks and hides the shadow when it loses focus. A
 * click opens the matching screen through the controller. init inflates the layout and registers
 * this view as the click and focus listener of all four tiles, so onFocusChange and onClick hold
 * the tile behaviour. dispatchKeyEvent takes over the arrow keys to pass focus to the parent page,
 * and every call into the parent or the controller is skipped while that reference is null.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.letv.browser.Controller;
import com.android.letv.browser.R;

public class FunctionView extends RelativeLayout implements View.OnFocusChangeListener, View.OnClickListener  {

	private FunctionItem mSetting;
	private FunctionItem mDownload;
	private FunctionItem mHistory;
	private FunctionItem mBookmarks;
	private ImageView mTopEdge;
	private ImageView mCenterEdge; 
	private ImageView mBottomEdge;
	
	private Context mContext;
	private CustomHomePage mParent;
	private Controller mController;
	/**
	 * These constants are passed to setViewBackground in init, and mCurrentView records the one
	 * whose tile last gained focus.
	 */
	public static final  int SETTING = 0;
	public static final  int DOWNLOAD = 1;
	public static final  int HISTORY = 2;
	public static final  int BOOKMARK = 3;
	private int mCurrentView = SETTING;

	public FunctionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext  =context;
		init();
	}

	/**
	 * Only this constructor sets mParent. With the attribute-set constructor it stays null, so
	 * parent paging, focus hand-off and focus reports all do nothing.
	 */
	public FunctionView(Context context, CustomHomePage homePage) {
		super(context);
		this.mContext  =context;
		this.mParent = homePage;
		init();
	}
	
	/**
	 * Until this is called, clicking a tile does nothing, because onClick checks mController for
	 * null.
	 */
	public void setContoller(Controller ct){
		this.mController = ct;
	}

	private void init(){
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view = inflater.inflate(R.layout.functionview_layout, null);
		
		mSetting = (FunctionItem) view.findViewById(R.id.setting);
		mSetting.setViewBackground(SETTING);
		
		mDownload = (FunctionItem) view.findViewById(R.id.download);
		mDownload.setViewBackground(DOWNLOAD);
		
		mHistory = (FunctionItem) view.findViewById(R.id.history);
		mHistory.setViewBackground(HISTORY);
		
		mBookmarks = (FunctionItem) view.findViewById(R.id.bookmarks);
		mBookmarks.setViewBackground(BOOKMARK);
		
		mTopEdge = (ImageView) view.findViewById(R.id.top_edge);
		mCenterEdge = (ImageView) view.findViewById(R.id.center_edge);
		mBottomEdge = (ImageView) view.findViewById(R.id.bottom_edge);
		
		// The layout is inflated with no parent, so it only becomes part of the view tree once it
		// is added here.
		addView(view);
		
		mSetting.setOnClickListener(this);
		mDownload.setOnClickListener(this);
		mHistory.setOnClickListener(this);
		mBookmarks.setOnClickListener(this);
		
		
		mDownload.setOnFocusChangeListener(this);
		mDownload.setFocusable(true);
		
		mHistory.setOnFocusChangeListener(this);
		mHistory.setFocusable(true);
		
		mBookmarks.setOnFocusChangeListener(this);
		mBookmarks.setFocusable(true);
		
		mSetting.setOnFocusChangeListener(this);
		mSetting.setFocusable(true);
		
		this.setClickable(false);
		this.setClipToPadding(false);
	}

	public void notifyFocus() {
		mSetting.requestFocus();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys handled below return true and are consumed, so the framework's own focus search
		// never runs for them. Only the last branch lets the default dispatch handle a key.
		boolean ret = true;
		// Only key down acts here. The matching key up on the last tile fails this test, and no
		// later branch matches it, so it reaches the default dispatch.
		if(mBookmarks.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN){
			if(mParent != null){
				mParent.setPagePosition(1);
			}
		}else if(mSetting.hasFocus() && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT){
			// consume left key on the first item
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN ){
			// Up and down are consumed on both key down and key up, but act only on key down, so
			// each press moves focus once.
			if(event.getAction() == KeyEvent.ACTION_DOWN && mParent != null){
				mParent.setSwitchViewFocus();
			}
		}else if(event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP ){
			if(event.getAction() == KeyEvent.ACTION_DOWN && mParent != null){
				mParent.setTitlbarFocus();
			}
		}else{
			ret = super.dispatchKeyEvent(event);
		}
		return ret;
	}

	private void largerAnim(final FunctionItem view){
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.my_enlarge_anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setShadowVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// Fill-after keeps the tile at its enlarged size after the animation ends, until the
		// shrink animation replaces it.
		anim.setFillAfter(true);
		// Clearing first drops any shrink animation still running on the tile, so the enlargement
		// starts from the current state.
		view.clearAnimation();
		view.setAnimation(anim);
		anim.start();
	}

	private void smallerAnim(final FunctionItem view){
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.my_shrink_anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				view.setShadowVisibility(View.INVISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		anim.setFillAfter(true);
		view.clearAnimation();
		view.startAnimation(anim);
		anim.start();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			if(v == mSetting){
				mCurrentView = SETTING;
				largerAnim(mSetting);
			}else if(v == mDownload){
				mCurrentView = DOWNLOAD;
				largerAnim(mDownload);
			}else if(v == mHistory){
				mCurrentView = HISTORY;
				largerAnim(mHistory);
			}else if(v == mBookmarks){
				mCurrentView = BOOKMARK;
				largerAnim(mBookmarks);
			}
			if(mParent != null){
				mParent.setFocusView(v);
			}
			// The focused tile is raised above its siblings so that its enlarged size draws over
			// the neighbouring tiles instead of under them.
			v.bringToFront();
		}else{
			// Losing focus reverses the enlargement, and onAnimationStart in smallerAnim hides the
			// shadow that largerAnim showed.
			if(v == mSetting){
				smallerAnim(mSetting);
			}else if(v == mDownload){
				smallerAnim(mDownload);
			}else if(v == mHistory){
				smallerAnim(mHistory);
			}else if(v == mBookmarks){
				smallerAnim(mBookmarks);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With no controller set, every click is ignored.
		if(mController != null){
			if(v == mSetting){
				mController.showSetting();
			}else if(v == mDownload){
				mController.showDownload();
			}else if(v == mHistory){
				mController.showHistory();
			}else if(v == mBookmarks){
				mController.showBookmarks();
			}
		}
	}
}
