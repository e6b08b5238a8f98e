/*
 * Drives a GridView of collection cells that draws its highlight with a separate focus frame and
 * handles D-pad keys itself. On attach it finds the frame in the root view, and focus changes and
 * item selections then place, move or hide it. The first focus after the frame was hidden shows it
 * only after 200 ms. onKeyDown tracks the leftmost shown column in mVisibleColumn, asks the
 * listener to scroll or move an indicator, and posts the new selection after DEFAULT_DURATION.
 * While mSmoothing is set, or the frame reports it cannot move, dispatchKeyEvent swallows every
 * key.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.adapter.ChannelCollectionAdapter.ViewHolder;
import com.android.letv.browser.liveTV.widget.FocusView;

public class CollectionGridView extends GridView implements
		AdapterView.OnItemSelectedListener {
	private FocusView mFocusView;

	/**
	 * Position restored by updateFocus when focus returns; it is saved on focus loss or by
	 * setSelectionBefore.
	 */
	private int mSelectionBeforeFocus = 0;

	/**
	 * Set when a scroll is scheduled and cleared by mSmoothRunnable DEFAULT_DURATION later; while
	 * set, dispatchKeyEvent blocks keys.
	 */
	boolean mSmoothing = false;

	onSelectChangedListener mListener = null;
	private int mNextSelectionPos = -1; // 即将滚动到的位置
	private final int DEFAULT_DURATION = 300;
	private final int MOVE_DURATION = 120;
	public final int DEFAULT_SHOW_COL_COUNT = 3;
	Handler mHandler = new Handler();
	/**
	 * onKeyDown treats this as the 1-based grid column at the left edge of a three-column window:
	 * a target column below it scrolls left, and one at least three above it scrolls right.
	 */
	private int mVisibleColumn = 1;// 显示的列数
	/**
	 * True until the delayed first-focus runnable runs; while true, onItemSelected leaves the
	 * frame alone.
	 */
	boolean isFirst = true;

	public CollectionGridView(Context context) {
		// Both shorter constructors pass the application context instead of the given one.
		this(context.getApplicationContext(), null, 0);
	}

	public CollectionGridView(Context context, AttributeSet attrs) {
		this(context.getApplicationContext(), attrs, 0);
	}

	public CollectionGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		// The grid is its own selection listener, so keyboard selection changes move the frame in
		// onItemSelected.
		setOnItemSelectedListener(this);
	}

	public void setListener(onSelectChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The frame is looked up on each attach and cleared on detach, so it is only set while
		// attached.
		mFocusView = (FocusView) getRootView().findViewById(
				R.id.collection_focusview);
		// A transparent selector leaves the visible highlight to the focus frame.
		setSelector(android.R.color.transparent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mFocusView = null;
	}

	public void setFocusViewVisiblity(int visiblity) {
		if (mFocusView != null) {
			mFocusView.setVisibility(visiblity);
		}
		// Hiding the frame resets isFirst, so the next focus gain again waits 200 ms.
		if (visiblity != View.VISIBLE) {
			isFirst = true;
		}
	}
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			if (isFirst) {// 首次获得焦点时延迟显示焦点框
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						// Focus or attachment may change during the delay, so both are checked
						// again before the frame is shown.
						if (mFocusView == null || !isFocused()) {
							return;
						}
						isFirst = false;
						updateFocus();
					}
				}, 200);
			}else{
				updateFocus();	
			}
		} else {
			// The selection is saved here so updateFocus can restore it when focus comes back.
			mSelectionBeforeFocus = this.getSelectedItemPosition();
			if (mFocusView.isShown()) {
				mFocusView.setVisibility(View.GONE);
			}
		}
		if (mListener != null) {
			mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
		}
	}

	final void updateFocus() {
		View v = null;
		// The child index is the adapter position minus the first visible position; for example,
		// saved 7 with first visible 4 gives child 3.
		if (mSelectionBeforeFocus >= 0 && mSelectionBeforeFocus < getCount()) {
			setSelection(mSelectionBeforeFocus);
			v = this.getChildAt(mSelectionBeforeFocus - this.getFirstVisiblePosition());
		} else {
			v = getSelectedView();
		}
		// The frame is anchored and shown only when a view was found.
		if (v != null) {
			mFocusView.showCollectionFocus();
			mFocusView.setAnthorView(v);
			mFocusView.setVisibility(View.VISIBLE);
		}
		// After this reset, a later updateFocus with nothing saved selects position 0.
		mSelectionBeforeFocus = 0; // 记着，重置之
	}

	public void setSelectionBefore(int selection) {
		mSelectionBeforeFocus = selection;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long time = System.currentTimeMillis();
		// A 1-based position; -1 for no selection becomes 0.
		final int position = getSelectedItemPosition() + 1;
		int column;
		int cellLine, maxLine;
		boolean ret = false;
		int numColumns = getNumColumns();
		cellLine = getCount();// 总个数
		// For example, 10 items in 4 columns gives last index 9, so (10 / 4) + 1 = 3 rows.
		maxLine = calculateLineInGridView(cellLine - 1, numColumns);// 总行数
		ViewHolder holder = null;
		if (getChildCount() > 0) {
			getChildAt(0).getHeight();
		}
		int line = calculateLineInGridView(position - 1, numColumns);// 行号从1开始
		int row = (int) Math
				.ceil((float) (position + 1) / (float) numColumns);
		// Keys are handled here only when the selected cell carries a ViewHolder tag; otherwise
		// they go straight to GridView.
		if (getSelectedView() != null && getSelectedView().getTag() != null) {
			holder = (ViewHolder) getSelectedView().getTag();

		}
		if (holder != null) {
			column = position;
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_LEFT:
					// This is the 1-based column of the left neighbour, wrapping to numColumns at
					// a row start; with 5 columns, position 3 gives 2 and position 6 gives 5.
					int visibleColumn = (column - 1) % numColumns;
					visibleColumn = visibleColumn == 0 ? numColumns : visibleColumn;
					if (position == 1) {// 第一个
						ret = true;
					} else if (visibleColumn< mVisibleColumn){
						mSmoothing = true;
						mVisibleColumn--;
						mHandler.post(new Runnable() {
	
									@Override
									public void run() {
										if (mListener != null) {
											mListener.onScroll(true);
										}
										mHandler.postDelayed(new Runnable() {
	
											@Override
											public void run() {
												// position - 2 is the 0-based index of the left
												// neighbour.
												setSelection(position - 2);
											}
										}, DEFAULT_DURATION);
										mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
										playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_LEFT));
									}
	
						});
						ret = true;
					} else if (position % (numColumns) == 1 && line > 1) {
						ret = true;
					} else {
						if (mListener != null) {
							mListener.onIndicatorMove(true);
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_RIGHT:
					if (position == cellLine) {
						ret = true;
					} else if (this.getChildAt(column - getFirstVisiblePosition()) == null
							|| !this.getChildAt(column - getFirstVisiblePosition()).isShown()) {
						// 下一个view不可见
						for (int i = column - numColumns; i >= 0; i = i- numColumns) {
							View child = getChildAt(i - getFirstVisiblePosition());
							if (child != null && child.isShown()) {
								mSmoothing = true;
								int visibleColumn1 = (i + 1) % numColumns;
								visibleColumn1 = visibleColumn1 == 0 ? numColumns : visibleColumn1;
								// With 5 columns, i = 7 gives column 3; three or more past
								// mVisibleColumn shifts the window, and exactly two only moves the
								// indicator.
								if (visibleColumn1 - mVisibleColumn >= 3) {// 超过三列整体移动
									mVisibleColumn++;
									if (mListener != null) {
										mListener.onScroll(false);
									}
								} else if (visibleColumn1 - mVisibleColumn >= 2 && mListener != null) {// 移动焦点
									mListener.onScrollIndicator(false);
								}
								final int target = i;
								mHandler.postDelayed(new Runnable() {
	
											@Override
											public void run() {
												setSelection(target);
											}
	
										}, DEFAULT_DURATION);
								mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
								playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_RIGHT));
								break;
							}
						}
						ret = true;
					} else {
						// This is the 1-based column of the next cell; with 5 columns, position 4
						// gives 5 % 5 = 0, mapped to 5.
						column = (column + 1) % numColumns == 0 ? numColumns : (column + 1)
								% numColumns;
						if (column - mVisibleColumn >= 3
								&& column <= numColumns) {// 超过三列整体移动
							mSmoothing = true;
							mVisibleColumn++;
							mHandler.post(new Runnable() {
										@Override
										public void run() {
											if (mListener != null) {
												mListener.onScroll(false);
											}
											mHandler.postDelayed(new Runnable() {
														@Override
														public void run() {
															setSelection(position);
														}
													}, DEFAULT_DURATION);
											mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
											playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_RIGHT));
										}	
							});
							ret = true;
						} else if (position != 0 && position % numColumns == 0) {
							ret = true;
						} else {
							if (mListener != null) {
								mListener.onIndicatorMove(false);
							}
						}
					}
					break;
				case KeyEvent.KEYCODE_DPAD_UP:
					// Consumed on the first row or when holder.index - 1 is a multiple of the row
					// count.
					if (line == 1 || ((holder.index - 1) % maxLine == 0)) {
						return true;
					}
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN:
					if (holder.index == cellLine
							|| (holder.index % maxLine == 0 && holder.index != 0)) {
						ret = true;
					} else if ((position + numColumns -1 < cellLine)
							&& getChildAt(position + numColumns -1 - getFirstVisiblePosition()) != null
							&& (!getChildAt(position + numColumns -1 - getFirstVisiblePosition()).isShown())) {
						ret = true;
					}
					break;
			}
		}

		boolean result = true;
		if (ret)
			return true;
		else {
			// An exception from GridView is swallowed and result stays true, so the key counts as
			// handled.
			try {
				result = super.onKeyDown(keyCode, event);
			} catch (Exception e) {
			}
		}
		return result;
	}
	
	/**
	 * It is posted right after the selection runnable with the same delay, so keys stay blocked
	 * until the new selection is set.
	 */
	Runnable mSmoothRunnable = new Runnable() {
		@Override
		public void run() {
			mSmoothing = false;
		}
	};

	public void location(int i) {
		// Lets a caller set the window's left column directly, for example after scrolling it from
		// outside.
		mVisibleColumn = i;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (mSmoothing || !mFocusView.canMove()) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Ignored until the first-focus delay has run and while unfocused; a shown frame animates
		// to the new cell, a hidden one is anchored and shown.
		if (!isFirst && isFocused()) {
			if (mFocusView.isShown()) {
				mFocusView.moveFocus(view);
				if (mListener != null) {
					mListener.onSelectionChanged(true, getSelectedItemPosition());
				}
			} else {
				mFocusView.showCollectionFocus();
				mFocusView.setAnthorView(view);
				mFocusView.setVisibilityInTouchMode(VISIBLE);
				if (mListener != null) {
					mListener.onSelectionChanged(true, getSelectedItemPosition());
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// The frame is hidden only in touch mode; with keys the last frame stays.
		if (isInTouchMode()) {
			mFocusView.setVisibility(GONE);
		}
	}

	/**
	 * Converts a 0-based index to a 1-based row; with 4 columns, index 4 gives 5 / 4 + 1 = 2.
	 */
	private int calculateLineInGridView(int position, int numColumns) {
		int i;
		i = (position + 1) / numColumns
				+ ((position + 1) % numColumns == 0 ? 0 : 1);
		return i;
	}

	public void resetSelection() {
		mSelectionBeforeFocus = 0;
		mVisibleColumn = 1;
	}

	/**
	 * This grid calls onScroll when the window shifts (true for left), onScrollIndicator(false)
	 * when the target is two columns past the window's left edge, and onIndicatorMove when
	 * GridView moves the selection itself.
	 */
	public interface onSelectChangedListener {
		void onSelectionChanged(boolean hasFocus, int position);
		void onScrollBy(boolean up);
		void onScrollToFront();
		void onScrollToBack();
		void onScrollIndicator(boolean leftShow);
		void onIndicatorMove(boolean b);
		void onScroll(boolean leftShow);
	}
}
