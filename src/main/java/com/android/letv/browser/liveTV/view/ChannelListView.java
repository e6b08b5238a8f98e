/*
 * Shows the live TV channels of one category in a ListView, keeps a shared FocusView highlight on
 * the selected row and reports hovered and clicked channels to a listener. show() loads a category
 * through refeshChannel, which builds or updates the adapter from the ChannelManager singleton,
 * and then schedules selection of the current channel after a 200 ms delay. Each selection change
 * moves the highlight and, after a one-second debounce through mHandler, reports the hovered
 * channel's ename. Up or down at a list edge asks ChannelMenu to switch category, and
 * dispatchKeyEvent throttles repeated presses using the interval that onKey sets. setFocusView and
 * setChannelMenu must be called before selection or key events arrive, because those paths use
 * both without null checks.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.LiveTvActivity;
import com.android.letv.browser.liveTV.adapter.ChannelListAdapter;
import com.android.letv.browser.liveTV.model.ChannelInfo;
import com.android.letv.browser.liveTV.view.ChannelMenu.OnChannelChangedListener;
import com.android.letv.browser.liveTV.widget.FocusView;

import java.util.List;

/**
 * Registers itself as the key, click and selection listener of the inner ListView, so all list
 * interaction passes through the overrides below.
 */
public class ChannelListView extends FrameLayout implements View.OnKeyListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener{

	public interface OnChannelListviewSwitchListener {
		public void toPreListview();
		public void toNextListview();
	}

	private String TAG = "ChannelListview";
	/**
	 * Value 1 means row 0 of the list is a header, so updateChannelHovered shifts positions by
	 * one; stays -1 until setChannelType is called.
	 */
	private int mType = -1;
	private View mHeaderView = null; 
	/**
	 * Gates hover messages and highlight moves; set by show() and setShowCategory(), cleared by
	 * hide().
	 */
	private boolean mIsShow = false;
	/**
	 * True while a delayed selection runnable is pending; each of those runnables sets it back to
	 * false when it runs.
	 */
	boolean mSmoothing = false;
	/**
	 * Delay in milliseconds before the posted selection runnables run.
	 */
	private final int MOVE_DURATION = 200;
	private final int MOVE_DEFAULT = 150;
	private final int MOVE_PAGE_CHANGED = 500;
	private int mSize = 0;
	private final int WHAT_RESET_SELECTION = 1;
	private final int WHAT_RESET_SMOOTHING = 2;	
	public static final int MESSAGE_SHOW_DEFINED_CHANNEL = 1;
	/**
	 * The only message the handler acts on; arg1 carries the list position, and -1 is ignored.
	 */
	private final int MSG_UPDATE_CHANNEL_HOVER = 1;
	private int mScreenHeight = 0;
	/**
	 * A no-argument Handler uses the looper of the thread that builds this view, so delayed hover
	 * updates and posted runnables run on that thread.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_CHANNEL_HOVER:
				if(msg.arg1 != -1){
					updateChannelHovered(msg.arg1);
				}
				break;
			}
		}

	};
	private ChannelManager mChannelManager;
	private ChannelCategoryManager mCategoryManager;
	ListView mChannelList;
	boolean initialized = false;
	private ChannelMenu mChannelMenu;
	OnChannelChangedListener mChannelChangedListener;
	FocusView mFocusView;
	private LayoutAnimationController mController;
	String mCategoryCode;
	private Animation mNoMoreUpAnim;
	private Animation mNoMoreDownAnim;
	
	/**
	 * On focus loss the pending hover update is dropped and the listener is told nothing is
	 * hovered, so a stale hover cannot fire after focus leaves. Assumes mChannelAdapter already
	 * exists when focus changes.
	 */
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				mChannelAdapter.setListHasFocus(true);
			} else {
				mChannelAdapter.setListHasFocus(false);
				mHandler.removeMessages(MSG_UPDATE_CHANNEL_HOVER);
				if(mChannelChangedListener != null){
					mChannelChangedListener.onChannelHovered(null);
				}
				
			}

		}

	};
	/**
	 * Last row view passed to onItemSelected; may be null.
	 */
	private View currentSelectedChannelItem;
	/**
	 * Handler of the hosting LiveTvActivity, used to ask it for the user-defined channel screen.
	 */
	private Handler mLiveTvActivityHandler;
	/**
	 * Minimum milliseconds between accepted up/down presses: 0 at first, 72 for moves inside the
	 * list, 380 after a category switch.
	 */
	private Integer mKeyRepeatInterval = 0;
	/**
	 * Uptime of the last accepted up/down press; -1 before the first one.
	 */
	private long mLastKeyDownTime = -1L;
	private TextView mAddHelp;
	ChannelListAdapter mChannelAdapter;
	private ImageView mNextIndicatorImage;

	/**
	 * The context must be a LiveTvActivity or the cast throws; the layout is built with the
	 * application context and the activity only supplies its handler.
	 */
	public ChannelListView(Context context) {
		this(context.getApplicationContext(), null, 0);
		mLiveTvActivityHandler = ((LiveTvActivity)context).getHandler();
	}

	public ChannelListView(Context context, AttributeSet attrs) {
		this(context.getApplicationContext(), attrs, 0);
		mLiveTvActivityHandler = ((LiveTvActivity)context).getHandler();
	}

	/**
	 * Leaves mLiveTvActivityHandler null when called directly, so row 0 of category "5" then sends
	 * no message. Inflates the layout into this frame, wires the list listeners and reads the
	 * screen height.
	 */
	public ChannelListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflate(context, R.layout.channel_list, this);
		mChannelList = (ListView) this.findViewById(R.id.channellist);
		mAddHelp = (TextView) this.findViewById(R.id.add_help);
		mNextIndicatorImage = (ImageView) this.findViewById(R.id.next_category_indicator);
		mChannelList.setOnItemSelectedListener(this);
		mChannelList.setOnItemClickListener(this);
		mChannelList.setOnKeyListener(this);
		mChannelList.setOnFocusChangeListener(mOnFocusChangeListener);
		mChannelManager = ChannelManager.getInstance(context.getApplicationContext());
		mCategoryManager = ChannelCategoryManager.getInstance(context.getApplicationContext());
		DisplayMetrics dm = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(dm);
		mScreenHeight = dm.heightPixels;
		AnimationSet as = (AnimationSet) AnimationUtils.loadAnimation(getContext(),
				R.anim.channel_list_left_slip_in);
		// Each row starts its slide-in 0.2 of the animation's duration after the previous row;
		// applied only when show() is called without refresh.
		mController = new LayoutAnimationController(as, 0.2f);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	
	public void setFocusView(FocusView view) {
		mFocusView = view;
	}
	
	public void setChannelMenu(ChannelMenu menu) {
		mChannelMenu = menu;
	}
	
	public void setOnChannelChangedListener(OnChannelChangedListener listener) {
		this.mChannelChangedListener = listener;
	}
	
	public void setSelectedChannel(int pos) {
		mChannelList.setSelection(pos);
	}
	
	public View getCurrentSelectedChannelItem() {
		return currentSelectedChannelItem;
	}

	/**
	 * The highlight moves only when the row exists, the view is shown and the list has focus; a
	 * hidden FocusView is first switched to list style and made visible. The delayed runnables
	 * below call this directly when the list already sits on the target row. No hover is reported
	 * while the menu's focus is on the category column.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		currentSelectedChannelItem = view;
		if (view != null && mIsShow && mChannelList.hasFocus()) {
			if (mFocusView.isShown()) {
				mFocusView.setAnthorView(view);
				
			} else {
				mFocusView.showChannelListFocus();
				mFocusView.setAnthorView(view);
				mFocusView.setVisibility(View.VISIBLE);
				
			}
		}
		if (!mChannelMenu.focusOnCategory) {
			sendChannelHoverMessage(position);
		}
	}
	
	/**
	 * Returns null when nothing is selected (position -1); the raw list position is used as the
	 * adapter index with no header offset.
	 */
	public ChannelInfo getSelectedChannel() {
		int pos = mChannelList.getSelectedItemPosition();
		ChannelInfo channel = null;
		if (pos >= 0) {
			channel = mChannelAdapter.getItem(pos);
		}
		return channel;
	}
	
	/**
	 * Debounces hovers: each call drops the pending message, so only a position held for one
	 * second reaches updateChannelHovered. Selecting rows 3, 4 and 5 within a second reports only
	 * row 5. Does nothing while hidden.
	 */
	private void sendChannelHoverMessage(int index) {
		if(mIsShow){
			mHandler.removeMessages(MSG_UPDATE_CHANNEL_HOVER);
			Message msg = new Message();
			msg.what = MSG_UPDATE_CHANNEL_HOVER;
			msg.arg1 = index;
			mHandler.sendMessageDelayed(msg, 1000);
		}
	}
	
	/**
	 * With mType 1, row 0 reports null and row 3 maps to adapter item 2; otherwise the position is
	 * used as is. Any exception from getItem ends the call without notifying the listener, and an
	 * empty ename is reported as null.
	 */
	final void updateChannelHovered(int position){
		if(mChannelAdapter != null){
			if(mChannelChangedListener != null){
				ChannelInfo channel = null;
				// type 1: the first row is a header, channels start at position 1
				if(mType == 1){
					if(position == 0){
						mChannelChangedListener.onChannelHovered(null);
						return;
					}else{
						try {
							channel = mChannelAdapter.getItem(position - 1);
						} catch (Exception e) {
							return;
						}
					}
					
					if(channel != null && !TextUtils.isEmpty(channel.channel_ename)){
						mChannelChangedListener.onChannelHovered(channel.channel_ename);
					}else{
						mChannelChangedListener.onChannelHovered(null);
					}
				}else{
					try {
						channel = mChannelAdapter.getItem(position);
					} catch (Exception e) {
						return;
					}
					if(channel != null && !TextUtils.isEmpty(channel.channel_ename)){
						mChannelChangedListener.onChannelHovered(channel.channel_ename);
					}else{
						mChannelChangedListener.onChannelHovered(null);
					}
				}
				
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}
	
	/**
	 * Category codes decide what a row means: in "2" and "5", row 0 is an action row, and other
	 * rows up to the adapter count are passed straight to getItem.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(mChannelAdapter != null){
			if(mChannelChangedListener != null){
				if("2".equals(mCategoryCode)) {
					if(position == 0){
			    		// The menu is marked as showing the collection view before the listener
			    		// opens the manager.
			    		mChannelMenu.setShowCollectionView(true);
			    		mChannelChangedListener.onShowCollectionMangeView();
					}else if(position <= mChannelAdapter.getCount()){
						ChannelInfo channel = null;
						channel = mChannelAdapter.getItem(position);
						if(channel != null && !TextUtils.isEmpty(channel.channel_ename)){
							mChannelChangedListener.onChannelSelected(channel.channel_ename);
						}else{
							mChannelChangedListener.onChannelSelected(null);
						}
					}
				} else if("5".equals(mCategoryCode)) {
					if(position == 0){
						if(mLiveTvActivityHandler != null) {
							// Without the activity handler this tap has no effect.
							mLiveTvActivityHandler.sendEmptyMessage(MESSAGE_SHOW_DEFINED_CHANNEL);
						}
					} else if(position <= mChannelAdapter.getCount()) {
						ChannelInfo channel = null;
						channel = mChannelAdapter.getItem(position);
						if (channel != null && !TextUtils.isEmpty(channel.channel_ename)) {
							mChannelChangedListener.onChannelSelected(channel.channel_ename);
						} else {
							mChannelChangedListener.onChannelSelected(null);
						}
					}
				} else {
					if ("1" == mCategoryCode) {
						ChannelInfo channel = null;
						channel = mChannelAdapter.getItem(position);
						if (channel != null && !TextUtils.isEmpty(channel.channel_ename)) {
							mChannelChangedListener.onChannelSelected(channel.channel_ename);
						} else {
							mChannelChangedListener.onChannelSelected(null);
						}
					} else {
						// Positions at or past the adapter count are ignored.
						if(position < mChannelAdapter.getCount()){
							ChannelInfo channel = null;
							channel = mChannelAdapter.getItem(position);
							if(channel != null && !TextUtils.isEmpty(channel.channel_ename)){
								mChannelChangedListener.onChannelSelected(channel.channel_ename);
							}else{
								mChannelChangedListener.onChannelSelected(null);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Consumes up/down at the list edges: on the first row, up moves to the previous category if
	 * one exists, or else plays a bounce on the list, the highlight and a visible indicator; down
	 * on the last row works the same way toward the next category. Inside the list it sets the 72
	 * ms throttle and falls through. Returning false lets the ListView handle the key, which
	 * happens only when the FocusView reports it can move.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean res = true;
		if (v == mChannelList && event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_UP:
				updateFocusAnimStatus(true);
				if (mChannelList.getSelectedItemPosition() == 0) {
					if (mCategoryManager.getCurrentCategoryIndex() > 0) {
						synchronized (mKeyRepeatInterval) {
							// After a category switch, a held key gets through at most once per
							// 380 ms, against once per 72 ms inside a list.
							mKeyRepeatInterval = 380;
						}
						mChannelMenu.setSelectedPreviousCategory();
						playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
					}else{
						if (mNoMoreUpAnim == null) {
							mNoMoreUpAnim = AnimationUtils.loadAnimation(getContext(), R.anim.no_more_up_item);
						}
						mChannelList.startAnimation(mNoMoreUpAnim);
						mFocusView.startAnimation(mNoMoreUpAnim);
						if (mNextIndicatorImage.isShown()) {
							mNextIndicatorImage.startAnimation(mNoMoreUpAnim);
						}
					}
					return res;
				}
				mKeyRepeatInterval = 72;
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				updateFocusAnimStatus(false);
				if (mChannelList.getSelectedItemPosition() == mChannelList.getCount() - 1) {
					// The last category has index size - 1, so down on the last row of the last
					// category bounces.
					if (mCategoryManager.getCurrentCategoryIndex() < mCategoryManager.getCategoryList().size() - 1) {
						synchronized (mKeyRepeatInterval) {
							mKeyRepeatInterval = 380;
						}
						mChannelMenu.setSeletctedNextCategory();
						playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
					}else{
						if (mNoMoreDownAnim == null) {
							mNoMoreDownAnim = AnimationUtils.loadAnimation(getContext(), R.anim.no_more_down_item);
						}
						mChannelList.startAnimation(mNoMoreDownAnim);
						mFocusView.startAnimation(mNoMoreDownAnim);
						if (mNextIndicatorImage.isShown()) {
							mNextIndicatorImage.startAnimation(mNoMoreDownAnim);
						}
					}
					return res;
				}
				mKeyRepeatInterval = 72;
				break;
			}
			
			
		} 
		// Reached for every key and action not consumed at an edge, including key-up events.
		res = mFocusView.canMove() ? false : true;
		return res;

	}

	/**
	 * A null list from the manager leaves the adapter and list untouched. The first non-null list
	 * creates the adapter; later ones reuse it through updateData.
	 */
	public void refeshChannel(String category) {
		mCategoryCode = category;
    	ChannelManager channelManager = mChannelManager;
    	
    	List<ChannelInfo> channels = channelManager.getChannelList(mCategoryCode);
    	if (channels != null) {
    		if (mChannelAdapter == null) {
    			mChannelAdapter = new ChannelListAdapter(getContext(),channels,channelManager.getCurrentChannel(), mCategoryCode);
    			mChannelList.setAdapter(mChannelAdapter);
    		} else {
    			if ("5".equals(category)) {
					// Category "5" shows the help text when it has no entries, or only one entry
					// with no stream url; this check runs only on the reuse path.
					if (channels.size() == 0
							|| (channels.size() == 1 && channels.get(0).streamUrl == null)) {
						mAddHelp.setVisibility(View.VISIBLE);
					} else {
						mAddHelp.setVisibility(View.GONE);
					}
				} else {
					mAddHelp.setVisibility(View.GONE);
				}
    			mChannelAdapter.updateData(channelManager.getCurrentChannel(),mCategoryCode, channels);
    		}

    	}
    }
	
	public void setChannelType(int type) {
		mType = type;
	}
	
	public void setSize(int size) {
		mSize = size;
	}

	/**
	 * Adds a row at position 0 of the ListView; onItemClick treats position 0 of codes "2" and "5"
	 * as such a row.
	 */
	public void addHeaderForCollection(){
		mHeaderView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.item_channel_head, null);
		mChannelList.addHeaderView(mHeaderView);
	}

	public void addHeaderForDefine(){
		mHeaderView = LayoutInflater.from(getContext().getApplicationContext()).inflate(R.layout.item_channel_defined_files, null);
		mChannelList.addHeaderView(mHeaderView);
	}
	
	/**
	 * Index below 1 is clamped to 1 and the list selects targetPosition - 1, so index 0 or 1
	 * selects row 0 and index 4 selects row 3. The hover message sent at once uses the selection
	 * before the runnable runs, and a later onItemSelected may replace it. Without an adapter the
	 * highlight is hidden.
	 */
	private void setSelectedCurrentChannel() {
		if (mChannelAdapter != null) {
			int index = mChannelManager.getCurrentChannelIndex(mCategoryCode);
			final int targetPosition = index < 1 ? 1 : index;
			mSmoothing = true;
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mSmoothing = false;
			    	int selectionPosition = mChannelList.getSelectedItemPosition();
					if("2".equals(mCategoryCode)){
						// The list is already on the target row, so onItemSelected is called
						// directly to still place the highlight and send a hover.
						if (selectionPosition == targetPosition - 1) {
							View currentChannel = mChannelList.getSelectedView();
							onItemSelected(mChannelList, currentChannel, targetPosition - 1, 0);
						} else if (targetPosition == 1 && selectionPosition == 0) {
							View currentChannel = mChannelList.getSelectedView();
							onItemSelected(mChannelList, currentChannel, targetPosition - 1, 0);
						} else {
							mChannelList.setSelection(targetPosition - 1);
						}
					}else{
						if (selectionPosition == targetPosition - 1) {
							View currentChannel = mChannelList.getSelectedView();
							onItemSelected(mChannelList, currentChannel, targetPosition - 1, 0);
						}else{
							mChannelList.setSelection(targetPosition - 1);
						}
					}
				}
			}, MOVE_DURATION);
			sendChannelHoverMessage(mChannelList.getSelectedItemPosition());
		}else{
			mFocusView.setVisibility(View.GONE);
		}
	}	

	/**
	 * Hides the highlight, then after 200 ms selects the row at the adapter's count minus one and
	 * re-runs onItemSelected if the list was already there.
	 */
	public void setSelectLastChannel(){
		
		if(mChannelAdapter != null && mChannelAdapter.getCount() > 0){
			
			resetFocus();
			
			mSmoothing = true;
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mSmoothing = false;
					int selectionPosition = mChannelAdapter.getCount() - 1;
					int currentPosition = mChannelList.getSelectedItemPosition();
					mChannelList.setSelection(selectionPosition);
					if (currentPosition == selectionPosition) { 
						View currentChannel = mChannelList.getSelectedView();
						onItemSelected(mChannelList, currentChannel, selectionPosition, 0);
					}
				}
			},MOVE_DURATION);
			
		}
    }
	
	/**
	 * Same as setSelectLastChannel but for row 0.
	 */
	public void setSelectFirstChannel(){
		if(mChannelAdapter != null && mChannelAdapter.getCount() >0 ){
			resetFocus();
			
			mSmoothing = true;
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mSmoothing = false;
					int currentPosition = mChannelList.getSelectedItemPosition();
					int selectionPosition = 0;
					mChannelList.setSelection(selectionPosition);
					if (currentPosition == selectionPosition) { 
						View currentChannel = mChannelList.getSelectedView();
						onItemSelected(mChannelList, currentChannel, selectionPosition, 0);
					}
					
				}
			},MOVE_DURATION);

		}
	}
	
	/**
	 * onItemSelected makes the highlight visible again on the next selection while the list has
	 * focus.
	 */
	private void resetFocus(){
		mFocusView.setVisibility(View.GONE);
	}
	
	public void setShowCategory(boolean show){
		mIsShow = show;
	}

	/**
	 * While shown, an up/down press within mKeyRepeatInterval ms of the last accepted one is
	 * swallowed. With interval 72 and a press accepted at 1000, a press at 1050 returns true
	 * unseen, while one at 1080 passes and becomes the new reference. Swallowed presses leave
	 * mLastKeyDownTime unchanged; other keys and key-up events pass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if(!isShown()){
    		return super.dispatchKeyEvent(event);
    	}else{
    		if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_DPAD_UP:
				case KeyEvent.KEYCODE_DPAD_DOWN:
					long now = SystemClock.uptimeMillis();
					if (now - mLastKeyDownTime < mKeyRepeatInterval) {
						return true;
					}
					mLastKeyDownTime = now;
					break;
				}
			}
    		return super.dispatchKeyEvent(event);
    	}
	}

	public boolean checkCurrentList() {
		if (mChannelAdapter == null) {
			return false;
		}
		return mChannelAdapter.checkCurrentList();
	}

	/**
	 * 更新数据时mChannelList会自动跳到顶部，本函数用于处理更新数据时mChannelList停在原来位置
	 */
	public void setSelectionWithoutJumpToTop(boolean hasfocus){
		// An empty list has no row to anchor, so the highlight is hidden.
		if (mChannelList.getCount() == 0) {
			mFocusView.setVisibility(View.GONE);
			mSmoothing = false;
			return;
		}

		// Without focus the list falls back to selecting the current channel.
		if (hasfocus == false) {
			mSmoothing = false;
			setSelectedCurrentChannel();
			return;
		}
    	// Finds the selected row among the visible children: first visible 10 and selected 12
    	// gives child 2, whose top offset then pins row 12 at the same pixel position. No
    	// selection (-1) gives a negative value and returns.
    	int firstPos = mChannelList.getFirstVisiblePosition();
    	int targetPos = mChannelList.getSelectedItemPosition();
    	int selectionPosition = targetPos - firstPos;
    	if(selectionPosition <= -1){
    		mSmoothing = false;
    		return;
    	}
    	View view = mChannelList.getChildAt(selectionPosition);
    	// The selected row may not be laid out as a child yet.
    	if(view == null){
    		return;
    	}
    	int top = view.getTop();
    	mChannelList.setSelectionFromTop(firstPos+selectionPosition, top);
    	sendChannelHoverMessage(targetPos);
    	mSmoothing = true;
		// After 200 ms the highlight is switched to list style and anchored on whatever row is
		// then selected.
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mSmoothing = false;
				mFocusView.showChannelListFocus();
				View currentChannel = mChannelList.getSelectedView();
				if(currentChannel != null){
					if (mFocusView.isShown()) {
						mFocusView.setAnthorView(currentChannel);
					} else {
						mFocusView.setAnthorView(currentChannel);
						mFocusView.setVisibility(View.VISIBLE);
					}
				}
			}
		},MOVE_DURATION);
    }
	
	private void updateFocusAnimStatus(boolean isUp) {
		View currentSelectedView = mChannelList.getSelectedView();
		if (currentSelectedView != null) {
			int height = currentSelectedView.getHeight();
			if (isUp) {
				int top = currentSelectedView.getTop();
				if (top - height >= 0) {
				} else {
				}
			} else {
				Rect rect = new Rect();
				currentSelectedView.getGlobalVisibleRect(rect);
				int bottom = rect.top + height;
				if (mScreenHeight - bottom >= height) {
				} else {
				}
			}
		}
	}

	/**
	 * A null category only marks the view shown. Without refresh it loads the category, plays the
	 * row animation, focuses the list and schedules current channel selection. With refresh it
	 * reloads only when the category changed or no adapter exists; otherwise it just refreshes the
	 * current-channel mark and redraws.
	 */
	public void show(String category, boolean refresh) {
		mIsShow = true;
		if (category == null) {
			return;
		}
		if (refresh && category.equals(mCategoryCode)) {
			mSmoothing = true;
		}
		if (refresh == false) {
			mCategoryCode = category;
			refeshChannel(category);
			setVisibility(View.VISIBLE);
			mChannelList.setLayoutAnimation(mController);
			mChannelList.requestFocus();
			setSelectedCurrentChannel();
		} else {
			
			// The refresh path resets to row 0 before any reload.
			mChannelList.setSelection(0);
			if (!category.equals(mCategoryCode)) {
				mCategoryCode = category;
				refeshChannel(category);
			} else {
				if (mChannelAdapter == null) {
					mCategoryCode = category;
					refeshChannel(category);
				} else {
					mChannelAdapter.updateCurrentChannel();
					mChannelAdapter.notifyDataSetChanged();
				}
			}
			if (getVisibility() != View.VISIBLE) {
				setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Clearing mIsShow stops sendChannelHoverMessage and onItemSelected from scheduling hovers or
	 * moving the highlight.
	 */
	public void hide() {
		mIsShow = false;
		setVisibility(GONE);
	}
}
