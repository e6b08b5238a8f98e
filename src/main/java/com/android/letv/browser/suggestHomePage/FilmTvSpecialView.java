/*
 * Focusable poster tile with an image, a name and a score that scales with property animators
 * instead of view animations. Two ObjectAnimators are built once in init: one scales X and Y from
 * 1 to 1.25 over 300 ms, the other scales them back. On each focus change the matching animator is
 * retargeted at the view and started. Focus also makes the FilmTvRelativeLayout parent draw this
 * tile on top and shows the shadow and score; losing focus hides them. Edge tiles hand D-pad up or
 * down to the registered listener, and the external focus listener runs first on every change.
 */
package com.android.letv.browser.suggestHomePage;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.view.AnimImageView;

public class FilmTvSpecialView extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener{

	private Context mContext;
	private int image_res_id;
	private String filmName;
	private String filmScore;
    private boolean isZhiboCategory;
	private ImageView imageView;
	private AnimImageView.onTopUpListener mTopUpListener;
	private AnimImageView.onBottomDownListener mBottomDownListener;
	/**
	 * Edge flags come from the FilmTvContentView styleable at indices 1 and 2.
	 */
	private boolean topLine;
	private boolean bottomLine;
	private TextView mFilmNameTv;
	private TextView mFilmScoreTv;
	private View mShadow;
	private View mScore;
	private OnFocusChangeListener mFocusChangeListener;
	private ObjectAnimator largeAnimator;
	private ObjectAnimator smallAnimator;
	/**
	 * Peak scale, shared by both animators so the shrink starts from exactly the enlarged size.
	 */
	private final float xySacleRate = 1.25f;

	public FilmTvSpecialView(Context context) {
		super(context);
		init(context);
	}

	public FilmTvSpecialView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reuses the FilmTvContentView attribute set.
		TypedArray ta =context.obtainStyledAttributes(attrs, R.styleable.FilmTvContentView);
		image_res_id=ta.getResourceId(0, 0);
		topLine = ta.getBoolean(1, false);
		bottomLine = ta.getBoolean(2, false);
		filmName = ta.getString(4);
		filmScore = ta.getString(5);
		ta.recycle();

		init(context);
	}

	public FilmTvSpecialView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		mContext = context;

		// Inflated without a parent, so the WRAP_CONTENT params at the end of init size it.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.film_tv_special, null);
		mShadow = view.findViewById(R.id.shadow);
		imageView = (ImageView) view.findViewById(R.id.mImageView);
		mScore = view.findViewById(R.id.score);
		mFilmNameTv = (TextView)view.findViewById(R.id.film_name);
		mFilmScoreTv = (TextView)view.findViewById(R.id.film_score);
		try {
			setOnKeyListener(new OnKeyListener() {

                @Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Keys are consumed only on edge tiles with a listener,
					// otherwise normal focus search runs.
					if(keyCode == KeyEvent.KEYCODE_DPAD_UP
							&& event.getAction() == KeyEvent.ACTION_DOWN){
						if(topLine && mTopUpListener !=null){
							mTopUpListener.onTopUp();
							return true;
						}
					}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN
							&& event.getAction() == KeyEvent.ACTION_DOWN){
						if(bottomLine && mBottomDownListener != null){
							mBottomDownListener.onBottomDown();
							return true;
						}
					}
					return false;
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Property animators change scaleX and scaleY on the view itself, so the enlarged size
		// persists after the animation with no fill-after flag.
		PropertyValuesHolder pvhWidthL = PropertyValuesHolder.ofFloat("scaleX", 1f, xySacleRate);
		PropertyValuesHolder pvhHeightL = PropertyValuesHolder.ofFloat("scaleY", 1f, xySacleRate);
		// Created without a target; onFocusChange sets one before each start.
		largeAnimator = new ObjectAnimator();
		largeAnimator.setValues(pvhHeightL, pvhWidthL);
		largeAnimator.setDuration(300);
		// Reverse pair: scales from 1.25 back to 1.
		PropertyValuesHolder pvhWidthS = PropertyValuesHolder.ofFloat("scaleX", xySacleRate, 1f);
		PropertyValuesHolder pvhHeightS = PropertyValuesHolder.ofFloat("scaleY", xySacleRate, 1f);
		smallAnimator = new ObjectAnimator();
		smallAnimator.setValues(pvhHeightS, pvhWidthS);
		smallAnimator.setDuration(300);
		setFocusable(true);
		setOnFocusChangeListener(this);
		setOnClickListener(this);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		addView(view,lp);
	}

	public void setImage(int resourceId){
		imageView.setImageResource(resourceId);
	}

	public ImageView getImageView() {
		return imageView;
	}

    public void setFilmName(String name){
        mFilmNameTv.setText(name);
    }

	public void setOnTopUpListener(AnimImageView.onTopUpListener listener){
		mTopUpListener = listener;
	}

	public void setOnBottomDownListener(AnimImageView.onBottomDownListener listener){
		mBottomDownListener = listener;
	}

	@Override
	public void onFocusChange(final View v, boolean hasFocus) {
		// Expects setFocusChangeListener to have been called; the listener runs before any visual
		// change.
		mFocusChangeListener.onFocusChange(v, hasFocus);
		if(hasFocus){
			// The parent must be a FilmTvRelativeLayout; otherwise this cast fails.
			FilmTvRelativeLayout parent = (FilmTvRelativeLayout)getParent();
			parent.setSelection(parent.indexOfChild(FilmTvSpecialView.this));
			mShadow.setVisibility(View.VISIBLE);
			mScore.setVisibility(View.VISIBLE);
			// Each run uses fixed start and end values, so it goes from 1 to 1.25 whatever the
			// current scale is.
			largeAnimator.setTarget(v);
			largeAnimator.start();
		}else{
			mShadow.setVisibility(View.INVISIBLE);
			mScore.setVisibility(View.INVISIBLE);
			// The animators hold no target until this point; v is this tile, because it registers
			// itself as its own focus listener.
			smallAnimator.setTarget(v);
			smallAnimator.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mImageView:
			break;

		default:
			break;
		}
	}

	/**
	 * Listener called on every focus change, ahead of the tile's own effects.
	 */
	public void setFocusChangeListener(OnFocusChangeListener focusChangeListener){
		mFocusChangeListener = focusChangeListener;
	}
}
