/*
 * A GridView for a collection screen that draws its highlight with a separate FocusView and shows
 * a sliding window of DEFAULT_SHOW_COL_COUNT columns out of a wider grid. onFocusChanged and
 * onItemSelected place and move the FocusView. onKeyDown decides per D-pad key whether to consume
 * the key, hand it to GridView, or ask the listener to scroll and then select the target after
 * DEFAULT_DURATION. mVisibleColumn tracks the 1-based leftmost visible column. mSmoothing, cleared
 * by mSmoothRunnable, makes dispatchKeyEvent swallow every key while a scroll runs. mFocusView is
 * only set between attach and detach.
 */
package com.android.letv.browser.liveTV.features.collection;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.adapter.ChannelCollectionAdapter;
import com.android.letv.browser.liveTV.widget.FocusView;

public class CollectionGridView extends GridView implements
		AdapterView.OnItemSelectedListener {
	private FocusView mFocusView;
	/**
	 * Position restored by updateFocus on the next focus gain; saved on focus loss, settable
	 * through setSelectionBefore, and reset to 0 after each use.
	 */
	private int mSelectionBeforeFocus = 0;
	private int mNextSelectionPos = -1;
	/**
	 * 1-based leftmost column of the visible window; the visible columns are mVisibleColumn
	 * through mVisibleColumn + DEFAULT_SHOW_COL_COUNT - 1.
	 */
	private int mVisibleColumn = 1;// 可视的列
	private onSelectChangedListener mListener = null;
	private final int DEFAULT_DURATION = 300;// 移动的时间
	private final int MOVE_DURATION = 120;
	public final int DEFAULT_SHOW_COL_COUNT = 3;// 初始显示的列
	/**
	 * While true, onItemSelected ignores selections and the next focus gain shows the frame only
	 * after a 200 ms delay; set back to true whenever the frame is hidden through
	 * setFocusViewVisibility.
	 */
	private boolean isFirst = true;
	private boolean mSmoothing = false;
	private Handler mHandler = new Handler();
	/**
	 * Posted with the same delay as the post-scroll setSelection, so keys are unblocked only once
	 * the selection has moved.
	 */
	private Runnable mSmoothRunnable = new Runnable() {
		public void run() {
			mSmoothing = false;
		}
	};

	public interface onSelectChangedListener {// 滑动监听

		/**
		 * 焦点项改变
		 * 
		 * @param isFocused
		 *            GridView是否有焦点
		 * @param position
		 *            当前焦点项
		 */
		public void onSelectionChanged(boolean isFocused, int position);

		/**
		 * 滑屏
		 * 
		 * @param toLeft
		 *            是否向左
		 */
		public void onScroll(boolean toLeft);

		/**
		 * 底部移动indicator
		 */
		public void onScrollIndicator(boolean toLeft);

		/**
		 * 移动indicator
		 */
		public void onIndicatorMove(boolean isHide);

		public void onScrollBy(boolean toLeft);

		public void onScrollToBack();

		public void onScrollToFront();
	}

	public CollectionGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOverScrollMode(View.OVER_SCROLL_NEVER);
		// Registering itself means every selection change reaches onItemSelected, which drives the
		// FocusView.
		this.setOnItemSelectedListener(this);
	}

	public CollectionGridView(Context context) {
		this(context.getApplicationContext(), null, 0);
	}

	public CollectionGridView(Context context, AttributeSet attrs) {
		this(context.getApplicationContext(), attrs, 0);
	}

	public void setListener(onSelectChangedListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mFocusView = (FocusView) getRootView().findViewById(
				R.id.collection_focus_view);
		// A transparent selector leaves the FocusView as the only visible highlight.
		setSelector(android.R.color.transparent);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mFocusView = null;
	}

	/**
	 * 设置焦点框的可见性
	 */
	public void setFocusViewVisibility(int visibility) {
		if (mFocusView != null) {
			mFocusView.setVisibility(visibility);
		}
		if (visibility != View.VISIBLE) {
			isFirst = true;
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		if (gainFocus) {
			if (isFirst) {
				// The delayed run checks focus and attachment again, because either may have
				// changed during the 200 ms.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						if (mFocusView == null || !isFocused()) {
							return;
						}
						isFirst = false;
						updateFocus();
					}
				}, 200l);
			} else {
				updateFocus();
			}
		} else {
			// Saving the selection here lets updateFocus return to the same item when focus comes
			// back.
			mSelectionBeforeFocus = getSelectedItemPosition();
			if (mFocusView.isShown()) {
				mFocusView.setVisibility(View.GONE);
			}
		}
		if (mListener != null) {
			mListener.onSelectionChanged(gainFocus, getSelectedItemPosition());
		}
	}

	private void updateFocus() {
		View view;
		// The saved position is used only if it is still within the adapter. Its view is found by
		// offsetting from the first visible position. Otherwise the current selected view is used.
		if (mSelectionBeforeFocus >= 0 && mSelectionBeforeFocus < getCount()) {
			setSelection(mSelectionBeforeFocus);
			view = getChildAt(mSelectionBeforeFocus - getFirstVisiblePosition());
		} else {
			view = getSelectedView();
		}
		if (view != null) {
			mFocusView.showCollectionFocus();
			mFocusView.setAnthorView(view);
			mFocusView.setVisibility(View.VISIBLE);
		}
		// After each use, the next focus gain defaults to item 0 unless a position is saved again.
		mSelectionBeforeFocus = 0;
	}

	public void setSelectionBefore(int selection) {
		this.mSelectionBeforeFocus = selection;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long mTime = System.currentTimeMillis();
		// lastPos is the 1-based selected position; for example, index 4 gives lastPos 5.
		final int lastPos = getSelectedItemPosition() + 1;
		int numColumns = getNumColumns();
		final int count = getCount();
		int lastLine = calculateLineInGridView(count - 1, numColumns);
		int itemHight = 0;
		if (getChildCount() > 0) {
			itemHight = getChildAt(0).getHeight();
		}
		int selectedLine = calculateLineInGridView(lastPos - 1, numColumns);
		int l = (int) Math.ceil((lastPos + 1) / ((float) numColumns));
		ChannelCollectionAdapter.ViewHolder holder = null;
		if (getSelectedView() != null && getSelectedView().getTag() != null) {
			holder = (ChannelCollectionAdapter.ViewHolder) getSelectedView().getTag();
		}
		if (holder == null) {
			// With no ViewHolder on the selected view, GridView handles the key; exceptions are
			// swallowed and the key counts as consumed.
			try {
				return super.onKeyDown(keyCode, event);
			} catch (Exception e) {
			}
			return true;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (lastPos == 1) {// 已经移动到了第一项
				return true;
			}

			// 1-based column of the item to the left. Example with 5 columns and lastPos 4: 3 % 5
			// = 3, so column 3.
			int colIndexLeft = (lastPos - 1) % numColumns == 0 ? numColumns
					: (lastPos - 1) % numColumns;
			if (colIndexLeft < mVisibleColumn) {// 在可见范围左侧
				mSmoothing = true;
				mVisibleColumn--;
				// mVisibleColumn changes at once, but the selection moves only after the
				// listener's scroll has had DEFAULT_DURATION to run.
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != null) {
							mListener.onScroll(true);
						}
						mHandler.postDelayed(new Runnable() {
							public void run() {
								setSelection(lastPos - 2);
							}
						}, DEFAULT_DURATION);
						mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
						playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_LEFT));
					}
				});
				return true;

			}
			// At the first column of any row below the first, the key is consumed so selection
			// does not wrap to the previous row.
			if (lastPos % numColumns == 1 && selectedLine > 1) {
				return true;
			}
			if (mListener != null) {
				mListener.onIndicatorMove(true);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (lastPos == count) {
				return true;
			}
			View nextChild = getChildAt(lastPos - getFirstVisiblePosition());
			// If the next item exists but is hidden, the loop walks up one row at a time in that
			// item's column and selects the first shown item it finds.
			if (nextChild != null && !nextChild.isShown()) {// 在最后一列
				for (int i = lastPos - numColumns; i >= 0; i -= numColumns) {
					View rowChild = getChildAt(i - getFirstVisiblePosition());
					if (rowChild == null || !rowChild.isShown()) {
						continue;
					}
					mSmoothing = true;
					final int postion = i;
					int column = (postion + 1) % numColumns == 0 ? numColumns
							: (postion + 1) % numColumns;// 当前条目在屏幕的第几列
					// The window scrolls when the target column lies past its right edge. When the
					// target is the window's last column, only the indicator is notified.
					if (column - mVisibleColumn >= DEFAULT_SHOW_COL_COUNT) {
						mVisibleColumn++;
						if (mListener != null) {
							mListener.onScroll(false);
						}
					} else if (column - mVisibleColumn >= DEFAULT_SHOW_COL_COUNT - 1) {
						if (mListener != null) {
							mListener.onScrollIndicator(false);
						}
					}
					mHandler.postDelayed(new Runnable() {
						public void run() {
							setSelection(postion);
						}
					}, DEFAULT_DURATION);
					mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
					playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_RIGHT));
					return true;
				}
				return true;
			}

			// Column of the next item. Example with 6 columns, mVisibleColumn 1 and lastPos 3:
			// column 4; 4 - 1 = 3 reaches DEFAULT_SHOW_COL_COUNT, so the grid scrolls and index 3
			// is selected after 300 ms.
			int column = (lastPos + 1) % numColumns == 0 ? numColumns
					: ((lastPos + 1) % numColumns);// 按下后的位置
			if (column - mVisibleColumn >= DEFAULT_SHOW_COL_COUNT
					&& column <= numColumns) {// 到达最后一列
				mSmoothing = true;
				mVisibleColumn++;
				mHandler.post(new Runnable() {
					public void run() {
						if (mListener != null) {
							mListener.onScroll(false);
						}
						mHandler.postDelayed(new Runnable() {
							public void run() {
								setSelection(lastPos);
							}
						}, DEFAULT_DURATION);
						mHandler.postDelayed(mSmoothRunnable, DEFAULT_DURATION);
						playSoundEffect(SoundEffectConstants.getContantForFocusDirection(View.FOCUS_RIGHT));
					}
				});
				return true;
			}
			// 向右结束滑动
			if (lastPos == 0 || lastPos % numColumns != 0) {
				// 底部indicator移动
				if (mListener != null) {
					mListener.onIndicatorMove(false);
				}
				break;
			} else if (lastPos != 0) {
				return true;
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (holder.index == count) {
				return true;
			}
			// This row test uses the adapter holder's index field rather than the selected
			// position.
			if (holder.index % lastLine == 0 && holder.index != 0) {// 在最后一行
				return true;
			}
			// lastPos + numColumns - 1 is the 0-based position directly below; a hidden view there
			// blocks the move.
			if (lastPos + numColumns - 1 < count) {
				View belowChild = getChildAt(lastPos + numColumns - 1 - getFirstVisiblePosition());
				if (belowChild != null && !belowChild.isShown()) {
					return true;
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_UP:// 向上
			if (selectedLine == 1 || (holder.index - 1) % lastLine == 0) {
				return true;
			}
			break;
		}
		
		// Exceptions from GridView are swallowed; move then stays true, so the key is reported as
		// handled.
		boolean move = true;
		try {
			move = super.onKeyDown(keyCode, event);
		} catch (Exception e) {
		}
		return move;
	}

	public void location(int col) {
		mVisibleColumn = col;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Keys, including key-up events, are also swallowed while the FocusView reports it cannot
		// move.
		return mSmoothing ? true : (mFocusView.canMove() ? super.dispatchKeyEvent(event) : true);
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isFirst && isFocused()) {
			// A shown frame animates to the new view. A hidden one is first anchored to the view
			// and then shown through setVisibilityInTouchMode.
			if (mFocusView.isShown()) {
				mFocusView.moveFocus(view);
				if (mListener != null) {
					mListener.onSelectionChanged(true,
							getSelectedItemPosition());
				}
			} else {
				mFocusView.showCollectionFocus();
				mFocusView.setAnthorView(view);
				mFocusView.setVisibilityInTouchMode(View.VISIBLE);
				if (mListener != null) {
					mListener.onSelectionChanged(true,
							getSelectedItemPosition());
				}
			}
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		// The frame is hidden only in touch mode; with D-pad navigation it stays where it was.
		if (isInTouchMode()) {
			mFocusView.setVisibility(View.GONE);
		}
	}

	/**
	 * 计算指定条目在gridView中的行数
	 * 
	 * @param pos
	 *            0,1,2...
	 */
	private int calculateLineInGridView(int pos, int numColumns) {
		// Returns a 1-based row. Example with 3 columns and pos 4: 5 / 3 = 1, and 5 % 3 = 2 is not
		// 0, so the row is 2.
		return (pos + 1) / numColumns + ((pos + 1) % numColumns == 0 ? 0 : 1);
	}

	public void resetSelection() {
		// Restores the defaults, so the next focus gain starts at item 0 with column 1 leftmost.
		mSelectionBeforeFocus = 0;
		mVisibleColumn = 1;
	}
}
