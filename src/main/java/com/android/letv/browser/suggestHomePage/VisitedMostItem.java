/*
 * Shows a focusable tile in the most-visited row with a history entry's thumbnail and title; it
 * grows on focus and lets remote keys open or delete the entry. Deleting removes the URL from
 * browser history and moves focus to the nearest neighbour that is still visible. Losing focus
 * then plays a fly-up animation; when it ends the tile is hidden, its visible flag is cleared and
 * the OnItemShowNoneListener is asked to start its animation. If no neighbour is left, the tile is
 * hidden at once and the listener is told the row is empty. setContainer, setVisibleViews and
 * setOnItemShowNoneListener must be called before the tile handles focus or keys.
 */
package com.android.letv.browser.suggestHomePage;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.provider.Browser;
import com.android.letv.browser.view.MyLinearLayout;
import com.android.letv.browser.view.VistedMostHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class VisitedMostItem extends FrameLayout implements	View.OnFocusChangeListener {
	private final float xySacleRate = 1.35f;
	private MyLinearLayout container;
	Context mContext;
	ImageView mImageView;
	View mShadow;
	View mContent;
	View mTrash;
	TextView mTitle;
	FilmTvBean bean;
	private OnItemShowNoneListener showNoneListener;
	
	/**
	 * One flag per child of the container, indexed by child position; false marks a tile already
	 * removed by deletion.
	 */
	private boolean[] visibleViews;
	public VisitedMostItem(Context context) {
		super(context);
		init(context);
	}
	/**
	 * The tile being deleted: set by the key handler and cleared by the focus-loss animation
	 * listener once that tile is hidden.
	 */
	View deletedView = null;

	public VisitedMostItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public VisitedMostItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	private void init(Context context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(R.layout.visited_most_item, null);
		mContent = view.findViewById(R.id.content);
		mImageView = (ImageView) view.findViewById(R.id.mImageView);
		mShadow = view.findViewById(R.id.shadow);
		mTrash =  view.findViewById(R.id.trash);
		mTitle = (TextView) view .findViewById(R.id.title);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(view, lp);
		setFocusable(true);
		setOnFocusChangeListener(this);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
				boolean consume = true;
				View v = container.getFocusedChild();
				int index = container.indexOfChild(v);
				// Only key-down events act. The shadow's visibility works as a mode: shown after
				// enlargeIcon, hidden once Down switches to the highlighted trash icon. Up while
				// hidden shows the shadow again, and Up while it is shown deletes the focused
				// tile.
				if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP  && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
					if(mShadow.getVisibility() ==  View.INVISIBLE){
						mTrash.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_delete_default));
						mShadow.setVisibility(View.VISIBLE);
					}else  if(mShadow.getVisibility() ==  View.VISIBLE){
						deletedView = v;
						deleteItem(index);
					}
				}else if(keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN  && keyEvent.getAction() == KeyEvent.ACTION_DOWN){
					if(mShadow.getVisibility() ==  View.VISIBLE){
						mTrash.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_delete_current));
						mShadow.setVisibility(View.INVISIBLE);
					}
				}else if(((keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (keyEvent.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER))
						&& (keyEvent.getAction() == KeyEvent.ACTION_DOWN)){
					// Enter or centre in trash mode deletes; otherwise every registered page-go
					// listener gets the bean's URL.
					if(mShadow.getVisibility() ==  View.INVISIBLE){
						deletedView = v;
						deleteItem(index);
					}else  if(mShadow.getVisibility() ==  View.VISIBLE){
						for(OnPageGoListener onPageGoListener : onPageGoListeners){
							if(onPageGoListener != null){
								if(bean != null){
									onPageGoListener.onPageGo(bean.url);
								}
							}
						}
					}
				}else{
					// Other keys and all key-up events are not consumed, so normal focus
					// navigation still works.
					consume = false;
				}
				return consume;
			}
		});
	}
	
	public String getUrl(){
		return bean == null ? null : bean.url;
	}
	
	public void setBean(FilmTvBean bean){
		this.bean = bean;
		// bean must not be null; with no thumbnail the previous image is kept.
		if(bean.thumbBm != null){
			mImageView.setImageBitmap(bean.thumbBm);
		}
		mTitle.setText(bean.title);
	}
	/**
	 * Looks left first, then right, for the nearest tile still flagged visible. With flags [true,
	 * false, true], index 2 gives 0; index 0 skips 1 and gives 2; with no other visible tile it
	 * returns -1.
	 */
	private int getNextFocusId(int index){
		for(int i = index - 1; i >= 0; i--){
			if(visibleViews[i]){
				return i;
			}
		}
		
		for(int i = index + 1; i < container.getChildCount(); i++){
			if(visibleViews[i]){
				return i;
			}
		}
		
		
		return -1;
	}
	
	private void deleteItem(int index){
		int r = getNextFocusId(index);
		// setIsDelete is called before the focus move, which fires onFocusChange on both tiles.
		// The neighbour checks getIsDelete before it grows, and this tile, with deletedView set,
		// runs the fly-up animation that hides it.
		if(r != -1){
			showNoneListener.setIsDelete();
			container.getChildAt(r).requestFocus();
		} else  if(r == -1){
			// No visible tile remains, so this one is hidden at once without animation and the
			// listener is told the row is empty.
			container.getChildAt(index).setVisibility(View.GONE);
			if(showNoneListener != null){
				showNoneListener.onItemShowNone();
			}
		}
		// The history entry is removed right away, before any animation has finished.
		if(bean != null){
			Browser.deleteFromHistory(mContext.getContentResolver(), bean.url);
		}
	}

	public void setContainer(MyLinearLayout container){
		this.container = container;
	}
	
	/**
	 * Scales this tile to 1.35 over 300 ms and, as the animation starts, shows the shadow and the
	 * default trash icon, which puts the tile in its normal focused mode.
	 */
	public void enlargeIcon(){
		PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat("scaleX", 1.0f, xySacleRate);
		PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat(
				"scaleY", 1.0f, xySacleRate);
		ObjectAnimator largeAnimator = ObjectAnimator.ofPropertyValuesHolder(
				this, pvhWidth, pvhHeight).setDuration(300);

		largeAnimator.addListener(new AnimatorListenerAdapter(){
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mTrash.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.icon_delete_default));
				mShadow.setVisibility(View.VISIBLE);
				mTrash.setVisibility(View.VISIBLE);
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		largeAnimator.start();
	}
	
	@Override
	public void onFocusChange(final View v, boolean hasFocus) {
		
		// Shared by both focus-loss animators; it acts only while a deletion is pending, hiding
		// that tile, clearing its visible flag and calling startAnim.
		AnimatorListenerAdapter animListener =  new AnimatorListenerAdapter(){
			@Override
			public void onAnimationEnd(Animator animator) {
				super.onAnimationEnd(animator);
				if(deletedView != null){
					deletedView.setVisibility(View.GONE);
					visibleViews[container.indexOfChild(deletedView)] = false;
					deletedView = null;
					showNoneListener.startAnim();
				}
			}
		};
		if (hasFocus) {
			if(container != null){
				container.setSelection(container.indexOfChild(this));
				View view = (View)container.getParent();
				if(view != null && view instanceof VistedMostHorizontalScrollView){
					((VistedMostHorizontalScrollView)view).setSelection(container.indexOfChild(this));
				}
			}
			// While a deletion is in progress, the newly focused neighbour is not enlarged.
			if(!showNoneListener.getIsDelete()){
				enlargeIcon();
			}
		} else {
			if(deletedView != null){		
				mShadow.setVisibility(View.INVISIBLE);
				mTrash.setVisibility(View.INVISIBLE);
				// The deleted item flies upwards before it is hidden.
				PropertyValuesHolder pY = PropertyValuesHolder.ofFloat("translationY", (float)(mImageView.getY() * 1.35), (float)(mImageView.getY() * 1.35) - 400);
				// translationY runs from 1.35 times the image's y to 400 px above that in 200 ms;
				// for an image at y 20 that is 27 down to -373.
				ObjectAnimator flyAnim = ObjectAnimator.ofPropertyValuesHolder(v, pY).setDuration(200);
				flyAnim.addListener(animListener);
				flyAnim.start();
			}else{
				mShadow.setVisibility(View.INVISIBLE);
				mTrash.setVisibility(View.INVISIBLE);
				// Normal focus loss shrinks from 1.35 back to 1.0; the listener still runs but
				// does nothing when no deletion is pending.
				PropertyValuesHolder pvhWidth = PropertyValuesHolder.ofFloat("scaleX", xySacleRate, 1.0f);
				PropertyValuesHolder pvhHeight = PropertyValuesHolder.ofFloat("scaleY", xySacleRate, 1.0f);
				ObjectAnimator smallAnimator = ObjectAnimator.ofPropertyValuesHolder(v, pvhWidth, pvhHeight).setDuration(300);
				smallAnimator.addListener(animListener);
				smallAnimator.start();
			}
		}
	}

	public void setVisibleViews(boolean[] visibleViews) {
		this.visibleViews = visibleViews;
	}
	
	/**
	 * Deletion callbacks: onItemShowNone when the last visible tile is removed, getIsDelete on
	 * each focus gain, setIsDelete before focus moves to a neighbour, and startAnim after the
	 * deleted tile is hidden.
	 */
	public interface OnItemShowNoneListener{
		public void onItemShowNone();
		public boolean getIsDelete();
		public void setIsDelete();
		public void startAnim();
	}
	public interface OnPageGoListener{
		public void onPageGo(String url);
	}
	
	/**
	 * Listeners are kept in the order added and duplicates are allowed, so one added twice is
	 * called twice.
	 */
	private List<OnPageGoListener> onPageGoListeners = new ArrayList<OnPageGoListener>();
	
	public void addOnPageGoListener(OnPageGoListener onPageGoListener){
		onPageGoListeners.add(onPageGoListener);
	}
	
	public void setOnItemShowNoneListener(OnItemShowNoneListener l){
		this.showNoneListener = l;
	}
	
	/**
	 * Removes this tile's URL from browser history off the UI thread and prints any exception
	 * instead of rethrowing it; bean must be set when it runs.
	 */
	class DeleteMostVisitedHistoryTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			Log.d("nqy", "DeleteMostVisitedHistoryTask doInBackground");
			mContext.getContentResolver();
			try {
				Browser.deleteFromHistory(mContext.getContentResolver(), bean.url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
