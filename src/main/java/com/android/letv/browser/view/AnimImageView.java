/*
 * A focusable tile for a D-pad grid that holds an icon and a shadow image from the anim_image
 * layout. Gaining focus zooms the tile in and shows the shadow when the zoom ends; losing focus
 * hides the shadow and zooms out. The row and column numbers that the owner sets decide key and
 * click routing: Up on row 0 and Down on row 2 go to their listeners, and a click on cell (0,0)
 * goes to the visit-most listener while any other click sends mUrl to the suggest listener.
 * setFocusChangeListener, setContainer and the listeners are required before focus, key or click
 * events arrive, because they are called without null checks.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.letv.browser.R;

public class AnimImageView extends RelativeLayout implements
		 View.OnFocusChangeListener,View.OnKeyListener,View.OnClickListener{
	private Context mContext;
	private Animation mZoomInAnim;
	private Animation mZoomOutAnim;
	private String mUrl;
	private int mColumnNum;
	private int mIndex;
	private RelativeLayout mLayout;
	private ImageView mIcon;
	private int mRowNum;
	private onTopUpListener mTopUpListener;
	private onBottomDownListener mBottomDownListener;
	private OnFocusChangeListener mFocusChangeListener;
	private ImageView mShadow;
	private onSuggestClickListener mSuggestClickListener;
	private onVisitMostClickListener mVisitMostClickListener;
	public AnimImageView(Context context) {
		super(context);
		mContext = context;
		initUI();
	}

	public AnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI();
	}
	
	private void initUI(){
		LayoutInflater.from(mContext)
		.inflate(R.layout.anim_image, this);
		mShadow = (ImageView)findViewById(R.id.mShadow);
		mIcon = (ImageView)findViewById(R.id.mIcon);
		mZoomInAnim = AnimationUtils.loadAnimation(mContext, R.anim.web_suggest_zoom_in);
		mZoomOutAnim = AnimationUtils.loadAnimation(mContext, R.anim.web_suggest_zoom_out);
		setOnFocusChangeListener(this);
		setOnKeyListener(this);
		setOnClickListener(this);
	}
	
	public void startInAnim(){
		clearAnimation();
		startAnimation(mZoomInAnim);
		// Fill-after keeps the zoomed scale once the animation ends, so the tile stays enlarged
		// while it is focused.
		mZoomInAnim.setFillAfter(true);
		
		// The listener is replaced on each call; the shadow appears only after the zoom-in
		// finishes.
		mZoomInAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
                mShadow.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void startOutAnim(){
		clearAnimation();
		startAnimation(mZoomOutAnim);
		mZoomOutAnim.setFillAfter(true);
		mZoomOutAnim.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				// The shadow is hidden as soon as the zoom-out begins, so it never shows on a
				// shrinking tile.
				mShadow.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
		});
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The external listener runs first, for both gaining and losing focus.
		mFocusChangeListener.onFocusChange(v, hasFocus);
		if (hasFocus) {
			// Bringing the focused tile to the front lets its enlarged size draw over neighbouring
			// tiles.
			bringToFront();
			startInAnim();
			// Uses the parent of the container passed to setContainer; when that parent is a
			// MyHorizontalScrollView, it receives this tile's column through setSelection.
			View parent = (View) mLayout.getParent();
			parent.bringToFront();
			if(null != parent && parent instanceof MyHorizontalScrollView){
			    ((MyHorizontalScrollView) parent).setSelection(getColumnNum());
			}
		} else {
			startOutAnim();
		}
	}
	
	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public void setContainer(RelativeLayout layout) {
		mLayout = layout;
	}
	
	@Override
	public void setBackgroundResource(int resid) {
		// Both background setters are sent to the icon ImageView, so a background resource or
		// drawable shows as the icon and the tile's own background stays unchanged.
		mIcon.setImageResource(resid);
	}
	

	@Override
	public void setBackgroundDrawable(Drawable background) {
		mIcon.setImageDrawable(background);
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String url) {
		this.mUrl = url;
	}
	
	public void setOnSuggestClickListener(onSuggestClickListener listener){
		this.mSuggestClickListener = listener;
	}
	
	public void setOnTopUpListener(onTopUpListener listener){
		this.mTopUpListener = listener;
	}
	
	public void setOnBottomDownListener(onBottomDownListener listener){
		this.mBottomDownListener = listener;
	}
	
	public void setOnVisitMostClickListener(onVisitMostClickListener listener){
		this.mVisitMostClickListener = listener;
	}
	
	public int getColumnNum() {
        return mColumnNum;
    }

    public void setColumnNum(int columnNum) {
        this.mColumnNum = columnNum;
    }
    
    public int getRowNum() {
        return mRowNum;
    }

    public void setRowNum(int rowNum) {
        this.mRowNum = rowNum;
    }


	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only ACTION_DOWN of Up on row 0 or of Down on row 2 is consumed. For example, Down on
		// row 1, or any ACTION_UP, returns false and default focus movement applies.
		if((mRowNum == 0) && (keyCode == KeyEvent.KEYCODE_DPAD_UP) && (event.getAction() == KeyEvent.ACTION_DOWN)){
			mTopUpListener.onTopUp();
		}else if((mRowNum == 2) && (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) && (event.getAction() == KeyEvent.ACTION_DOWN)){
            mBottomDownListener.onBottomDown();
        }else{
			return false;
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		// The cell in column 0, row 0 is handled apart from all other tiles and passes the View
		// rather than a URL.
		if((mColumnNum==0) && (mRowNum ==0)){
			mVisitMostClickListener.onClick(v);
		}else{
			mSuggestClickListener.onClick(mUrl);
		}
	}

	public OnFocusChangeListener getFocusChangeListener() {
		return mFocusChangeListener;
	}

	public void setFocusChangeListener(OnFocusChangeListener mFocusChangeListener) {
		this.mFocusChangeListener = mFocusChangeListener;
	}
	
	public interface onTopUpListener{
		public void onTopUp();
	}
	
	public interface onBottomDownListener{
        public void onBottomDown();
    }
	
	public interface onSuggestClickListener{
		public void onClick(String url);
	}
	
	public interface onVisitMostClickListener{
		public void onClick(View v);
	}
}
