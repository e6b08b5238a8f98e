/*
 * A live-TV side menu that lays out a category column, a channel list, a channel search panel and
 * a program pane that slides in for the selected channel. Left and right D-pad presses in
 * onKeyDown move focus between these panes, tracked by a set of boolean focus flags that the key
 * handler reads and rewrites. show() uses the channel and category managers to choose which
 * category code to open. hide() closes every pane and puts focus back on the channel list. A
 * shared FocusView, supplied through setFocusView, draws the focus highlight and must be set
 * before the menu is shown, hidden or navigated.
 */
package com.android.letv.browser.liveTV.features.channel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.letv.browser.common.core.debug.logger.Logger;
import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.adapter.ProgramListAdapter;
import com.android.letv.browser.liveTV.features.search.ChannelSearchView;
import com.android.letv.browser.liveTV.model.ChannelCategory;
import com.android.letv.browser.liveTV.model.ProgramData;
import com.android.letv.browser.liveTV.util.ProductUtil;
import com.android.letv.browser.liveTV.view.SplitFocusTipView;
import com.android.letv.browser.liveTV.widget.FocusView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.List;

public class ChannelMenu extends RelativeLayout {

	private ChannelCategoryList mCategoryListView;
	private ChannelListView mChannelListView;
	private ChannelSearchView mChannelSearchView;
	private ChannelManager mChannelManager;
	private ChannelCategoryManager mCategoryManager;
	/**
	 * Focus flags checked by onKeyDown in a fixed order, so the first true flag decides what a key
	 * does; hide() resets the category, program and channel flags to channel focus.
	 */
	public boolean isFocusOnCategory = false;
	public boolean isFocusOnChannel = true;
	private boolean isFocusOnProgram = false;
	private boolean isFocusOnSearchInput = false;
	private boolean isFocusOnSearchSuggest = false;
	/**
	 * Set through setShowCollectionView and consumed by the next show(), which clears it.
	 */
	private boolean isShowCollectionView = false;
	/**
	 * Looked up from the root view in onAttachedToWindow, not from this menu's inflated layout, so
	 * the setVisibility override depends on the view being attached first.
	 */
	private ImageView mChannelBG;
	private ImageView mArrow;
	private RelativeLayout mProgramLayout;
	private SplitFocusTipView mSplitFocusTipView;
	private FocusView mFocusView = null;
	private SplitFocusTipView mTipView;
	private OnChannelChangedListener mChannelChangeListener;
	private ProgramListAdapter mProgramAdapter;
	public interface OnChannelChangedListener {
		void onChannelSelected(String channel);
		void onChannelDismiss();
		void onChannelHovered(String channel);
		void onChannelCategoryChannged(boolean isUserCollection);
		void onShowCollectionMangeView();
	}
	private OnChannelChangedListener mListener;
	private ListView mProgramList = null;
	/**
	 * Read once in init from ProductUtil; decides whether hide() plays the left slide-out
	 * animation.
	 */
	private boolean isShowLeftSlip;
	private HorizontalScrollView mScrollView = null;
	
	/**
	 * Inflates the layout into this view before init(), because init() looks up the inflated
	 * children by id.
	 */
	public ChannelMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.livetv_channel_menu, this);
		init();
	}
	
	public ChannelMenu(Context context) {
		this(context, null);
	}
	
	public ChannelMenu(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	/**
	 * Gets the manager singletons through the application context, finds the child views and wires
	 * the program list's selection handling.
	 */
	private void init() {
		isShowLeftSlip = ProductUtil.showLeftSlip(getContext().getApplicationContext());
		mChannelManager = ChannelManager.getInstance(getContext().getApplicationContext());
		mCategoryManager = ChannelCategoryManager.getInstance(getContext().getApplicationContext());
		mCategoryListView = (ChannelCategoryList) findViewById(R.id.channel_category_list);
		mChannelListView = (ChannelListView) findViewById(R.id.channel_list_list);
		mChannelSearchView = (ChannelSearchView) findViewById(R.id.channel_search);
		mProgramLayout = (RelativeLayout) findViewById(R.id.mProgramLayout);
		mProgramList = (ListView) findViewById(R.id.program_list);
		mArrow = (ImageView) findViewById(R.id.arrow);
		// ListView shows or hides a registered empty view by adapter content; here it is forced
		// hidden until the program pane is opened.
		mProgramList.setEmptyView(findViewById(R.id.program_empty));
		mProgramList.getEmptyView().setVisibility(View.GONE);
		
		mProgramList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				final View tmpView = view;
				// Moves the focus highlight only when the program pane owns focus; if the
				// FocusView is hidden it is first switched to the channel-list style and then
				// shown on the selected row.
				if(tmpView != null && mProgramList.isShown() && isFocusOnProgram){
					if(mFocusView.isShown()){
						mFocusView.setAnthorView(tmpView);
					}else{
					    mFocusView.showChannelListFocus();
						mFocusView.setAnthorView(tmpView);
						mFocusView.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		mSplitFocusTipView = (SplitFocusTipView) findViewById(R.id.split_focus_tip_view_1);
		
		// Gives both lists a reference back to this menu.
		mCategoryListView.setChannelMenu(this);
		mChannelListView.setChannelMenu(this);
	}
	
	/**
	 * The same listener goes to the channel list and search view, and is kept here so hide() can
	 * report onChannelDismiss.
	 */
	public void setOnChannelChangedListener(OnChannelChangedListener listener) {
		mChannelChangeListener = listener;
		mChannelListView.setOnChannelChangedListener(listener);
		mChannelSearchView.setOnChannelChangedListener(listener);
	}
	
	public void setSelectedChannel(int channelIndex) {
	}
	
	/**
	 * The channel list jumps to its last channel only when the category selection actually moved,
	 * so moving up crosses into the bottom of the previous category.
	 */
	public void setSelectedPreviousCategory() {
		if(mCategoryListView.setPreviousSelection()){
			mChannelListView.setSelectLastChannel();
		}
	}

	/**
	 * Mirror of the previous method: a successful move to the next category selects its first
	 * channel.
	 */
	public void setSelectedNextCategory() {
		if(mCategoryListView.setNextSelection()){
			mChannelListView.setSelectFirstChannel();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mChannelBG = (ImageView) getRootView().findViewById(R.id.channel_bg);
		mTipView = (SplitFocusTipView) getRootView().findViewById(R.id.split_focus_tip_view_2);
	}
	
	/**
	 * Passes the one FocusView to every pane so they share a single highlight.
	 */
	public void setFocusView(FocusView mFocusView) {
		this.mFocusView = mFocusView;
		mCategoryListView.setFocusView(mFocusView);
		mChannelListView.setFocusView(mFocusView);
		mChannelSearchView.setFocusView(mFocusView);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void setVisibility(int visibility) {
		// Keeps the separate background image in step with the menu's own visibility.
		super.setVisibility(visibility);
		mChannelBG.setVisibility(visibility);
	}
	
	/**
	 * Has no effect while the menu is already on screen.
	 */
	public void show() {
		if (!isShown()) {
			setVisibility(View.VISIBLE);
			mArrow.setVisibility(View.VISIBLE);
			// Starts from the playing channel's category. When the manager's current category is
			// "1" or "2", that code is kept if a collection view was requested or the channel
			// exists in it; otherwise the channel's own category is used. Example: channel in "7",
			// current "2" holding the channel opens "2"; current "4" opens "7" and sets "7" as
			// current.
			String code = mChannelManager.getCurrentChannel().channelCategory;
			String currentCode = ChannelCategoryManager.getInstance(getContext()).getCurrentCategoryCode();
			if (currentCode.equals("1")
					|| currentCode.equals("2")) {
				if(isShowCollectionView) {
					setShowCollectionView(false);
					code = currentCode;
				} else if(mChannelManager.channelExist(currentCode, mChannelManager.getCurrentChannel())) {
					code = currentCode;
				}
			} else {
				mCategoryManager.setCurrentCategoryCode(code);
			}
			mCategoryListView.show(code);
			mSplitFocusTipView.show();
			// Focus is requested on the channel list before it is filled with the chosen category.
			mChannelListView.requestFocus();
			mChannelListView.show(code, false);
		}
	}
	
	/**
	 * Same sequence as show(), but always opens category "5" without consulting the managers and
	 * leaves the arrow as it is.
	 */
	public void showDefinedChannel() {
		if (!isShown()) {
			setVisibility(View.VISIBLE);
			String code = "5";
			mCategoryListView.show(code);
			mSplitFocusTipView.show();
			mChannelListView.requestFocus();
			mChannelListView.show(code, false);
		}
	}

	public void hide() {
		// Runs only from VISIBLE; the slide-out animation is started before the children and the
		// menu are set to GONE.
		if(getVisibility() == View.VISIBLE){
			if(isShowLeftSlip){
				Animation left_out = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.livetv_left_slip_out);
				startAnimation(left_out);
			}
			if(mChannelChangeListener != null){
				mChannelChangeListener.onChannelDismiss();
			}
			mFocusView.setVisibility(View.GONE);
			mFocusView.clearFocus();
			mCategoryListView.hide();
			mChannelListView.hide();
			mSplitFocusTipView.hide();
			mTipView.setVisibility(View.GONE);
			mProgramList.setVisibility(View.GONE);
			mProgramList.getEmptyView().setVisibility(View.GONE);
			mChannelSearchView.setVisibility(View.GONE);
			setVisibility(View.GONE);
			isFocusOnCategory = isFocusOnProgram = false;
			isFocusOnChannel = true;
		}
	}
	
	/**
	 * A null category list leaves the existing categories in place.
	 */
	public void refreshCategory() {
		List<ChannelCategory> categories = mCategoryManager.getCategoryList();
		if (categories != null) {
			mCategoryListView.setCategories(categories);
		}
	}
	
	public void refreshCategory(String category) {
		mCategoryListView.show(category);
	}
	
	public void setShowCollectionView(boolean value) {
		this.isShowCollectionView = value;
	}
	
	/**
	 * Returns true whenever a channel is selected, even with no programs, so the key handler moves
	 * focus to the program pane; false leaves focus on the channel list. The slide-in listener
	 * shows the tip view and hides the arrow as the animation starts.
	 */
	private boolean showProgramList(){
		boolean showProgram = false;
		final ChannelInfo channelInfo = mChannelListView.getSelectedChannel();
		if(channelInfo != null){
			Animation right_in = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.livetv_right_slip_in);
			right_in.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					mTipView.setVisibility(View.VISIBLE);
					mArrow.setVisibility(View.GONE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {}
				
				@Override
				public void onAnimationEnd(Animation animation) {}
			});
			mProgramLayout.startAnimation(right_in);
			if(mProgramAdapter == null){
				mProgramAdapter = new ProgramListAdapter(getContext());
			}
			
			final List<ProgramData> programList = mChannelManager.getProgramList(channelInfo);
			// A null list hides the program list and shows the empty view; an empty list is still
			// bound to the adapter but only the empty view is shown.
			if(programList == null){
				mProgramList.setVisibility(View.GONE);
				mProgramList.getEmptyView().setVisibility(View.VISIBLE);
				mTipView.setSplitView(mChannelListView.getCurrentSelectedChannelItem());
				showProgram = true;
			}else{
				mProgramAdapter.setProgramList(programList);
				mProgramList.setAdapter(mProgramAdapter);
				if(programList.size() == 0){
					mProgramList.getEmptyView().setVisibility(View.VISIBLE);
					mTipView.setSplitView(mChannelListView.getCurrentSelectedChannelItem());
				}else{
					mProgramList.setVisibility(View.VISIBLE);
					// Posted so focus and selection are applied after the newly bound adapter has
					// been laid out; the selection lands on the program the manager reports as
					// current.
					mProgramList.post(new Runnable() {
						public void run() {
							mProgramList.requestFocus();
							ProgramData currentProgram = mChannelManager.getCurrentProgramData(programList);
							mProgramAdapter.setCurrentProgramInfo(currentProgram);
							mProgramList.requestFocus();
							int currentPos = getCurrentProgramPos(programList, currentProgram);
							mProgramList.setSelection(currentPos);//定位到播放节目
							mTipView.setSplitView(mChannelListView.getCurrentSelectedChannelItem());
						}
					});
				}
				showProgram = true;
			}
		}
		return showProgram;
	}
	/**
	 * Returns the index of the last entry whose begin time equals the given program's, or 0 when
	 * the program is null or nothing matches. Example: begin times A, B, C with current B gives 1.
	 */
	private int getCurrentProgramPos(List<ProgramData> list, ProgramData program){
		int currentPos = 0;
		if(program == null){
			return currentPos;
		}
		for (int i = 0; i < list.size(); i++) {
			ProgramData p = list.get(i);
			if(program.getBeginTime().equals(p.getBeginTime())){
				currentPos = i;
			}
		}
		return currentPos;
	}
	/**
	 * All hiding waits for the animation end so the pane stays visible while it slides out; the
	 * arrow comes back at that point.
	 */
	private void hideProgramList(){
		Animation right_out = AnimationUtils.loadAnimation(getContext().getApplicationContext(), R.anim.livetv_right_slip_out);
		right_out.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				if(mProgramList.isShown()){
					mProgramList.setVisibility(View.GONE);
				}
				mTipView.setVisibility(View.GONE);
				mArrow.setVisibility(View.VISIBLE);
				View empty = mProgramList.getEmptyView();
				if(empty.isShown()){
					empty.setVisibility(View.GONE);
				}
			}
		});
		mProgramLayout.startAnimation(right_out);
	}
	
	public void refreshChannel(String categoryCode) {
		mChannelListView.refreshChannel(categoryCode);
	}
	
	public ChannelListView getChannelListView() {
		return mChannelListView;
	}
	
	public void updateCategory() {
		mCategoryListView.notifyDataSetChanged();
	}
	
	/**
	 * Ignores null and the code already current, so reselecting a category does not reload it.
	 * Code "3" swaps the channel list for the search view; any other code shows the channel list
	 * for that code. The manager's current code is not changed here.
	 */
	void onCategorySelected(String code) {
		if (code == null || code.equals(mCategoryManager.getCurrentCategoryCode())) {
			return;
		} else if (code.equals("3")) {
			mChannelSearchView.setVisibility(View.VISIBLE);
			mChannelListView.hide();
			mArrow.setVisibility(View.GONE);
		} else {
			mChannelSearchView.setVisibility(View.GONE);
			mChannelListView.show(code,true);
			mArrow.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns false for keys it does not handle so the caller can process them. LEFT moves focus
	 * one pane left: program to channel, channel to category, search input at its left edge to
	 * category, suggestions to search input.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isHandledKey = false;
		Logger.d("menu onKeyDown");
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
			Logger.d("KEYCODE_DPAD_LEFT");
			if(isFocusOnProgram){
				hideProgramList();
				isFocusOnProgram = false;
				mChannelListView.requestFocus();
				mChannelListView.setSelectionWithoutJumpToTop(true);
				isFocusOnChannel = true;
			}else if (isFocusOnChannel) {
				isFocusOnChannel = false;
				if(!isFocusOnCategory){
					mFocusView.setVisibility(View.GONE);
				}
				isFocusOnCategory = true;
				mCategoryListView.requestFocus();
			} else if (isFocusOnSearchInput && mChannelSearchView.isFocusOnTheLeftSide()) {
				isFocusOnSearchInput = false;
				isFocusOnCategory = true;
				mCategoryListView.requestFocus();
			} else if (isFocusOnSearchSuggest) {
				mChannelSearchView.requestChannelSearchInputViewFocus();
				isFocusOnSearchSuggest = false;
				isFocusOnSearchInput = true;
			} else {
				return isHandledKey;
			} 
			isHandledKey = true;
			break;
		// RIGHT moves from category to the search input when the current code is "3" and to the
		// channel list otherwise, from channel to the program pane, and from search input at its
		// right edge to the suggestions.
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			Logger.d("KEYCODE_DPAD_RIGHT");
			if(isFocusOnCategory){
				mFocusView.setVisibility(View.GONE);
				isFocusOnCategory = false;

				if (mCategoryManager.getCurrentCategoryCode().equals("3")) {
					mChannelSearchView.requestChannelSearchInputViewFocus();
					isFocusOnSearchInput = true;
					isFocusOnChannel = false;
				} else {
					mChannelListView.requestFocus();
					mChannelListView.setSelectionWithoutJumpToTop(true);
					isFocusOnChannel = true;
				}
			}else if (isFocusOnChannel) {
				if(showProgramList()){
					isFocusOnProgram = true;
					isFocusOnChannel = false;
				}
			} else if (isFocusOnSearchInput && mChannelSearchView.isFocusOnTheRightSide()) {
				// With no suggestions, focus stays put but the key is still reported as handled.
				if (mChannelSearchView.getSuggestCount() > 0) {
					mChannelSearchView.requestChannelSearchSuggestViewFocus();
					isFocusOnSearchSuggest = true;
					isFocusOnSearchInput = false;
				}
			} else {
				return isHandledKey;
			}
			isHandledKey = true;
			break;
		}

		return isHandledKey;
	}
}
