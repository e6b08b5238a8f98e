/*
 * Focusable category tile with a background, an icon and a caption, built only when created from
 * XML attributes. Focus makes the FilmTvRelativeLayout parent draw it on top, shows its shadow and
 * plays the shared enlarge animation, which stays applied after it ends. Losing focus hides the
 * shadow and plays the shrink animation. Edge tiles send D-pad up or down to the registered top or
 * bottom listener instead of moving focus. The external focus listener runs first on each change.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.view.AnimImageView;

public class FilmTvLiveCategoryView extends FrameLayout implements
		View.OnClickListener, View.OnFocusChangeListener {
	private TextView mTextView;
	private View mShadow;
	private int bgResId;
	private int imgResId;
	private String text;
	private AnimImageView.onTopUpListener mTopUpListener;
	private AnimImageView.onBottomDownListener mBottomDownListener;
	private boolean topLine;
	private boolean bottomLine;
	private OnFocusChangeListener mFocusChangeListener;

	/**
	 * Builds an empty frame: init does not run, so the child views and mTextView stay unset.
	 */
	public FilmTvLiveCategoryView(Context context) {
		super(context);
	}

	public FilmTvLiveCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.FilmTvLiveCategoryView);
		// Indices refer to this view's own styleable: 2 is the background, 0 the icon and 1 the
		// caption.
		bgResId = ta.getResourceId(2, 0);
		imgResId = ta.getResourceId(0, 0);
		text = ta.getString(1);
		ta.recycle();

		// Edge flags are read from the FilmTvContentView styleable, at the same indices 1 and 2
		// that view uses.
		TypedArray allArribute = context.obtainStyledAttributes(attrs,
				R.styleable.FilmTvContentView);
		topLine = allArribute.getBoolean(1, false);
		bottomLine = allArribute.getBoolean(2, false);
		allArribute.recycle();

		// Runs after all attributes are read so init can apply them.
		init(context);
	}

	/**
	 * Like the one-argument constructor, this leaves the tile without child views.
	 */
	public FilmTvLiveCategoryView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Paints the shadow view with the blue color resource, using the context field inherited from
	 * View because this class declares none.
	 */
	public void setBgTemp(){
		mShadow.setBackgroundColor(mContext.getResources().getColor(R.color.blue));
	}
	/**
	 * Requires the attribute constructor, the only path that sets mTextView.
	 */
	public void setText(String text){
		mTextView.setText(text);
	}

	private void init(Context context) {
		// Inflated without a parent, so the WRAP_CONTENT params at the end of init decide its
		// size.
		View view = LayoutInflater.from(context).inflate(R.layout.film_tv_live_category, null);
		mShadow = view.findViewById(R.id.shadow);
		View LiveCategoryRl = view.findViewById(R.id.live_category_rl);
		ImageView mImageView = (ImageView)view.findViewById(R.id.film_tv_live_category_img);
		mTextView = (TextView) view.findViewById(R.id.film_tv_live_category_text);
		// A missing attribute gives resource id 0, which leaves the view without a background.
		LiveCategoryRl.setBackgroundResource(bgResId);
		mImageView.setImageResource(imgResId);
		mTextView.setText(text);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Keys are consumed only on edge tiles with a listener,
				// otherwise normal focus search runs.
				if (keyCode == KeyEvent.KEYCODE_DPAD_UP
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (topLine && mTopUpListener != null) {
						mTopUpListener.onTopUp();
						return true;
					}
				} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					if (bottomLine && mBottomDownListener != null) {
						mBottomDownListener.onBottomDown();
						return true;
					}
				}
				return false;
			}
		});
		setFocusable(true);
		setOnFocusChangeListener(this);
		setOnClickListener(this);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		addView(view, lp);
	}

	public void setOnTopUpListener(AnimImageView.onTopUpListener listener) {
		mTopUpListener = listener;
	}

	public void setOnBottomDownListener(AnimImageView.onBottomDownListener listener) {
		mBottomDownListener = listener;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Expects setFocusChangeListener to have been called; the listener runs before any visual
		// change.
		mFocusChangeListener.onFocusChange(v, hasFocus);
		if (hasFocus) {
			// The parent must be a FilmTvRelativeLayout; otherwise this cast fails.
			FilmTvRelativeLayout parent = (FilmTvRelativeLayout)getParent();
			// Moves this tile to the top of the parent's drawing order.
			parent.setSelection(parent.indexOfChild(FilmTvLiveCategoryView.this));
			mShadow.setVisibility(View.VISIBLE);
			// Uses the same enlarge animation resource as FilmTvContentView, so both tile types
			// scale alike.
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.film_tv_content_enlarge_anim);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			// Holds the enlarged size after the animation ends.
			animation.setFillAfter(true);
			// Cancels any shrink still running on this view.
			v.clearAnimation();
			v.startAnimation(animation);
		} else {
			mShadow.setVisibility(View.INVISIBLE);
			// Unlike FilmTvContentView, this tile has no score view to hide.
			Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.film_tv_content_smaller_anim);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {

				}
			});
			// Holds the final size of the shrink animation.
			animation.setFillAfter(true);
			v.clearAnimation();
			v.startAnimation(animation);
		}
	}

	/**
	 * Listener notified on every focus change, ahead of this tile's own effects.
	 */
	public void setFocusChangeListener(OnFocusChangeListener focusChangeListener) {
		mFocusChangeListener = focusChangeListener;
	}

}
