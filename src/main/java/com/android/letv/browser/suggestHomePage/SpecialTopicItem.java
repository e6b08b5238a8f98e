/*
 * Shows a focusable poster tile for a special topic that loads its image from a FilmTvBean and
 * grows when it gains focus. On focus it pushes the bean's album name and description into the
 * owning SpecialTopicGroupView. It also sets its own index as that group's selection so it is
 * drawn on top, and passes the same index to a MyHorizontalScrollView parent if there is one.
 * setContainer and setData must run first for this to happen; otherwise only the scaling and the
 * overlays change.
 */
package com.android.letv.browser.suggestHomePage;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.util.ImageDownloadManager2;
import com.android.letv.browser.view.MyHorizontalScrollView;

class SpecialTopicItem extends FrameLayout implements View.OnFocusChangeListener {
	/**
	 * Scale reached on focus: a tile 200 px wide is shown 270 px wide.
	 */
	private final float xySacleRate = 1.35f;
	private ImageView imageView;
	private View mShadow;
	private View mScore;
	private Context mContext;
	private SpecialTopicGroupView container;
	private FilmTvBean bean;
	private TextView filmName;
	private TextView filmScore;
	public SpecialTopicItem(Context context) {
		super(context);
		init(context);
	}

	public SpecialTopicItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public SpecialTopicItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	public void setContainer(SpecialTopicGroupView container) {
		this.container = container;
	}

	private void init(Context context) {
		mContext = context;
		// Inflated with no parent and then added with wrap-content params, so the tile takes the
		// size of the layout's content.
		View view = LayoutInflater.from(mContext).inflate(R.layout.special_topic_item, null);
		imageView = (ImageView)view. findViewById(R.id.mImageView);
		mShadow = view.findViewById(R.id.shadow);
		mScore = view.findViewById(R.id.score);
		filmName = (TextView)view.findViewById(R.id.film_name);
		filmScore = (TextView)view.findViewById(R.id.film_score);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnFocusChangeListener(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		addView(view, lp);
	}

	public void setData(FilmTvBean bean) {
		this.bean = bean;
		// A null bean leaves the current image as it is.
		if(bean != null){
			ImageDownloadManager2.get(imageView, bean.imageUrl, R.drawable.album_item_default);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			
			// Skipped when no bean or container is set; the scale animation below still runs.
			if(bean != null && container!= null){
				container.setTileAndDetail(bean.albumName, bean.description);
				container.setSelection(container.indexOfChild(this));
				filmName.setText(bean.title);
				filmScore.setText(bean.score);
				View view = (View)container.getParent();
				if(view != null && view instanceof MyHorizontalScrollView){
					((MyHorizontalScrollView)view).setSelection(container.indexOfChild(this));
				}
			}
			
			// Both animators start from fixed values (1.0 when growing, 1.35 when shrinking)
			// rather than the current scale, so a focus change mid-animation makes the tile jump
			// before it animates.
			PropertyValuesHolder pvhWidthL = PropertyValuesHolder.ofFloat("scaleX", 1.0f, xySacleRate);
			PropertyValuesHolder pvhHeightL = PropertyValuesHolder.ofFloat("scaleY", 1.0f, xySacleRate);
			ObjectAnimator largeAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhWidthL, pvhHeightL).setDuration(300);
			mShadow.setVisibility(View.VISIBLE);
			mScore.setVisibility(View.VISIBLE);
		
			largeAnimator.start();
		} else {
			mShadow.setVisibility(View.INVISIBLE);
			mScore.setVisibility(View.INVISIBLE);
			PropertyValuesHolder pvhWidthS = PropertyValuesHolder.ofFloat("scaleX", xySacleRate, 1.0f);
			PropertyValuesHolder pvhHeightS = PropertyValuesHolder.ofFloat("scaleY", xySacleRate, 1.0f);
			ObjectAnimator smallAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhWidthS, pvhHeightS).setDuration(300);
			smallAnimator.start();
		}
	}

}
