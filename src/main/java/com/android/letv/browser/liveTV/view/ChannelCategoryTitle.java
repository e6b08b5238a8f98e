/*
 * Category titles are shown as a one-row GridView that follows a ViewPager. When a page is
 * selected, the strip recolors the old and new titles, scrolls the enclosing HorizontalScrollView
 * by one item width (or jumps across it when moving between the two ends), and moves a FocusView
 * highlight onto the new title. mCurrentPageIndex is the shared state: locationScroll reads the
 * old index and onPageSelected stores the new one afterwards. locationScroll dereferences
 * mScrollView and mFocusView, so setScrollView and attachment to a window must come before paging.
 * When the pager settles, the current index is passed to the registered listener.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.widget.FocusView;

import java.util.ArrayList;
import java.util.List;

public class ChannelCategoryTitle extends GridView implements ViewPager.OnPageChangeListener {
    /**
     * Count of titles visible at once; setLocationFirst scrolls only when there are more
     * categories than this, and the same count of three appears as a literal in locationScroll's
     * wrap jumps.
     */
    private static final int VISIBLE_NUM = 3;

    private ChannelManager mChannelManager;
    FocusView mFocusView;
    /**
     * Index of the selected title; starts at 1 until setViewPager or setDisplayCategory replaces
     * it.
     */
    int mCurrentPageIndex = 1;
    private ChannelCategoryTitle.CategoryAdapter mCategoryAdapter;
    private ViewPager mPager;
    /**
     * Set by locationScroll for each page change; it is None only before the first change.
     */
    private Direction mUpdateDirection = Direction.None;
    /**
     * Width of one title in pixels; used to size the grid and for absolute scroll offsets.
     */
    private int mItemWidht;
    private boolean mSmoothing = false;
    private boolean isFirst = true;
    /**
     * Index of the leftmost visible title, kept by locationScroll and setLocationFirst.
     */
    private int mFirstPosition = 0;
    /**
     * Created on the constructing thread, so the delayed refreshes in updateCategorySelect run on
     * that thread.
     */
    private Handler mHandler = new Handler();

    public ChannelCategoryTitle(Context context) {
        this(context.getApplicationContext(), null, 0);
    }

    public ChannelCategoryTitle(Context context, AttributeSet attrs) {
        this(context.getApplicationContext(), attrs, 0);
    }

    public ChannelCategoryTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
        mChannelManager = ChannelManager.getInstance(context);
        mCategoryAdapter = new CategoryAdapter(this);
        setAdapter(mCategoryAdapter);
        // Returning false leaves every touch to GridView's default handling.
        setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
        mItemWidht = (int) getResources().getDimension(R.dimen.channel_category_title_item_width);
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The focus highlight lives outside this view, so it is found through the root view once
        // attached; before that mFocusView is null.
        mFocusView = (FocusView) getRootView().findViewById(R.id.image_title_focus);
        setSelector(android.R.color.transparent);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Updates the strip for a move from mCurrentPageIndex to position. Child indexes equal
     * category indexes because initDisplay makes the grid wide enough for all columns. For
     * example, with 5 categories, a move from 4 to 0 wraps: the scroll view moves by -(5-3) widths
     * back to the start, focus goes to child 0, and mFirstPosition becomes 0.
     */
    public void locationScroll(int position) {
        View view = getChildAt(this.mCurrentPageIndex);
        if (view != null) {
            // While the channel menu is shown, nothing changes, not even the colors.
            if (ChannelMenu.mHasShowMenu) {
                return;
            }
        }else{
        	return;
        }
        
        setTextSize(this.mCurrentPageIndex,position);
        
        // A position equal to the current one falls to the else branch and counts as a move to the
        // right.
        if (position < this.mCurrentPageIndex) {
            this.mUpdateDirection = ChannelCategoryTitle.Direction.Left;
            if ((this.mCurrentPageIndex == -1 + mCategoryAdapter.getCount())
                    && (position == 0)) {
                this.mUpdateDirection = Direction.Right;
                this.mScrollView.scrollBy(-(-3 + mCategoryAdapter.getCount()) * view.getWidth(),0);
                this.mFocusView.locationTitleFocus(this.getChildAt(0));
                this.mFirstPosition = 0;
                return;
            } 
        } else {
            this.mUpdateDirection = ChannelCategoryTitle.Direction.Right;
            if ((this.mCurrentPageIndex == 0)
                    && (position == -1 + mCategoryAdapter.getCount())) {
                this.mUpdateDirection = Direction.Left;
                this.mScrollView.scrollBy((-3 + mCategoryAdapter.getCount()) * view.getWidth(),0);
                this.mFocusView.locationTitleFocus(this.getChildAt(-1 + mCategoryAdapter.getCount()));
                this.mFirstPosition = 2;
                return;
            } 
        } 
        
        // A right move from the first title, or onto the last one, only moves the focus, because
        // those titles are already visible without scrolling.
        if (this.mUpdateDirection == Direction.Right) {
        	if (this.mCurrentPageIndex == 0) {
        		this.mFocusView.locationTitleFocus(this.getChildAt(1));
        	}else if(this.mCurrentPageIndex == mCategoryAdapter.getCount()-2){
        		this.mFocusView.locationTitleFocus(this.getChildAt(mCategoryAdapter.getCount()-1));
        	}else {
                mScrollView.scrollBy(view.getWidth(),0);
                ++this.mFirstPosition;
            }
        } else if (this.mUpdateDirection == Direction.Left) {
        	// Mirrors the right case: moving left from the last title, or onto the first one, only
        	// moves the focus.
        	if (this.mCurrentPageIndex == mCategoryAdapter.getCount()-1) {
        		this.mFocusView.locationTitleFocus(this.getChildAt(mCategoryAdapter.getCount()-2));
        	}else if(this.mCurrentPageIndex == 1){
        		this.mFocusView.locationTitleFocus(this.getChildAt(0));
        	}else {
                mScrollView.scrollBy(-view.getWidth(),0);
                this.mFocusView.locationTitleFocus(this.getChildAt(position));
                --this.mFirstPosition;
            }
        } 
    }
    
    /**
     * Sets the old title to the normal color and the new one to the focused color. Both positions
     * need a child view, since getChildAt's result is used directly.
     */
    public void setTextSize(int oldPostion,int newPostion){
    	
    	View prev = this.getChildAt(oldPostion).findViewById(R.id.category_text);
		if (prev != null) {
			if (prev instanceof TextView) {
				((TextView) prev).setTextColor(this.getResources().getColor(R.color.letv_text_normal_color));
			} 
		}
		
		View current = this.getChildAt(newPostion).findViewById(R.id.category_text);
		if (current != null) {
			if (current instanceof TextView) {
				((TextView) current).setTextColor(this.getResources().getColor(R.color.letv_text_focused_color));
			} 
		}
    }

    /**
     * locationScroll must run before the index is stored, because it compares against the previous
     * page.
     */
    public void onPageSelected(int position) {
        this.locationScroll(position);
        this.mCurrentPageIndex = position;
    }

    public void onPageScrollStateChanged(int state) {
        // State 0 is the pager's idle state, so the listener hears only the index where paging
        // came to rest.
        if ((state == 0) && (this.mListener != null)) {
        	this.mListener.onPagerChangerListener(this.mCurrentPageIndex);
        }
    }

    public void setDisplayCategory(int index) {
        this.mCurrentPageIndex = index;
    }

    /**
     * Scrolls the title strip so that the given position is visible.
     * 
     * @param position
     *            position
     */
    public void setLocationFirst(int position) {
        // Keeps the chosen title in the middle of the three visible ones, except at the ends. With
        // 6 categories, position 4 gives scrollXPos 3 (the last three titles) and position 3 gives
        // 2. Positions 0 and 1 leave the scroll alone.
        if ((position > 1) && (mCategoryAdapter.getCount() > VISIBLE_NUM)) {
        	int scrollXPos;
        	if (position >=(mCategoryAdapter.getCount()-2)) {
        		scrollXPos = mCategoryAdapter.getCount() - 3;
        	}else {
        		scrollXPos = position - 1;
        	}
            mScrollView.scrollTo(scrollXPos * mItemWidht, 0);
            this.mFirstPosition = scrollXPos;
        }
    }

    /**
     * first move and Title refresh
     * 
     * @param position
     *            position to show
     */
    public void updateCategorySelect(final int position) {
        // If the highlight is already shown, after 500 ms the strip is scrolled and every visible
        // title is recolored; otherwise the highlight is shown after 300 ms.
        if (mFocusView.isShown()) {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                    ChannelCategoryTitle.this.setLocationFirst(position);
                    int firstPositon = ChannelCategoryTitle.this.getFirstVisiblePosition();
                    int lastPositon = ChannelCategoryTitle.this.getLastVisiblePosition();
    				// Child i shows category firstPositon + i, so only the child at
    				// mCurrentPageIndex - firstPositon gets the focused color.
    				for (int i = 0; i <= (lastPositon - firstPositon); i++) {
    					if ((ChannelCategoryTitle.this.mCurrentPageIndex - firstPositon) != i) {
    						View view = ChannelCategoryTitle.this.getChildAt(i).findViewById(R.id.category_text);
    						if (view != null) {
    							if (view instanceof TextView) {
    								((TextView) view).setTextColor(ChannelCategoryTitle.this.getResources().getColor(R.color.letv_text_normal_color));
    							}
    						}
    					} else {
    						View view = ChannelCategoryTitle.this.getChildAt(i).findViewById(R.id.category_text);
    						if (view != null) {
    							if (view instanceof TextView) {
    								((TextView) view).setTextColor(ChannelCategoryTitle.this.getResources().getColor(R.color.letv_text_focused_color));
    							}
    						}
    					}
    				}
    				ChannelCategoryTitle.this.mFocusView.setAnthorView(ChannelCategoryTitle.this.getChildAt(ChannelCategoryTitle.this.mCurrentPageIndex));
                }
            }, 500);
        } else {
            mHandler.postDelayed(new Runnable() {
                public void run() {
                	// Before layout there is no child for the current index, and the refresh is
                	// skipped.
                	if(ChannelCategoryTitle.this.getChildAt(ChannelCategoryTitle.this.mCurrentPageIndex) == null){
                		return;
                	}else{
                		View temp = ChannelCategoryTitle.this.getChildAt(ChannelCategoryTitle.this.mCurrentPageIndex).findViewById(R.id.category_text);
                		if(temp != null){
                			if(temp instanceof TextView){
                				((TextView) temp).setTextColor(ChannelCategoryTitle.this.getResources().getColor(R.color.letv_text_focused_color));
                			}
                		}
                		ChannelCategoryTitle.this.mFocusView.showChannelCategoryFocus();
                    	ChannelCategoryTitle.this.setLocationFirst(position);
                    	ChannelCategoryTitle.this.mFocusView.setAnthorView(ChannelCategoryTitle.this.getChildAt(ChannelCategoryTitle.this.mCurrentPageIndex));
                    	ChannelCategoryTitle.this.mFocusView.setVisibility(View.VISIBLE);
                	}
                }
            }, 300);
        }
    }

    public void setViewPager(ViewPager viewPager) {
        this.mPager = viewPager;
        // Registers this view as the pager's listener, replacing any previous one, and takes the
        // pager's current page as the selection.
        this.mPager.setOnPageChangeListener(this);
        this.mCurrentPageIndex = this.mPager.getCurrentItem();
    }

    private HorizontalScrollView mScrollView;

    public void setScrollView(HorizontalScrollView scrollView) {
        mScrollView = scrollView;
    }

    /**
     * Lays the titles out as a single row of fixed-width columns: for example, 5 titles at 200 px
     * give a 1000 px wide grid. The LinearLayout parameters assume that the parent is a
     * LinearLayout.
     */
    public void initDisplay() {
        mCategoryAdapter.updateDefinedTitle();

        // One column per category keeps every title in the same row.
        setNumColumns(mCategoryAdapter.getCount());
        mCategoryAdapter.notifyDataSetChanged();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mCategoryAdapter.getCount()
                * (mItemWidht),
                LinearLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        setColumnWidth(mItemWidht);
        setHorizontalSpacing(0);
        setStretchMode(GridView.NO_STRETCH);
    }

    enum Direction {
        None, Left, Right
    };

    /**
     * Supplies the titles from the channel_tab_title string array, in array order.
     */
    class CategoryAdapter extends BaseAdapter {
        private List<String> mCategoryList = new ArrayList<String>();

        public CategoryAdapter(ChannelCategoryTitle owner) {
            String[] arrayOfString = owner.getContext().getApplicationContext()
                    .getResources().getStringArray(R.array.channel_tab_title);
            if ((arrayOfString != null) && (arrayOfString.length > 0))
                for (int i = 0;; ++i) {
                    if (i >= arrayOfString.length)
                        return;
                    this.mCategoryList.add(arrayOfString[i]);
                }
        }
        
        public void updateDefinedTitle() {
        }
        public int getCount() {
            return this.mCategoryList.size();
        }

        public Object getItem(int position) {
            return this.mCategoryList.get(position);
        }

        public long getItemId(int position) {
            // Every item reports id 0.
            return 0L;
        }

        public View getView(int position, View convertView,
                ViewGroup parent) {
            ViewHolder holder;
            // A new item view is inflated only when none is recycled; its TextView is cached in a
            // ViewHolder tag.
            if (convertView == null) {
                holder = new ViewHolder(this);
                convertView = LayoutInflater
                        .from(ChannelCategoryTitle.this.getContext()
                                .getApplicationContext()).inflate(
                        R.layout.item_category_title, null);
                holder.name = ((TextView) convertView.findViewById(R.id.category_text));
                convertView.setTag(holder);
                // Items don't take focus; selection is shown by FocusView and by text color
                // instead.
                convertView.setFocusable(false);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.name.setText(this.mCategoryList.get(position));
            return convertView;
        }

        public class ViewHolder {
            public TextView name;

            public ViewHolder(ChannelCategoryTitle.CategoryAdapter adapter) {
            }
        }
    }

    /**
     * Callback that receives the page index each time the pager comes to rest.
     */
    public interface PageChangeListener {
        public void onPagerChangerListener(int value);
    }

    private PageChangeListener mListener;

    public void setListener(PageChangeListener listener) {
        this.mListener = listener;
    }
}
