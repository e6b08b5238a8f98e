/*
 * Shows the channel categories held by ChannelCategoryManager in a vertical list and keeps the
 * list, the manager's current category and the channel menu in step. initView reads the shared
 * category list and current index from the manager singleton. show(code) builds the adapter on
 * first use, selects the given category and slides the list in. A key or touch selection moves a
 * FocusView frame and a SplitFocusTipView marker onto the row. When the row's code differs from
 * the manager's current code, it also tells the ChannelMenu and stores the new code in the
 * manager. setChannelMenu and setFocusView need to be called before the list is shown and focused,
 * since the listeners call both directly.
 */
package com.android.letv.browser.liveTV.features.channel;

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

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.model.ChannelCategory;
import com.android.letv.browser.liveTV.view.SplitFocusTipView;
import com.android.letv.browser.liveTV.widget.FocusView;

import java.util.List;

public class ChannelCategoryList extends ListView implements View.OnKeyListener {

    private static final String TAG = "ChannelCategoryList";

    private final int MOVE_DURATION = 200;
    private Context mContext;

    private ChannelCategoryManager mCategoryManager;

    private ChannelMenu mChannelMenu;

    /**
     * Category list read by the adapter. initView takes the manager's list object, setCategories
     * may replace it with any non-empty list, and show reloads it from the manager when it is
     * empty.
     */
    private List<ChannelCategory> mCategories;

    private CategoryAdapter mAdapter;

    /**
     * Index of the category this list treats as current. getView highlights this row while the
     * list is unfocused, and setPreviousSelection/setNextSelection move it one step within [0,
     * size - 1].
     */
    private int mCurrentCategoryIndex;

    /**
     * Mirrors the focus state reported to onFocusChanged; it decides the row text colours and
     * whether the focus frame is drawn.
     */
    private boolean mHasFocus;

    /**
     * 显示标志
     */
    private boolean mIsShow;

    /**
     * Focus frame supplied by setFocusView; it is anchored on the selected row while the list has
     * focus, and it also plays the end-of-list bounce in onKey.
     */
    private FocusView mFocusView;

    // 到最上时的提示动画
    private Animation mNoMoreUpAnim;

    // 到最下时的提示动画
    private Animation mNoMoreDownAnim;

    private SplitFocusTipView mTipView; // 提示焦点遮罩

    public ChannelCategoryList(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public ChannelCategoryList(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public ChannelCategoryList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    private void initView() {
        // The manager is a process-wide singleton, so every ChannelCategoryList shares its
        // category list and current category.
        mCategoryManager = ChannelCategoryManager.getInstance(mContext);

        // Taken from the manager's current code, so it is -1 when that code is not in the list.
        mCurrentCategoryIndex = ChannelCategoryManager.getInstance(mContext)
                .getCurrentCategoryIndex();
        mCategories = mCategoryManager.getCategoryList();

        setOnKeyListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The tip view is looked up by id from the window's root view, so this can only succeed
        // once the list is attached; the selection listener uses it directly.
        mTipView = (SplitFocusTipView)getRootView().findViewById(
                R.id.split_focus_tip_view_1);

        // Key-driven selection reacts only while the list is shown and for a real row view, so
        // selections made while hidden neither move the focus frame nor switch category.
        this.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (view != null && mIsShow) {
                    if (mHasFocus) {
                        mFocusView.showChannelCategoryFocus();
                        // Both branches anchor the frame on the row; when the frame is hidden it
                        // is also made visible.
                        if (mFocusView.isShown()) {
                            mFocusView.setAnthorView(view);
                        } else {
                            mFocusView.setAnthorView(view);
                            mFocusView.setVisibility(VISIBLE);
                        }
                    }
                    // 移动到当前选中的View上
                    mTipView.moveSplitView(view);

                    // 调用切换频道类别回调然后将显示频道列表
                    ChannelCategory cc = (ChannelCategory)mAdapter.getItem(position);
                    // Only a change of category fires the callback, so re-selecting the current
                    // row, for example after notifyDataSetChanged, does not reload the channel
                    // list. The menu is told first, then the local index and the manager's code
                    // are updated.
                    if (cc != null && cc.code != null && !cc.code
                            .equals(mCategoryManager.getCurrentCategoryCode())) {
                        mChannelMenu.onCategorySelected(cc.code);
                        mCurrentCategoryIndex = position;
                        mCategoryManager.setCurrentCategoryCode(cc.code);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Click handling applies only in touch mode. It mirrors the selection listener but snaps
        // the tip view with setSplitView, and it refreshes the rows so the new current row is
        // recoloured.
        this.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 在触摸模式下接收点击事件
                if (isInTouchMode()) {
                    if (mHasFocus) {
                        mFocusView.showChannelCategoryFocus();
                        if (mFocusView.isShown()) {
                            mFocusView.setAnthorView(view);
                        } else {
                            mFocusView.setAnthorView(view);
                            mFocusView.setVisibility(VISIBLE);
                        }
                    }
                    // 移动到当前选中的View上
                    mTipView.setSplitView(view);
                    // 调用切换频道类别回调然后将显示频道列表
                    ChannelCategory cc = (ChannelCategory)mAdapter.getItem(position);
                    if (cc != null && cc.code != null && !cc.code
                            .equals(mCategoryManager.getCurrentCategoryCode())) {
                        mChannelMenu.onCategorySelected(cc.code);
                        mCurrentCategoryIndex = position;
                        mCategoryManager.setCurrentCategoryCode(cc.code);
                        if (mAdapter != null) {
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }
        });
    }

    /**
     * Redraws the rows so their colours follow the current index and focus; it does nothing before
     * show has created the adapter.
     */
    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    interface SelectedItemChangeListener {
        void onCategoryItemSelected(int position);
    }

    public void setChannelMenu(ChannelMenu menu) {
        mChannelMenu = menu;
    };

    /**
     * Null or empty lists are ignored so the adapter never loses its data. The adapter reads
     * mCategories on every call, so a replacement appears after the next notifyDataSetChanged.
     */
    public void setCategories(List<ChannelCategory> categories) {
        if (categories != null && categories.size() > 0) {
            mCategories = categories;
        }
    }

    public int getCurrentCategoryIndex() {
        return mCurrentCategoryIndex;
    }

    /**
     * Returns the row above the list's current index, or a new empty ChannelCategory when the
     * index is 0 or -1. It reads through the adapter, which show creates.
     */
    public ChannelCategory getPreviousCategory() {
        ChannelCategory category;
        if (mCurrentCategoryIndex <= 0) {
            category = new ChannelCategory();
        } else {
            int temp = mCurrentCategoryIndex - 1;
            category = (ChannelCategory)mAdapter.getItem(temp);
        }
        return category;
    }

    /**
     * Moves the current index up one, recolours the rows and scrolls one row up; returns false
     * with no change at index 0 or below. setSelectionWithoutJump takes its starting row from the
     * manager's current index rather than from mCurrentCategoryIndex.
     */
    public boolean setPreviousSelection() {
        boolean result = false;
        if (mCurrentCategoryIndex > 0) {
            mCurrentCategoryIndex = Math.max(--mCurrentCategoryIndex, 0);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setSelectionWithoutJump(-1);
            result = true;
        }
        return result;
    }

    /**
     * Counterpart of setPreviousSelection that returns false at the last row. Example with 14
     * categories: index 12 becomes 13 and returns true, while index 13 returns false.
     */
    public boolean setNextSelection() {
        boolean result = true;
        if (mCurrentCategoryIndex >= mCategories.size() - 1) {
            result = false;
        } else {
            mCurrentCategoryIndex = Math.min(++mCurrentCategoryIndex, mCategories.size() - 1);
            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
            setSelectionWithoutJump(1);
        }
        return result;
    }

    /**
     * 显示频道分类列表
     */
    public void show(String code) {
        // Set before the data check, so it stays true even when show returns early.
        mIsShow = true;
        // An empty list is refilled from the manager. If it is still empty, show returns without
        // changing visibility or creating an adapter.
        if (mCategories != null && mCategories.size() <= 0) {
            mCategories = mCategoryManager.getCategoryList();
            if (mCategories == null || mCategories.size() <= 0) {
                return;
            }
        }

        setVisibility(View.VISIBLE);

        int currentIndex = mCategoryManager.getCategoryIndexByCode(code);
        // On the first show, the adapter is created with the code, and the list requests focus
        // from touch mode before selecting the row; later shows reuse the adapter.
        if (mAdapter == null) {
            mCurrentCategoryIndex = currentIndex;
            mAdapter = new CategoryAdapter(code);
            setAdapter(mAdapter);

            requestFocusFromTouch();
            setSelection(currentIndex);

        } else { // 数据已存在滚动到当前的类别
            setSelection(currentIndex);
            mCurrentCategoryIndex = currentIndex;
            mAdapter.notifyDataSetChanged();

            // The reuse path calls onCategorySelected directly; the selection listener would skip
            // a code that is already the manager's current code.
            mChannelMenu.onCategorySelected(code);
        }

        // The slide-in animation is loaded once and replayed on every show.
        if (inAnim == null) {
            inAnim = AnimationUtils.loadAnimation(mContext,
                    R.anim.livetv_category_left_slip_in);
        }
        startAnimation(inAnim);
    }

    // 向左滑入的动画
    Animation inAnim = null;

    /**
     * 隐藏ChannelMenu的CategoryList视图
     */
    public void hide() {
        // Clearing mIsShow stops the selection listener from moving the focus frame or switching
        // category while the list is hidden.
        setVisibility(View.GONE);
        mIsShow = false;
    }

    /**
     * 焦点改变处理
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            mHasFocus = true;
            // An offset of 0 keeps the same row but re-anchors the focus frame on it when focus
            // returns.
            setSelectionWithoutJump(0);
        } else {
            mHasFocus = false;
        }
        // Rows are redrawn because getView picks text colours from mHasFocus.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 按偏移量移动当前分类的选中位置，并更新焦点框
     */
    public void setSelectionWithoutJump(int changed) {
        // Starts from the manager's current index. A negative index, meaning the code is not in
        // the list, makes the method do nothing, and an index past the end is treated as 0.
        if (mCategories != null && mCategories.size() > 0) {
            int currentIndex = mCategoryManager.getCurrentCategoryIndex();

            if (currentIndex >= 0) {
                if (currentIndex >= mCategories.size()) {
                    currentIndex = 0;
                }

                int firstVisiblePosition = getFirstVisiblePosition();
                int selectPosition = getSelectedItemPosition();
                // viewPosition is an index among the visible child views, not in the adapter.
                // Example: current 3, first visible 2, changed 1 gives child 2, and the target
                // adapter position is 4.
                int viewPosition = currentIndex - firstVisiblePosition;

                // The child index is clamped by the category count, not the child count, so it can
                // point past the visible children. getChildAt then returns null and the plain
                // setSelection branch runs.
                if (changed > 0) {
                    viewPosition = Math.min(viewPosition + changed, mCategories.size() - 1);
                } else if (changed < 0) {
                    viewPosition = Math.max(viewPosition + changed, 0);
                }

                View child = getChildAt(viewPosition);
                if (child != null) {
                    int childTop = child.getTop();
                    int childHeight = child.getHeight();
                    int childBottom = child.getBottom();

                    int listViewBottom = getBottom() - getPaddingBottom();
                    int listViewTop = getTop() + getPaddingTop();

                    // Target adapter position clamped to [0, size - 1]; with 14 categories,
                    // current 13 and changed 1, it stays 13.
                    currentIndex = Math.max(0,
                            Math.min(currentIndex + changed, mCategories.size() - 1));

                    // At the bottom edge, the new selection is placed one row height above the
                    // child's top. At the top edge it is placed one row height below it. Otherwise
                    // it keeps the child's top, so the list does not jump.
                    if (childBottom >= listViewBottom) { // 滚动到底
                        setSelectionFromTop(currentIndex, childTop - childHeight);
                    } else if (childTop <= listViewTop) { // 滚动到顶
                        setSelectionFromTop(currentIndex, childTop + childHeight);
                    } else {
                        setSelectionFromTop(currentIndex, childTop);
                    }
                } else {
                    currentIndex = Math.max(0,
                            Math.min(currentIndex + changed, mCategories.size() - 1));
                    setSelection(currentIndex);
                }

                // Uses the selected position and first visible position read at the start of the
                // method. The frame is moved only while the list has focus and the menu's
                // isFocusOnCategory is set.
                int focusChildViewSelectPosition = selectPosition - firstVisiblePosition;
                if (mHasFocus && mChannelMenu.isFocusOnCategory) {
                    mFocusView.showChannelCategoryFocus();
                    if (mFocusView.isShown()) {
                        mFocusView.setAnthorView(getChildAt(focusChildViewSelectPosition));
                    } else {
                        mFocusView.setAnthorView(getChildAt(focusChildViewSelectPosition));
                        mFocusView.setVisibility(VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only key-down events are examined; returning false lets ListView do its normal move.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    // A down press at the last row is consumed, and the list and the focus frame
                    // play a bounce instead of moving. The animation is loaded on first use.
                    if (this.getSelectedItemPosition() >= mAdapter.getCount() - 1) {
                        if (mNoMoreDownAnim == null) {
                            mNoMoreDownAnim = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.livetv_no_more_down_item);
                        }
                        startAnimation(mNoMoreDownAnim);
                        mFocusView.startAnimation(mNoMoreDownAnim);

                        return true;
                    }
                    break;
                case KeyEvent.KEYCODE_DPAD_UP:
                    // An up press at row 0 is handled the same way with the upward bounce.
                    if (this.getSelectedItemPosition() == 0) {
                        if (mNoMoreUpAnim == null) {
                            mNoMoreUpAnim = AnimationUtils.loadAnimation(getContext(),
                                    R.anim.livetv_no_more_up_item);
                        }
                        startAnimation(mNoMoreUpAnim);
                        mFocusView.startAnimation(mNoMoreUpAnim);

                        return true;
                    }
                    break;
            }
        }

        return false;
    }

    /**
     * Adapter over the outer mCategories list, read afresh on every call; item ids are simply
     * positions.
     */
    class CategoryAdapter extends BaseAdapter {

        /**
         * Code passed to show when the adapter was created.
         */
        public String categoryCode;

        public CategoryAdapter(String categoryCode) {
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
            ViewHolder vh;
            // Row views are inflated once and reused through the ViewHolder tag, so each call only
            // sets text and colour.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.livetv_item_channel_category, null);
                vh.name = (TextView)convertView.findViewById(R.id.category_text);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder)convertView.getTag();
            }

            ChannelCategory cc = mCategories.get(position);
            vh.name.setText(cc.name);

            // While focused, every row uses a colour state list, so the selected row's colour
            // comes from its view state. While unfocused, only the current row gets the fixed
            // current colour and the others get the faded list.
            if (mHasFocus) { // 有焦点的时候
                vh.name.setTextColor(mContext.getResources().getColorStateList(
                        R.color.livetv_channeltextbg));
            } else if (mCurrentCategoryIndex == position) {
                vh.name.setTextColor(mContext.getResources().getColor(
                        R.color.livetv_current_channel_text_bg));
            } else {
                vh.name.setTextColor(mContext.getResources().getColorStateList(
                        R.color.livetv_text_normal_color_fade));
            }

            return convertView;
        }

        class ViewHolder {
            TextView name;
        }
    }

    /**
     * Selection, focus and key handling all call this view, so set it before the list is shown or
     * focused.
     */
    public void setFocusView(FocusView focusView) {
        mFocusView = focusView;
    }

}
