/*
 * Shows one live TV category's channels in a list, keeps a shared FocusView highlight on the
 * selected row, and reports hovered and clicked channels to a ChannelMenu.OnChannelChangedListener
 * by their channel_ename. refreshChannel pulls the category's list from ChannelManager into a
 * ChannelListAdapter, and show/hide decide whether selection changes move the highlight and post
 * hover updates. Hover reports are debounced through mHandler, so only the last selection within
 * one second is reported. D-pad up/down on the first or last row switches category through
 * ChannelMenu or plays a bounce animation. dispatchKeyEvent drops up/down presses that arrive
 * faster than the interval onKey last chose. setFocusView and setChannelMenu must be called before
 * any key or selection event, because those paths use both without null checks.
 */
package com.android.letv.browser.liveTV.features.channel;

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

import com.android.letv.browser.liveTV.LiveTvActivity;
import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.adapter.ChannelListAdapter;
import com.android.letv.browser.liveTV.widget.FocusView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.List;


/**
 * Registers itself on its own ListView as selection, click and key listener, so every row event of
 * the inflated list arrives here.
 */
public class ChannelListView extends FrameLayout implements
	AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener,
	View.OnKeyListener {
    private String TAG = "ChannelListview";
    private ListView mChannelList;
    private TextView mAddHelp;
    private ChannelManager mChannelManager;
    private ChannelListAdapter mChannelListAdapter;
    private FocusView mFocusView;

    /**
     * Read for isFocusOnCategory and isFocusOnChannel, and told to select the previous or next
     * category or to show the collection view.
     */
    private ChannelMenu mChannelMenu;
    private ChannelMenu.OnChannelChangedListener mChannelChangedListener;

    /**
     * True between show (or setShowCategory(true)) and hide; while false, onItemSelected leaves
     * the FocusView alone and sendChannelHoverMessage posts nothing.
     */
    private boolean mIsShow = false;
    /**
     * Set true while a delayed selection runnable is pending and cleared when it runs.
     */
    private boolean mSmoothing = false;
    private ChannelCategoryManager mCategoryManager;
    private ImageView mNextIndicatorImage;
    private Animation mNoMoreDownAnim;
    private Animation mNoMoreUpAnim;
    
 
    /**
     * Codes "1", "2" and "5" get their own click handling; in "2" and "5" row 0 is a header that
     * opens a management screen instead of a channel.
     */
    private String mCategoryCode;
    /**
     * The 0.2 delay makes each row start its slide-in 20% of the animation's duration after the
     * row before it.
     */
    private LayoutAnimationController mController;

    // duration of movement
    private final int MOVE_DURATION = 200;
    // duration of movement default value
    private final int MOVE_DEFAULT = 150;
    private final int MOVE_PAGE_CHANGED = 500;

    private final int WHAT_RESET_SELECTION = 1;
    private final int WHAT_RESET_SMOOTHING = 2;
    
    /**
     * Sent to the activity's handler when the header row of category "5" is clicked; it shares the
     * value 1 with MSG_UPDATE_CHANNEL_HOVER, but the two go to different handlers.
     */
    public static final int MESSAGE_SHOW_DEFINED_CHANNEL = 1;

    /**
     * what of the debounced hover message; arg1 carries the list position, and -1 is ignored.
     */
    private final int MSG_UPDATE_CHANNEL_HOVER = 1;

    /**
     * Uptime of the last accepted up/down press; starting at -1 makes the first interval larger
     * than any repeat limit.
     */
    private long mLastKeyDownTime = -1;
    /**
     * Minimum milliseconds between accepted up/down presses: 0 at first, 72 after a move inside
     * the list, 380 after a category switch.
     */
    private Integer mKeyRepeatInterval = 0;
    private int mSize = 0;
    /**
     * 1 means the list has a header row, so hover positions are shifted down by one before the
     * adapter lookup.
     */
    private int mType = -1;
    private int mScreenHeight = 0;
	private View mHeaderView = null;
    /**
     * Created with no looper argument, so it runs on the thread that builds this view, which is
     * also where the list callbacks post.
     */
    private Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    switch (msg.what) {
		case MSG_UPDATE_CHANNEL_HOVER:
		    if (msg.arg1 != -1) {
			updateChannelHovered(msg.arg1);
		    }
		    break;
	    }
	}
    };

    /**
     * Only the one- and two-argument constructors fill this in; a view built through the
     * three-argument constructor alone leaves it null, and the click path checks for that.
     */
    private Handler mLiveTvActivityHandler;
    
    /**
     * The context must be a LiveTvActivity, or the cast throws; the view itself is built on the
     * application context.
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
     * Inflates the list layout into this frame, wires the list's listeners, fetches the singleton
     * managers, reads the screen height and builds the slide-in layout animation.
     */
    public ChannelListView(Context context, AttributeSet attrs,
	    int defStyle) {
	super(context, attrs, defStyle);
	inflate(context, R.layout.livetv_channel_list, this);
	mChannelList = (ListView) findViewById(R.id.channellist);
	mAddHelp = (TextView) findViewById(R.id.add_help);
	mNextIndicatorImage = (ImageView) findViewById(R.id.next_category_indicator);
	mChannelList.setOnItemSelectedListener(this);
	mChannelList.setOnItemClickListener(this);
	mChannelList.setOnKeyListener(this);
	mChannelList.setOnFocusChangeListener(mOnFocusChangeListener);
	mChannelManager = ChannelManager.getInstance(context.getApplicationContext());
	mCategoryManager = ChannelCategoryManager
		.getInstance(context.getApplicationContext());

	DisplayMetrics dm_tmp = new DisplayMetrics();
	WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
	windowManager.getDefaultDisplay().getMetrics(dm_tmp);
	mScreenHeight = dm_tmp.heightPixels;
	AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.livetv_channel_list_left_slip_in);
	mController = new LayoutAnimationController(set, 0.2f);
	
    }

    @Override
    protected void onAttachedToWindow() {
		super.onAttachedToWindow();
    }

    public void setFocusView(FocusView focusView) {
		mFocusView = focusView;
    }

    public void setChannelMenu(ChannelMenu channelMenu) {
		mChannelMenu = channelMenu;
    }

    public void setOnChannelChangedListener(
	    ChannelMenu.OnChannelChangedListener channelChangedListener) {
		mChannelChangedListener = channelChangedListener;
    }

    /**
     * Selects the row immediately, with none of the delay or re-notification that the other
     * selection methods add.
     */
    public void setSelectedChannel(int position) {
		mChannelList.setSelection(position);
    }

    /**
     * Last view passed to onItemSelected, including calls made directly by the delayed runnables;
     * it may be null.
     */
    private View currentSelectedChannelItem;

    public View getCurrentSelectedChannelItem() {
		return currentSelectedChannelItem;
    }

    /**
     * Moves the highlight only when a view exists, the list is shown and the list holds focus; if
     * the highlight is hidden, it first switches to channel-list styling and then anchors and
     * shows it. The runnables below also call this directly, so focus and hover update even when
     * the selection does not change.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
	    long id) {
    	 View tmpView=view;
    	 currentSelectedChannelItem = view;
	    if (tmpView != null && mIsShow) {
	    	if(mChannelList.hasFocus()){
	    		if (mFocusView.isShown()) {
	    			mFocusView.setAnthorView(tmpView);
	    		} else {
	    			mFocusView.showChannelListFocus();
	    			mFocusView.setAnthorView(tmpView);
	    			mFocusView.setVisibility(android.view.View.VISIBLE);
	    		}
	    	}
	    }
	    if (mChannelMenu.isFocusOnCategory == false) {
		// the info panel is updated with a delay, once the hovered channel
		// stops changing
		sendChannelHoverMessage(position);
	    }
    }

    /**
     * Uses the list position directly as the adapter index; with no selection the position is
     * negative and null is returned. The adapter must already exist.
     */
    public ChannelInfo getSelectedChannel() {
	int pos = mChannelList.getSelectedItemPosition();
	ChannelInfo channel = null;
	if (pos >= 0) {
	    channel = mChannelListAdapter.getItem(pos);
	}
	return channel;
    }

    /**
     * Each call cancels the pending hover and posts a new one 1000 ms later, so scrolling rows 3,
     * 4 and 5 within a second reports only row 5.
     */
    private void sendChannelHoverMessage(int position) {
	if (mIsShow) {
	    mHandler.removeMessages(MSG_UPDATE_CHANNEL_HOVER);
	    Message message = new Message();
	    message.what = MSG_UPDATE_CHANNEL_HOVER;
	    message.arg1 = position;
	    mHandler.sendMessageDelayed(message, 1000);
	}
    }

    /**
     * With mType 1, position 0 reports null and position 3 looks up adapter item 2; in every other
     * case the position is used as it is. An exception from getItem ends the call with no report
     * at all.
     */
    private void updateChannelHovered(int position) {
	if (mChannelListAdapter == null || mChannelChangedListener == null) {
	    return;
	}
	ChannelInfo channel;
	if (mType == 1) {
	    // first row is the header
	    if (position == 0) {
		mChannelChangedListener.onChannelHovered(null);
	    } else {
		try {
		    channel = mChannelListAdapter.getItem(position - 1);
		} catch (Exception e) {
		    return;
		}
		if (channel != null
			&& !TextUtils.isEmpty(channel.channel_ename)) {
		    mChannelChangedListener
			    .onChannelHovered(channel.channel_ename);
		} else {
		    mChannelChangedListener.onChannelHovered(null);
		}
	    }
	} else {
	    try {
		channel = mChannelListAdapter.getItem(position);
	    } catch (Exception e) {
		return;
	    }
	    if (channel != null && !TextUtils.isEmpty(channel.channel_ename)) {
		mChannelChangedListener.onChannelHovered(channel.channel_ename);
	    } else {
		mChannelChangedListener.onChannelHovered(null);
	    }
	}
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
	// do nothing;
    }

    /**
     * Resolves the clicked row by category and reports its channel_ename, or null when the channel
     * has no name. Nothing happens until both the adapter and the listener are set.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
	    long id) {
	if(mChannelListAdapter == null || mChannelChangedListener == null) {
	    return;
	}
		ChannelInfo channel = null;
		// Row 0 of category "2" opens collection management; the other rows, up to and including
		// getCount(), are looked up by their raw list position.
		if(		"2".equals(mCategoryCode)){
			if(position==0){
				mChannelMenu.setShowCollectionView(true);
				mChannelChangedListener.onShowCollectionMangeView();
			} else if(position <= mChannelListAdapter.getCount()){
			    channel = mChannelListAdapter.getItem(position);
			    if (channel != null && !TextUtils.isEmpty(channel.channel_ename)){
					mChannelChangedListener.onChannelSelected(channel.channel_ename);
			    } else {
					mChannelChangedListener.onChannelSelected(null);
			    }
			} 
		}else if( "5".equals(mCategoryCode)){
				// Row 0 of category "5" asks the activity to show the user-defined channel screen.
				if(position==0){
					if(mLiveTvActivityHandler!=null){
						mLiveTvActivityHandler.sendEmptyMessage(MESSAGE_SHOW_DEFINED_CHANNEL);
					}
				} else if(position <= mChannelListAdapter.getCount()){
				    channel = mChannelListAdapter.getItem(position);
				    if (channel != null && !TextUtils.isEmpty(channel.channel_ename)){
						mChannelChangedListener.onChannelSelected(channel.channel_ename);
				    } else {
						mChannelChangedListener.onChannelSelected(null);
				    }
				}
		}
		else if( "1".equals(mCategoryCode)){
		    channel = mChannelListAdapter.getItem(position);
		    if (channel != null && !TextUtils.isEmpty(channel.channel_ename)){
			    mChannelChangedListener.onChannelSelected(channel.channel_ename);
		    } else {
			    mChannelChangedListener.onChannelSelected(null);
		    }
		}else if (position < mChannelListAdapter.getCount()) {
		    channel = mChannelListAdapter.getItem(position);
		    if (channel != null && !TextUtils.isEmpty(channel.channel_ename)){
				mChannelChangedListener.onChannelSelected(channel.channel_ename);
		    } else {
				mChannelChangedListener.onChannelSelected(null);
		    }
		} 
    }

    /**
     * Returning true consumes the key. Up on row 0 and down on the last row either switch category
     * or play a bounce; other up/down presses lower the throttle to 72 ms and fall through to the
     * final check.
     */
    @Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (v == mChannelList) {
		    if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				    case KeyEvent.KEYCODE_DPAD_UP:
				    	// Called before every up/down move, like the KEYCODE_DPAD_DOWN case below.
				    	updateFocusAnimStatus(true);
					    if (mChannelList.getSelectedItemPosition() == 0) {
						// 切换分类
							if(mCategoryManager.getCurrentCategoryIndex() > 0 ){
								synchronized (mKeyRepeatInterval) {
									mKeyRepeatInterval=380;
								}
								// At category index 3 the key is still consumed and the sound
								// still plays, but the category stays where it is.
								if(mCategoryManager.getCurrentCategoryIndex()!=3){
									mChannelMenu.setSelectedPreviousCategory();
								}
							    playSoundEffect(SoundEffectConstants.NAVIGATION_UP);
								return true;
							}else{
							    //play dont moreup anim
									if (mNoMoreUpAnim == null) {
									    mNoMoreUpAnim = AnimationUtils.loadAnimation(
										    getContext(), R.anim.livetv_no_more_up_item);
									}
									mChannelList.startAnimation(mNoMoreUpAnim);
									mFocusView.startAnimation(mNoMoreUpAnim);
									
									if (mNextIndicatorImage.isShown()) {
									    mNextIndicatorImage.startAnimation(mNoMoreUpAnim);
									}
									return true;
							}
					    } else {
							mKeyRepeatInterval = 72;
					    }
		
					break;
				    case KeyEvent.KEYCODE_DPAD_DOWN:
				    	updateFocusAnimStatus(false);
					    // getCount() here is the ListView's count, which includes any header rows.
					    if (mChannelList.getSelectedItemPosition() == mChannelList
						    .getCount() - 1) {
						if (mCategoryManager.getCurrentCategoryIndex() < mCategoryManager
							.getCategoryList().size() - 1) {
						    // change category;
							synchronized (mKeyRepeatInterval) {
								mKeyRepeatInterval = 380;
							}
						    //如果当前选择第二个分类 同时焦点在频道上的话不要移动到下个分类
						    if (mCategoryManager.getCurrentCategoryIndex() != 1 ||mChannelMenu.isFocusOnChannel == false) {
						    	mChannelMenu.setSelectedNextCategory();
						    }
						    playSoundEffect(SoundEffectConstants.NAVIGATION_DOWN);
						    return true;
						}else{//play no more down anim
							    if (mNoMoreDownAnim == null) {
									mNoMoreDownAnim = AnimationUtils.loadAnimation(
										    getContext(), R.anim.livetv_no_more_down_item);
									}
									mChannelList.startAnimation(mNoMoreDownAnim);
									mFocusView.startAnimation(mNoMoreDownAnim);
									
									if (mNextIndicatorImage.isShown()) {
									    mNextIndicatorImage.startAnimation(mNoMoreDownAnim);
									}
									return true;
						}
					    } else {
						mKeyRepeatInterval = 72;
					    }
				
				// The down case has no break of its own, so it falls into this default and leaves
				// the switch.
				default:
				    break;
				}
		    }
		}
	
		// Keys that were not consumed reach the ListView only when the FocusView can move;
		// otherwise they are swallowed so the highlight and the list stay in step.
		if (mFocusView.canMove()) {
		    return false;
		}
	
		return true;
    }
    
    /**
     * mCategoryCode is updated even when the manager returns null, and in that case the adapter
     * and the help text keep their old state. The first successful call creates the adapter; later
     * calls update it in place.
     */
    public void refreshChannel(String categoryCode) {
	mCategoryCode = categoryCode;
	List<ChannelInfo> channelList = mChannelManager.getChannelList(mCategoryCode);
	if (channelList == null) {
	    return;
	}

	if (mChannelListAdapter == null) {
		mChannelListAdapter = new ChannelListAdapter(getContext(),channelList, 
			mChannelManager.getCurrentChannel(), mCategoryCode);
		mChannelList.setAdapter(mChannelListAdapter);
	} else {
	    // The add-help text appears for category "5" when the list is empty or holds one entry
	    // with a null streamUrl.
	    if ( "5".equals(categoryCode)
		    && (channelList.size() == 0
			    || (channelList.size() == 1 && channelList
				    .get(0).streamUrl == null))) {
		mAddHelp.setVisibility(View.VISIBLE);
	    } else {
		mAddHelp.setVisibility(View.GONE);
	    }
	    mChannelListAdapter.updateData(mChannelManager.getCurrentChannel(),
			categoryCode, channelList);
	}
    }
    
    public void setSize(int n){
    	mSize = n;
    }

    /**
     * Selects the row for the current channel after MOVE_DURATION. The manager's index is clamped
     * to at least 1 and the row is index minus one, so index 0 or -1 selects row 0 and index 5
     * selects row 4. Without an adapter, the highlight is hidden.
     */
    private void setSelectedCurrentChannel() {
	if (mChannelListAdapter != null) {
	    int position = mChannelManager
		    .getCurrentChannelIndex(mCategoryCode);
	    if (position < 1) {
		position = 1;
	    }
	    final int currentPosition = position;
	    mSmoothing = true;
	   
	    mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    mSmoothing = false;
		    int selectedPosition = mChannelList
			    .getSelectedItemPosition();
		    	// If the target row is already selected, onItemSelected is run directly; otherwise
		    	// setSelection moves there and the list's listener does the update.
		    	if("2".equals(mCategoryCode)){
				if (selectedPosition
					    == currentPosition - 1) {
					    View tmpView = mChannelList.getSelectedView();
					    onItemSelected(mChannelList, tmpView,
						    currentPosition - 1, 0);
				} else if(currentPosition == 1&&
						selectedPosition==0){
					    View tmpView = mChannelList.getSelectedView();
					    onItemSelected(mChannelList, tmpView,
						    currentPosition - 1, 0);
				} else {
				    mChannelList.setSelection(currentPosition
					    - 1);
				}
		    	}else{
		    if (selectedPosition
				    == currentPosition - 1) {
				    View tmpView = mChannelList.getSelectedView();
				    onItemSelected(mChannelList, tmpView,
					    currentPosition - 1, 0);
		    } else {
			mChannelList.setSelection(currentPosition
				- 1);
		    }
		    	}
		}
	    }, MOVE_DURATION);

	    // Reports the row selected before the delay; the runnable's selection then posts a newer
	    // hover message that replaces this one.
	    int selectId = mChannelList.getSelectedItemPosition();
	    	sendChannelHoverMessage(selectId);
	} else {
	    mFocusView.setVisibility(View.GONE);
	}
    }

    /*
     * select last item
     */
    public void setSelectLastChannel() {
	// Hides the highlight, then after MOVE_DURATION selects adapter row getCount() - 1. That count
	// leaves out header rows, while list positions include them.
	if (mChannelListAdapter!= null && mChannelListAdapter.getCount() > 0) {
	    resetFocus();
	    mSmoothing = true;
	    mHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
			mSmoothing = false;
			int position = mChannelListAdapter.getCount() - 1;
			int selectedPosition = mChannelList
				.getSelectedItemPosition();
			mChannelList.setSelection(position);
			if (selectedPosition == position) {
			    View tmpView = mChannelList.getSelectedView();
			    onItemSelected(mChannelList, tmpView, position, 0);
			}
		    }
		}, MOVE_DURATION);
	}
    }

    /*
     * select first item
     */
    public void setSelectFirstChannel() {
	// Same delayed pattern as setSelectLastChannel, targeting row 0; it re-runs onItemSelected
	// only if row 0 was already selected.
	if (mChannelListAdapter != null && mChannelListAdapter.getCount() > 0) {
	    resetFocus();
	    mSmoothing = true;
	    mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    mSmoothing = false;
		    int position = 0;
		    int selectedPosition = mChannelList
			    .getSelectedItemPosition();
		    mChannelList.setSelection(position);
		    if (selectedPosition == position) {
			View tmpView = mChannelList.getSelectedView();
			onItemSelected(mChannelList, tmpView, position, 0);
		    }
		}
	    }, MOVE_DURATION);
	}
    }

    /*
     * show category is on focus
     */
    public void setShowCategory(boolean showCategory) {
		mIsShow = showCategory;
    }

    private void resetFocus() {
    	mFocusView.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
	// Throttling applies only while the view is shown. With a 72 ms limit, presses at 1000 and
	// 1050 ms accept the first and drop the second; a press at 1080 ms is measured from 1000,
	// because dropped presses never update mLastKeyDownTime.
	if (!isShown()) {
	    return super.dispatchKeyEvent(event);
	}
	if (event.getAction() == KeyEvent.ACTION_DOWN) {
	    switch (event.getKeyCode()) {
	    case KeyEvent.KEYCODE_DPAD_UP:
	    case KeyEvent.KEYCODE_DPAD_DOWN:
		long currentKeyDownTime = SystemClock.uptimeMillis();
		long interval = currentKeyDownTime - mLastKeyDownTime;
		if (interval < mKeyRepeatInterval) {
		    return true;
		}
		mLastKeyDownTime = currentKeyDownTime;
		break;
	    default:
		break;
	    }
	}
	return super.dispatchKeyEvent(event);
    }

    /*
     * @param isMoveLeft false selects the current channel, true keeps the
     * selected item in place
     */
    public void setSelectionWithoutJumpToTop(boolean isMoveLeft) {
    	// An empty list hides the highlight. false hands off to setSelectedCurrentChannel. true
    	// re-pins the selected row at its current top offset, so the list does not scroll, and
    	// re-anchors the highlight after MOVE_DURATION.
    	if (mChannelList.getCount() == 0) {
			mFocusView.setVisibility(View.GONE);
			mSmoothing = false;
    	} else {
			if (!isMoveLeft) {
				mSmoothing = false;
				setSelectedCurrentChannel();
				return;
			}
		int firstPosition = mChannelList.getFirstVisiblePosition();
		int selectPosition = mChannelList.getSelectedItemPosition();
		// Child index among the visible rows: selection 7 with first visible row 4 is child 3.
		// When nothing is selected the result is negative, and only mSmoothing is cleared.
		int selectedIndex = selectPosition - firstPosition;
		View selectedView;
		int selectedTop;

		if (selectedIndex > -1) {
		    selectedView = mChannelList.getChildAt(selectedIndex);
		    if(selectedView!=null){
		    	selectedTop = selectedView.getTop();
			    mChannelList.setSelectionFromTop(selectedIndex+firstPosition, selectedTop);
			    sendChannelHoverMessage(selectPosition);
			    mSmoothing = true;
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mSmoothing = false;
						mFocusView.showChannelListFocus();
						View tmpView = mChannelList.getSelectedView();
						if (tmpView!=null) {
							if (mFocusView.isShown()) {
								mFocusView.setAnthorView(tmpView);
				    		} else {
								mFocusView.setAnthorView(tmpView);
								mFocusView.setVisibility(android.view.View.VISIBLE);
				    		}
				    	}
				    }
				}, MOVE_DURATION);
		    }
		} else {
			mSmoothing = false;
		}
    	}
    }
    
    private void updateFocusAnimStatus(boolean ifUp) {
    	View view = mChannelList.getSelectedView();
    	if (view != null) {
			int itemHeight = view.getHeight();
			if (ifUp) {
			    int top = view.getTop();
			    int changedTop = top - itemHeight;
			} else {
			    Rect rect = new Rect();
			    view.getGlobalVisibleRect(rect);
			    int changedTop = rect.top + itemHeight;
				if(mScreenHeight - changedTop >= itemHeight){
				}
			}
		}
	}

    /**
     * Callbacks for moving to the previous or next list.
     */
    public interface OnChannelListviewSwitchListener {
		void toPreListview();
		void toNextListview();
	}
 
    /**
     * A null categoryCode only sets mIsShow. Without smoothing the list is fully reloaded,
     * animated in, focused and moved to the current channel. With smoothing, row 0 is selected and
     * the data is reloaded only for a new category or a missing adapter; otherwise the adapter
     * just refreshes its current-channel marking.
     */
    public void show(String categoryCode,boolean smoothing) {
		mIsShow = true;
		if (categoryCode != null) {
			if (smoothing && categoryCode.equals(mCategoryCode)) {
			    mSmoothing = true;
			}
			if(smoothing == false){
			    mCategoryCode = categoryCode;
			    refreshChannel(categoryCode);
			    this.setVisibility(View.VISIBLE);
			    mChannelList.setLayoutAnimation(mController);
			    mChannelList.requestFocus();
			    setSelectedCurrentChannel();
			}else{
			    mChannelList.setSelection(0);
			    if (!categoryCode.equals(mCategoryCode)) {
			        mCategoryCode = categoryCode;
			        refreshChannel(categoryCode);
			    } else {
			        if (mChannelListAdapter == null) {
			            mCategoryCode = categoryCode;
			            refreshChannel(categoryCode);
			        } else {
				        mChannelListAdapter.updateCurrentChannel();
				        mChannelListAdapter.notifyDataSetChanged();
			        }
			    }
			    if(getVisibility()!=View.VISIBLE){
			        this.setVisibility(View.VISIBLE);
			    }
	
			}
		}
    }

    public void hide() {
		mIsShow = false;
		setVisibility(View.GONE);
    }
    
    public void setChannelType(int type) {
		mType = type;
    }
    
    /**
     * False when no adapter has been created yet.
     */
    public boolean checkCurrentList() {
    	return mChannelListAdapter == null ? false : mChannelListAdapter.checkCurrentList();
    }
    
    /**
     * The header becomes list position 0, which the category "2" click handling treats as the
     * collection entry. Each call adds another header, and mHeaderView keeps only the latest.
     */
    public void addHeaderForCollection() {
	    mHeaderView = LayoutInflater.from(getContext().getApplicationContext()).
	    									inflate(R.layout.livetv_item_channel_head, null);
	    mChannelList.addHeaderView(mHeaderView);
    }
    
    /**
     * Adds the header that category "5" clicks treat as the entry to the user-defined channel
     * screen.
     */
    public void addHeaderForDefine() {
	    mHeaderView = LayoutInflater.from(getContext().getApplicationContext()).
	    									inflate(R.layout.livetv_item_channel_defined_files, null);
	    mChannelList.addHeaderView(mHeaderView);
    }

	/**
	 * Assumes the adapter already exists. Losing focus cancels any pending hover and reports null,
	 * so no stale channel stays displayed.
	 */
	private OnFocusChangeListener mOnFocusChangeListener = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				mChannelListAdapter.setListHasFocus(true);
			} else {
    			mChannelListAdapter.setListHasFocus(false);
    			mHandler.removeMessages(MSG_UPDATE_CHANNEL_HOVER);
    			if(mChannelChangedListener!=null){
    				mChannelChangedListener.onChannelHovered(null);
    			}
			}
		}
    };
}
