/*
 * Shows the channel categories of the shared ChannelCategoryManager as a vertical list and keeps
 * its selection in step with the manager's current category code, with the ChannelMenu it reports
 * to, and with the FocusView frame and SplitFocusTipView drawn over the selected row. Selection
 * changes come from the list listeners, from D-pad keys, from
 * setPreviousSelection/setNextSelection and from show(). setChannelMenu and setFocusView must be
 * called before the list is shown or gains focus, because both objects are dereferenced without
 * null checks.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.model.ChannelCategory;
import com.android.letv.browser.liveTV.widget.FocusView;

import java.util.List;

public class ChannelCategoryList extends ListView implements View.OnKeyListener{
	private static final String TAG = "ChannelCategoryList";
	CategoryAdapter mAdapter;
	Context mContext;
	/**
	 * Row this view treats as current for colouring; it can differ from the manager's index until
	 * a listener or show() writes both.
	 */
	int mCurrentCategoryIndex;
	boolean mHasFocus;// If the current list had focus
	boolean mIsShow;// If the current is show 
	/**
	 * Starts as the manager's own list object, so the adapter sees the same entries the manager
	 * holds.
	 */
	List<ChannelCategory> mCategories;
	ChannelCategoryManager mCategoryManager;
	ChannelMenu mChannelMenu;
	FocusView mFocusView;
	private final int MOVE_DURATION = 200;
	private Animation mNoMoreUpAnim;
	private Animation mNoMoreDownAnim;
	SplitFocusTipView mTipView;
	/**
	 * Loaded on the first show() and reused by later calls.
	 */
	Animation inAnim = null;
	
	public ChannelCategoryList(Context context) {
		super(context);
		this.mContext = context;
		initView();
	}

	public ChannelCategoryList(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initView();
	}

	public ChannelCategoryList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
	}
	
	/**
	 * The index is recomputed from the manager's current code; on a freshly created manager that
	 * is CCTV at index 2.
	 */
	private void initView(){
		mCategoryManager = ChannelCategoryManager.getInstance(mContext);
		mCurrentCategoryIndex = ChannelCategoryManager.getInstance(mContext).getCurrentCategoryIndex();
		mCategories = mCategoryManager.getCategoryList();
		setOnKeyListener(this);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Found through the root view, so this lookup works only once the list is attached to a
		// window.
		mTipView = (SplitFocusTipView) getRootView().findViewById(R.id.split_focus_tip_view_1);
		this.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selections while hidden, or without a row view, are ignored; mIsShow is set by
				// show() and cleared by hide().
				if(view != null && mIsShow){			
					if (mHasFocus) {
						mFocusView.showChannelCategoryFocus();
						if (mFocusView.isShown()) {
							mFocusView.setAnthorView(view);
						} else {
							mFocusView.setAnthorView(view);
							mFocusView.setVisibility(View.VISIBLE);
						}
					}
					mTipView.moveSplitView(view);
					ChannelCategory category = (ChannelCategory) mAdapter
							.getItem(position);
					if(category != null && category.code != null){
						// Only a real change of category is reported, so reselecting the current
						// row does not call onCategorySelected again.
						if(!category.code.equals(mCategoryManager.getCurrentCategoryCode())){
							mChannelMenu.onCategorySelected(category.code);
							mCurrentCategoryIndex = position;
							mCategoryManager.setCurrentCategoryCode(category.code);
						}
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		this.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks act only in touch mode; with the D-pad, the selected listener above
				// handles the row.
				if(isInTouchMode()){
					if (mHasFocus) {
						mFocusView.showChannelCategoryFocus();
						if (mFocusView.isShown()) {
							mFocusView.setAnthorView(view);
						} else {
							mFocusView.setAnthorView(view);
							mFocusView.setVisibility(View.VISIBLE);
						}
					}
					mTipView.setSplitView(view);
					ChannelCategory category = (ChannelCategory) mAdapter
							.getItem(position);
					if(category != null && category.code != null){
						if(!category.code.equals(mCategoryManager.getCurrentCategoryCode())){
							mChannelMenu.onCategorySelected(category.code);
							mCurrentCategoryIndex = position;
							mCategoryManager.setCurrentCategoryCode(category.code);
							// Redraw so getView moves the current-category colour to the clicked
							// row.
							if (mAdapter != null) {
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
	}
	
	public void notifyDataSetChanged(){
		if(mAdapter != null){		
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setChannelMenu(ChannelMenu menu){
		mChannelMenu = menu;
	}
	
	public void setCategories(List<ChannelCategory> categories){
		if(categories != null && categories.size() > 0){
			mCategories = categories;
		}
	}
	
	/**
	 * Moves the highlight one row up and returns false on the first row. Example: index 3 becomes
	 * 2, and the list is realigned one row above the manager's current category.
	 */
	public boolean setPreviousSelection(){
		boolean flag = false;
		if(mCurrentCategoryIndex > 0){
			flag = true;
			mCurrentCategoryIndex --;
			mCurrentCategoryIndex = Math.max(mCurrentCategoryIndex, 0);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			setSelectionWithoutJump(-1);
		}
		return flag;
	}
	
	/**
	 * Moves one row down and returns false on the last row; with 8 categories, index 7 stays put.
	 */
	public boolean setNextSelection(){
		boolean flag = false;
		if(mCurrentCategoryIndex < mCategories.size() - 1){
			flag = true;
			mCurrentCategoryIndex ++;
			mCurrentCategoryIndex = Math.min(mCurrentCategoryIndex, mCategories.size() - 1);
			if(mAdapter != null){
				mAdapter.notifyDataSetChanged();
			}
			setSelectionWithoutJump(1);
		}
		return flag;
	}
	
	/**
	 * Show current view
	 * categoryCode:current category selected code
	 * */
	public void show(String categoryCode) {
		mIsShow = true;
		// An empty list is refilled from the manager; if it is still empty, the method returns
		// before the view is made visible or animated.
		if(mCategories != null && mCategories.size() <= 0){
			mCategories = mCategoryManager.getCategoryList();
			if(mCategories == null || mCategories.size() <= 0){
				return;
			}
		}
		this.setVisibility(View.VISIBLE);
		// -1 when the code is not among the categories.
		int position = mCategoryManager.getCategoryIndexByCode(categoryCode);
		// The first call builds the adapter and takes focus; later calls only move the selection
		// and tell the ChannelMenu about the category.
		if(mAdapter == null){
			mCurrentCategoryIndex = position;
			mAdapter = new CategoryAdapter(categoryCode);
			setAdapter(mAdapter);
			requestFocusFromTouch();
			setSelection(position);
		}else{
			setSelection(position);
			mCurrentCategoryIndex = position;
			mAdapter.notifyDataSetChanged();
			mChannelMenu.onCategorySelected(categoryCode);
		}
		
		if(inAnim == null){
			inAnim = AnimationUtils.loadAnimation(mContext, R.anim.category_left_slip_in);
		}
		startAnimation(inAnim);
	}
	
	/**
	 * Hide current view
	 * */
	public void hide() {
		this.setVisibility(View.GONE);
		mIsShow = false;
	}
	
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		// Gaining focus realigns the list on the manager's current category (offset 0); the redraw
		// then switches every row to the focused colour set.
		if(gainFocus){
			mHasFocus = true;
			setSelectionWithoutJump(0);
		}else{
			mHasFocus = false;
		}
		if(mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Scrolls so that the row offset rows from the manager's current category becomes selected,
	 * moving it one row away from a list edge it touches, then anchors the focus frame.
	 */
	public void setSelectionWithoutJump(int offset) {
		if (mCategories == null || mCategories.size() <= 0) {
			return;
		}
		
		// The base is the manager's index, not mCurrentCategoryIndex; -1 from an unknown code
		// stops here, and an index past the list falls back to 0.
		int tempCategoryPostion = mCategoryManager.getCurrentCategoryIndex();
		if (tempCategoryPostion < 0) {
			return;
		}
		tempCategoryPostion = (tempCategoryPostion < mCategories.size() ? tempCategoryPostion
				: 0);
		
		int mSourceViewPosition = getFirstVisiblePosition();
		int mFocusPosition = getSelectedItemPosition();

		// delta is that row's child index among the visible rows. Example: current 4, first
		// visible 2, offset 1 gives delta 3 and target position 5.
		int delta = tempCategoryPostion - mSourceViewPosition;
		if (offset > 0) {
			delta = Math.min(delta + offset, mCategories.size() - 1);
		} else if (offset < 0) {
			delta = Math.max(delta + offset, 0);
		}

		View newSelected = (View) getChildAt(delta);
		// A null child means the row is not laid out on screen, so plain setSelection is used
		// instead.
		if (newSelected != null) {
			final int top = newSelected.getTop();
			final int height = newSelected.getHeight();
			final int bottom = newSelected.getBottom();

			final int selectedBottom = this.getBottom()
					- this.getPaddingBottom();
			final int selectedTop = this.getTop() + this.getPaddingTop();

			// Target adapter position, clamped to 0..size-1.
			final int position = Math.max(0, Math.min(tempCategoryPostion
					+ offset, mCategories.size() - 1));
			// Shift the item by one row when it touches the list's edges
			if (bottom >= selectedBottom) {
				setSelectionFromTop(position, (top - height));
			} else if (top <= selectedTop) {
				setSelectionFromTop(position, (top + height));
			} else {
				setSelectionFromTop(position, top);
			}
		} else {
			setSelection(Math.max(0, Math.min(tempCategoryPostion + offset,
					mCategories.size() - 1)));
		}
		
		// The focus frame is anchored by the selected and first visible positions read before the
		// scroll above, and only while this list has focus and the menu's focusOnCategory flag is
		// set.
		delta = mFocusPosition - mSourceViewPosition;
		if (mHasFocus && mChannelMenu.focusOnCategory) {
			mFocusView.showChannelCategoryFocus();
			if (mFocusView.isShown()) {
				mFocusView.setAnthorView(getChildAt(delta));
			} else {
				mFocusView.setAnthorView(getChildAt(delta));
				mFocusView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only a key-down at either end is consumed, with a bounce animation on the list and the
		// focus frame; other keys return false so ListView moves the selection itself.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				if (getSelectedItemPosition() == 0) {
					if(mNoMoreUpAnim == null){
						mNoMoreUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.no_more_up_item);
					}
					startAnimation(mNoMoreUpAnim);
					mFocusView.startAnimation(mNoMoreUpAnim);
					return true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Relies on show() having created mAdapter.
				int count = mAdapter.getCount();
				if (getSelectedItemPosition() >= (count - 1)) {
					if(mNoMoreDownAnim == null){
						mNoMoreDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.no_more_down_item);
					}
					startAnimation(mNoMoreDownAnim);
					mFocusView.startAnimation(mNoMoreDownAnim);
					return true;
				}
				break;
			}

		}
		return false;
	}
	
	public void setFocusView(FocusView focusView) {
		mFocusView = focusView;
	}

	/**
	 * Reads mCategories on every call, so a list passed to setCategories appears after the next
	 * redraw.
	 */
	class CategoryAdapter extends BaseAdapter {
		public String categoryCode;

		public CategoryAdapter(String categoryCode){
			super();
			this.categoryCode = categoryCode;
		}

		@Override
		public int getCount() {
			return mCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return mCategories.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled, and the holder caches the TextView so findViewById runs only when
			// a row is inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_channel_category, null);
				holder.name = (TextView) convertView
						.findViewById(R.id.category_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ChannelCategory category = mCategories.get(position);
			holder.name.setText(category.name);
			// While focused, every row uses the channeltextbg state list; unfocused, only the row
			// at mCurrentCategoryIndex gets the current-category colour and the rest are faded.
			if (mHasFocus) {
				holder.name.setTextColor(mContext.getResources().getColorStateList(
								R.color.channeltextbg));
			} else {
				if (mCurrentCategoryIndex == position) {
					holder.name.setTextColor(mContext.getResources().getColor(
									R.color.current_channel_text_bg));
				} else {
					holder.name.setTextColor(mContext.getResources().getColorStateList(
							R.color.letv_text_normal_color_fade));
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView name;
		}
	}

	interface SelectedItemChangeListener{
		void onCategoryItemSelected(int position);
	}
}
