/*
 * Focusable poster tile showing an image, a film name and a score, inflated from a layout and
 * added as its only child. On gaining focus it tells its FilmTvRelativeLayout parent to draw it on
 * top, reveals the shadow and score views and plays an enlarge animation that stays applied after
 * it ends. On losing focus it hides those views and plays a shrink animation. Up or down on a tile
 * flagged as a top or bottom edge goes to the registered edge listener instead of moving focus.
 * The external listener set through setFocusChangeListener is called first on every focus change.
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

public class FilmTvContentView extends FrameLayout implements View.OnFocusChangeListener, View.OnClickListener{

	private Context mContext;
	/**
	 * Default image for the constructors that read no attributes; the attribute constructor
	 * replaces it, with 0 when the attribute is absent.
	 */
	private int image_res_id = R.drawable.hot_default;
	private String filmName = "";
	private String filmScore= "";
	private ImageView imageView;
	private AnimImageView.onTopUpListener mTopUpListener;
	private AnimImageView.onBottomDownListener mBottomDownListener;
	/**
	 * Marks the tile as being on the top row, read from attribute index 1; it enables the onTopUp
	 * hand-off.
	 */
	private boolean topLine;
	/**
	 * Marks the tile as being on the bottom row, read from attribute index 2.
	 */
	private boolean bottomLine;
	private TextView mFilmNameTv;
	private TextView mFilmScoreTv;
	private View mShadow;
	private View mScore;
	/**
	 * Must be set before the tile can take focus, because onFocusChange calls it unconditionally.
	 */
	private OnFocusChangeListener mFocusChangeListener;

	public FilmTvContentView(Context context) {
		super(context);
		init(context);
	}

	public FilmTvContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta =context.obtainStyledAttributes(attrs, R.styleable.FilmTvContentView);
		// Attributes are read before init so the inflated views start with their values; index 3
		// is not read here.
		image_res_id=ta.getResourceId(0, 0);
		topLine = ta.getBoolean(1, false);
		bottomLine = ta.getBoolean(2, false);
		// getString returns null when the attribute is absent.
		filmName = ta.getString(4);
		filmScore = ta.getString(5);
		ta.recycle();

		init(context);
	}

	public FilmTvContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context){
		mContext = context;

		// Inflated without a parent, so the layout's root params are dropped and the WRAP_CONTENT
		// params below are used instead.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.film_tv_content, null);
		mShadow = view.findViewById(R.id.shadow);
		imageView = (ImageView) view.findViewById(R.id.mImageView);
		mScore = view.findViewById(R.id.score);
		mFilmNameTv = (TextView)view.findViewById(R.id.film_name);
		mFilmScoreTv = (TextView)view.findViewById(R.id.film_score);
		// At this point the fields hold values from the attribute constructor or the defaults
		// above.
		imageView.setImageResource(image_res_id);
		mFilmNameTv.setText(filmName);
		mFilmScoreTv.setText(filmScore);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Keys are consumed only on a top or bottom edge tile
				// with a listener; otherwise false lets normal focus search move focus.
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
		setFocusable(true);
		setOnFocusChangeListener(this);
		setOnClickListener(this);

		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		addView(view,lp);
	}

	/**
	 * Updates the text only; the score view stays hidden until the tile gains focus.
	 */
	public void setNameAndScore(String name, String score){
		mFilmNameTv.setText(name);
		mFilmScoreTv.setText(score);
	}
	public void setImage(int resourceId){
		imageView.setImageResource(resourceId);
	}

	public ImageView getImageView() {
		return imageView;
	}

	/**
	 * Replaces this tile's own focus handler, so the shadow, score and scaling in onFocusChange no
	 * longer run.
	 */
	public void enableFocus(OnFocusChangeListener onFocusChangeListener){
		this.setFocusable(true);
		setOnFocusChangeListener(onFocusChangeListener);
	}

	public void setOnTopUpListener(AnimImageView.onTopUpListener listener){
		mTopUpListener = listener;
	}

	public void setOnBottomDownListener(AnimImageView.onBottomDownListener listener){
		mBottomDownListener = listener;
	}

	@Override
	public void onFocusChange(final View v, boolean hasFocus) {
		mFocusChangeListener.onFocusChange(v, hasFocus);
		if(hasFocus){
			// Requires the parent to be a FilmTvRelativeLayout; any other parent throws
			// ClassCastException here.
			FilmTvRelativeLayout parent = (FilmTvRelativeLayout)getParent();
			// The child's index becomes the drawing-order selection, so the tile draws last and
			// its enlarged form overlaps its neighbours.
			parent.setSelection(parent.indexOfChild(FilmTvContentView.this));
			mShadow.setVisibility(View.VISIBLE);
			mScore.setVisibility(View.VISIBLE);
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
			// Keeps the enlarged scale after the animation finishes instead of snapping back.
			animation.setFillAfter(true);
			// Cancels any shrink still running so the enlarge starts from a clean state.
			v.clearAnimation();
			v.startAnimation(animation);
		}else{
			mShadow.setVisibility(View.INVISIBLE);
			mScore.setVisibility(View.INVISIBLE);
			// The shrink animation mirrors the enlarge one and also holds its end state.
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
			animation.setFillAfter(true);
			v.clearAnimation();
			v.startAnimation(animation);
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

	public void setFocusChangeListener(OnFocusChangeListener focusChangeListener){
		mFocusChangeListener = focusChangeListener;
	}
}
