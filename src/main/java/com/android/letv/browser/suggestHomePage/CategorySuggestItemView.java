/*
 * Builds one focusable film poster tile for a category suggestion grid: an image with name and
 * score text, plus a shadow and score area that appear only while the tile has focus. Focus
 * enlarges the tile to 1.35 times its size over 300 ms, marks the tile's category label in the
 * CategorySuggestView label group, and tells the parent FilmTvRelativeLayout which child is
 * selected; losing focus reverses the scale and hides the overlays. A key listener uses the edge
 * flags to hand focus to the label group or to keep focus inside the grid. setLabelGroup must be
 * called before the tile takes focus or handles a left key press.
 */
package com.android.letv.browser.suggestHomePage;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.view.AnimImageView;

/**
 *分类影片建议 视图
 *
 */
public class CategorySuggestItemView extends FrameLayout implements View.OnFocusChangeListener {

	private ImageView imageView;
	private CategorySuggestView labelGroup;
	private Context mContext;
	/**
	 * The scale factor reached while the tile is focused; a 200-pixel-wide tile draws at 270
	 * pixels.
	 */
	private final float xySacleRate = 1.35f;
	private int index;

	private int image_res_id;

	private boolean topLine;
	private boolean leftLine;
	private boolean bottomLine;

	private String filmName, filmScore;
	private TextView mFilmNameTv;
	private TextView mFilmScoreTv;
	private View mShadow;
	private View mScore;
	private AnimImageView.onTopUpListener mTopUpListener;
	private AnimImageView.onBottomDownListener mBottomDownListener;

	public CategorySuggestItemView(Context context) {
		super(context);
		init(context);
	}

	public CategorySuggestItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Attributes are read by position from the FilmTvContentView styleable: 0 is the image
		// resource, 1 topLine, 3 leftLine, 2 bottomLine, 4 the name and 5 the score. They are read
		// before init because init applies them.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.FilmTvContentView);
		image_res_id = ta.getResourceId(
				0, 0);
		topLine = ta
				.getBoolean(1, false);
		leftLine = ta.getBoolean(3,
				false);
		bottomLine = ta.getBoolean(
				2, false);
		filmName = ta.getString(4);
		filmScore = ta.getString(5);
		ta.recycle();
		init(context);
	}

	public CategorySuggestItemView(Context context, AttributeSet attrs,
			int defStyle) {
		// This constructor and the one-argument one skip attribute parsing, so init sets image
		// resource 0 and null texts until setImage and setNameAndScore are called.
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.film_tv_category_item, null);
		mShadow = view.findViewById(R.id.shadow);
		imageView = (ImageView) view.findViewById(R.id.mImageView);
		mScore = view.findViewById(R.id.score);
		mFilmNameTv = (TextView) view.findViewById(R.id.film_name);
		mFilmScoreTv = (TextView) view.findViewById(R.id.film_score);
		imageView.setImageResource(image_res_id);
		mFilmNameTv.setText(filmName);
		mFilmScoreTv.setText(filmScore);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnFocusChangeListener(this);
		setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean consume = false;
				// A left press on a tile at the left edge makes the label group focusable and
				// consumes the key.
				if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& leftLine) {
					labelGroup.enableLabelFocused(true);
					consume = true;
				} else if ((topLine && KeyEvent.KEYCODE_DPAD_UP == event
						.getKeyCode())
						|| (bottomLine && KeyEvent.KEYCODE_DPAD_DOWN == event
								.getKeyCode())) {
					// 将事件消耗掉
					consume = true;
				}
				return consume;
			}
		});
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		addView(view, lp);
	}

	/**
	 * Changes whether a down press is swallowed.
	 */
	public void setmBottomLine(boolean bottomLine) {
		this.bottomLine = bottomLine;
	}

	public void setLabelGroup(CategorySuggestView labelGroup) {
		this.labelGroup = labelGroup;
	}

	public void setImage(int image_res_id) {
		imageView.setImageResource(image_res_id);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setNameAndScore(String filmName, String filmScore) {
		mFilmNameTv.setText(filmName);
		mFilmScoreTv.setText(filmScore);
	}

	/**
	 * Passing a listener here replaces this tile's own focus handler, so the scale animation and
	 * label marking stop running.
	 */
	public void enableFocus(OnFocusChangeListener onFocusChangeListener) {
		setFocusable(true);
		setOnFocusChangeListener(onFocusChangeListener);

	}

	public void setOnTopUpListener(AnimImageView.onTopUpListener mTopUpListener) {
		this.mTopUpListener = mTopUpListener;
	}

	public void setOnBottomDownListener(AnimImageView.onBottomDownListener mBottomDownListener) {
		this.mBottomDownListener = mBottomDownListener;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// The tag must be a FilmTvBean or null; with no tag, the label set by an earlier tile
			// stays current.
			FilmTvBean b = (FilmTvBean) v.getTag();
			if (b != null) {
				CategorySuggestView.currentLabel = b.category_label;
			}
			labelGroup.getLabelTextView(CategorySuggestView.currentLabel)
					.setBackgroundColor(Color.parseColor("#19000000"));
			// The parent must be a FilmTvRelativeLayout, or this cast fails.
			FilmTvRelativeLayout p = (FilmTvRelativeLayout) getParent();
			p.setSelection(p.indexOfChild(this));
			mShadow.setVisibility(View.VISIBLE);
			mScore.setVisibility(View.VISIBLE);
			PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat(
					"scaleX", 1f, xySacleRate);
			PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(
					"scaleY", 1f, xySacleRate);
			ObjectAnimator largeAnimator = ObjectAnimator.ofPropertyValuesHolder(
					v, pvhWidth, pvhHeight).setDuration(300);
			largeAnimator.start();
		} else {
			mShadow.setVisibility(View.INVISIBLE);
			mScore.setVisibility(View.INVISIBLE);
			PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat(
					"scaleX", xySacleRate, 1f);
			PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(
					"scaleY", xySacleRate, 1f);
			ObjectAnimator smallAnimator = ObjectAnimator.ofPropertyValuesHolder(
					v, pvhWidth, pvhHeight).setDuration(300);
			smallAnimator.start();
		}

	}

	public void setIndex(int index) {
		this.index = index;
	}
}
