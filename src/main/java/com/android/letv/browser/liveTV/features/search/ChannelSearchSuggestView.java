/*
 * Shows the channel search list. With an empty query it lists a history header row, saved searches
 * from the database newest first, a hot header row and one page of hot channels. With a typed
 * query it lists channels whose leading name characters have pinyin initials that match the typed
 * letters. Each row's mSearchType picks the behaviour: type 1 and type 2 are the two header rows,
 * and any other type is a channel that can be picked and reported to the listener. setSearchView
 * and setFocusView must be called before keySearch or any focus or selection event, since those
 * paths use both views without null checks.
 */
package com.android.letv.browser.liveTV.features.search;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.letv.browser.common.modules.database.DB;
import com.android.letv.browser.common.modules.pinyinhelper.Pinyin;
import com.android.letv.browser.common.utils.StringUtils;
import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.adapter.ChannelSearchSuggestAdapter;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.liveTV.features.channel.ChannelMenu;
import com.android.letv.browser.liveTV.widget.EmptySearchHistoryDialog;
import com.android.letv.browser.liveTV.widget.FocusView;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelSearchSuggestView extends ListView implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemSelectedListener, View.OnFocusChangeListener,
		View.OnKeyListener {

	/**
	 * Backing list for every adapter this view creates; it is cleared and refilled, never
	 * replaced, so notifyDataSetChanged on the current adapter picks up the refill.
	 */
	private List<ChannelInfo> mChannelInfoList = new ArrayList<ChannelInfo>();
	private List<ChannelInfo> mSearchChannelInfoList = new ArrayList<ChannelInfo>();
	/**
	 * Holds an optional history header with its saved entries, then the hot header and the current
	 * hot page; the hot header's index is the boundary used by emptySearchHistory and
	 * refreshHotList.
	 */
	private List<ChannelInfo> mHistoryAndHotChannelInfoList = new ArrayList<ChannelInfo>();
	private List<ChannelInfo> mPolyphonicCharList = new ArrayList<ChannelInfo>();
	private List<ChannelInfo> mAllChannelInfoList = new ArrayList<ChannelInfo>();
	private List<ChannelInfo> mSearchHistoryList = new ArrayList<ChannelInfo>();
	private ChannelSearchSuggestAdapter mSuggestAdapter;
	private ChannelSearchView mChannelSearchView;
	private ChannelInfo mHistoryChannelInfo;
	private ChannelInfo mHotChannelInfo;
	private ChannelInfo mCQWSChannelInfo;
	private ChannelInfo mCBDWChannelInfo;
	private EmptySearchHistoryDialog mEmptyDialog;
	private ChannelManager mChannelManager;
	private ChannelMenu.OnChannelChangedListener mChannelChangedListener;
	private DB mDB;
	/**
	 * Page number passed to getHotChannelList; refreshHotList cycles it through 0, 1, 2.
	 */
	private int mHotChannelListIndex;
	/**
	 * True while search results are listed; only then does clicking a channel write it into search
	 * history.
	 */
	private boolean isSearchListShow;
	private FocusView mFocusView;

	public ChannelSearchSuggestView(Context context) {
		this(context, null);
	}

	public ChannelSearchSuggestView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ChannelSearchSuggestView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setDefaultAppearance();
		mDB = DB.asInstance();
		mDB.setDebugged(true);
		// History is loaded before the list is built, so the history header can be left out when
		// nothing is saved.
		querySearchHistoryFromDB();
		mEmptyDialog = new EmptySearchHistoryDialog(getContext());
		mChannelManager = ChannelManager.getInstance(getContext());
		mHistoryChannelInfo = new ChannelInfo();
		mHistoryChannelInfo.mSearchType = 1;
		mHotChannelInfo = new ChannelInfo();
		mHotChannelInfo.mSearchType = 2;
		if (mSearchHistoryList.size() > 0) {
			mHistoryAndHotChannelInfoList.add(mHistoryChannelInfo);
			mHistoryAndHotChannelInfoList.addAll(mSearchHistoryList);
		}
		mHistoryAndHotChannelInfoList.add(mHotChannelInfo);
		mHistoryAndHotChannelInfoList.addAll(mChannelManager
				.getHotChannelList(mHotChannelListIndex));
		mChannelInfoList.addAll(mHistoryAndHotChannelInfoList);
		mSuggestAdapter = new ChannelSearchSuggestAdapter(getContext(),
				mChannelInfoList);
		setAdapter(mSuggestAdapter);
		setListener();
	}

	private void setDefaultAppearance() {
		ColorDrawable mColor = new ColorDrawable(getResources().getColor(
				R.color.uikit_transparent));
		setDivider(mColor);
		setSelector(mColor);
		setVerticalScrollBarEnabled(false);
	}

	private void setListener() {
		setOnItemSelectedListener(this);
		setOnItemClickListener(this);
		setOnFocusChangeListener(this);
		setOnKeyListener(this);
	}

	public void setSearchView(ChannelSearchView parent) {
		mChannelSearchView = parent;
	}

	public void setOnChannelChangedListener(ChannelMenu.OnChannelChangedListener listener) {
		mChannelChangedListener = listener;
	}
	
	public void setFocusView(FocusView view){
		this.mFocusView = view;
	}

	private void querySearchHistoryFromDB() {
		mSearchHistoryList.clear();
		// Sorted by modifyTime descending, so the most recently picked channel comes first.
		mSearchHistoryList.addAll(mDB.queryDesc(ChannelInfo.class, "modifyTime"));
	}

	private void emptySearchHistory() {
		mSearchHistoryList.clear();
		// Removes every row before the hot header, walking backwards so indices don't shift; for
		// [history, a, b, hot, x] the hot header is at 3, so rows 2, 1 and 0 go. The database is
		// not touched.
		for (int i = mHistoryAndHotChannelInfoList.indexOf(mHotChannelInfo) - 1; i >= 0; i--) {
			mHistoryAndHotChannelInfoList.remove(i);
		}

	}

	public void keySearch(String strKey) {
		mChannelInfoList.clear();
		mSearchChannelInfoList.clear();
		if (StringUtils.isEmpty(strKey)) {
			isSearchListShow = false;
			mChannelSearchView.setSuggestViewVisible();
			// The old history rows are dropped and reloaded so entries saved since the last empty
			// query appear.
			emptySearchHistory();
			querySearchHistoryFromDB();
			if (mSearchHistoryList.size() > 0) {
				// Entries are inserted at 0 first and the header at 0 after, so the header ends up
				// above them.
				mHistoryAndHotChannelInfoList.addAll(0, mSearchHistoryList);
				mHistoryAndHotChannelInfoList.add(0, mHistoryChannelInfo);
			}
			mChannelInfoList.addAll(mHistoryAndHotChannelInfoList);
			mSuggestAdapter = new ChannelSearchSuggestAdapter(getContext(),
					mChannelInfoList);
			setAdapter(mSuggestAdapter);
		} else {
			mAllChannelInfoList = mChannelManager
					.getChannelList(-1);
			isSearchListShow = true;
			// Each typed letter is compared with the first character of the pinyin of the name
			// character at the same position; for key "CC" a name matches only if its first two
			// characters' pinyin both start with C, and a name shorter than the key never matches.
			char[] keys = strKey.toUpperCase().toCharArray();
			for (int i = 0; i < mAllChannelInfoList.size(); i++) {
				boolean mCompareFlag = true;
				ChannelInfo mChannelInfo = mAllChannelInfoList.get(i);
				// Remembers the two special channels as the loop passes them, for
				// addPolyphonicCharChannel below.
				pickOutPolyphonicCharChannel(mChannelInfo);
				char[] mChannelNames = mChannelInfo.channelName.toCharArray();
				if (keys.length <= mChannelNames.length) {
					for (int j = 0; j < keys.length; j++) {
						char pinyinKey = Pinyin.toPinyin(mChannelNames[j])
								.toCharArray()[0];
						if (pinyinKey != keys[j]) {
							mCompareFlag = false;
							break;
						}
					}
				} else {
					mCompareFlag = false;
				}
				// A special channel whose name matched by its other initial letters is left out
				// here.
				if (mCompareFlag
						&& !isPolyphonicCharChannel(strKey, mChannelInfo)) {
					mSearchChannelInfoList.add(mChannelInfo);
				}
			}
			// Added after the loop, so the special channels sit at the end of the results.
			addPolyphonicCharChannel(strKey);
			// No result swaps the list for the parent's empty view.
			if (mSearchChannelInfoList.size() == 0) {
				mChannelSearchView.setEmptyViewVisible();
			} else {
				mChannelSearchView.setSuggestViewVisible();
			}
			mChannelInfoList.addAll(mSearchChannelInfoList);
			mSuggestAdapter = new ChannelSearchSuggestAdapter(getContext(),
					mChannelInfoList);
			setAdapter(mSuggestAdapter);
		}
	}

	public void pickOutPolyphonicCharChannel(ChannelInfo mChannelInfo) {
		if (mChannelInfo.channelName.equals("重庆卫视")) {
			mCQWSChannelInfo = mChannelInfo;
		}
		if (mChannelInfo.channelName.equals("重播之王")) {
			mCBDWChannelInfo = mChannelInfo;
		}
	}

	/**
	 * Appends each remembered special channel when the key is one of its listed prefixes; the
	 * fields keep whatever the last keySearch loop found.
	 */
	public void addPolyphonicCharChannel(String strKey) {
		strKey = strKey.toUpperCase();
		if (mCQWSChannelInfo != null && (strKey.equals("C") || strKey.equals("CQ") || strKey.equals("CQW")
				|| strKey.equals("CQWS"))) {
			mSearchChannelInfoList.add(mCQWSChannelInfo);
		}
		if (mCBDWChannelInfo != null && (strKey.equals("C") || strKey.equals("CB") || strKey.equals("CBZ")
				|| strKey.equals("CBZW"))) {
			mSearchChannelInfoList.add(mCBDWChannelInfo);
		}
	}

	/**
	 * Returns true only when the key is one of the listed prefixes and the channel has the
	 * matching name.
	 */
	public boolean isPolyphonicCharChannel(String strKey,
			ChannelInfo channelInfo) {
		strKey = strKey.toUpperCase();
		if ((strKey.equals("Z") || strKey.equals("ZQ") || strKey.equals("ZQW") || strKey
				.equals("ZQWS")) && channelInfo.channelName.equals("重庆卫视")) {
			return true;
		} else if ((strKey.equals("Z") || strKey.equals("ZB")
				|| strKey.equals("ZBZ") || strKey.equals("ZBZW"))
				&& channelInfo.channelName.equals("重播之王")) {
			return true;
		}
		return false;
	}

	/**
	 * Advances the hot page (0→1→2→0), drops every row after position, then appends the new page.
	 * Position indexes mChannelInfoList, which equals this list while the empty-query rows are
	 * shown.
	 */
	private void refreshHotList(int position) {
		mHotChannelListIndex++;
		mHotChannelListIndex = mHotChannelListIndex % 3;
		for (int i = mHistoryAndHotChannelInfoList.size() - 1; i > position; i--) {
			mHistoryAndHotChannelInfoList.remove(i);
		}
		mHistoryAndHotChannelInfoList.addAll(mChannelManager
				.getHotChannelList(mHotChannelListIndex));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int mType = mChannelInfoList.get(position).mSearchType;
		// The history header asks for confirmation; only the confirm button clears the table, the
		// in-memory rows and the list.
		if (mType == 1) {
			mEmptyDialog.show();
			mEmptyDialog.setConfirmOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mDB.deleteAll(ChannelInfo.class);
					emptySearchHistory();
					mChannelInfoList.clear();
					mChannelInfoList.addAll(mHistoryAndHotChannelInfoList);
					mSuggestAdapter = new ChannelSearchSuggestAdapter(
							getContext(), mChannelInfoList);
					setAdapter(mSuggestAdapter);
					mEmptyDialog.dismiss();
				}
			});
		} else if (mType == 2) {
			refreshHotList(position);
			mChannelInfoList.clear();
			mChannelInfoList.addAll(mHistoryAndHotChannelInfoList);
			mSuggestAdapter.notifyDataSetChanged();
		} else {
			ChannelInfo info = mChannelInfoList.get(position);
			if (isSearchListShow) {
				mDB.deleteEquals(ChannelInfo.class, "channelName",
						info.channelName);
				// At 10 or more saved rows the oldest is deleted first, so history stays around
				// ten entries. The earlier delete by name moves a repeated channel to the top
				// instead of duplicating it.
				if (mDB.queryCount(ChannelInfo.class) >= 10) {
					mDB.deleteWhere(
							ChannelInfo.class,
							"modifyTime = (SELECT min(modifyTime) FROM channel_info)");
				}
				info.modifyTime = String.valueOf(System.currentTimeMillis());
				mDB.insert(info);
			}
			if(mChannelChangedListener != null){
				// The listener gets the channel's channel_ename, or null when that is empty.
				if(!StringUtils.isEmpty(info.channel_ename)){
					mChannelChangedListener.onChannelSelected(info.channel_ename);
				} else {
					mChannelChangedListener.onChannelSelected(null);
				}
				
			}
			
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// Ignores selections while the list is hidden or unfocused, such as those fired when a
			// new adapter is set.
			if (view != null && this.isShown()
					&& this.hasFocus()) {
				ChannelInfo mCurrentData = mChannelInfoList.get(position);
				if (mCurrentData.mSearchType == 1) {
					// Header rows hide the focus frame and mark the row selected so the row draws
					// its own highlight.
					if (mFocusView.isShown()) {
						mFocusView.setVisibility(View.GONE);
					}
					view.setSelected(true);
				} else if (mCurrentData.mSearchType == 2) {
					if (mFocusView.isShown()) {
						mFocusView.setVisibility(View.GONE);
					}
					view.setSelected(true);
				} else if (mCurrentData.mSearchType == 3) {
					// On a channel row, clears the selected state of the header buttons in the
					// visible rows. Child i is at adapter position first + i; with first 4 and
					// last 9, children 0..5 map to positions 4..9.
					int visibleCount = getLastVisiblePosition() - getFirstVisiblePosition();
					for (int i = 0; i <= visibleCount; i++) {
						final int visibleOffset = i + getFirstVisiblePosition();
						View child = getChildAt(i);
						ChannelInfo mVisibleData = mChannelInfoList
								.get(visibleOffset);
						if (mVisibleData.mSearchType == 1) {
							child.findViewById(R.id.livetv_search_history_empty)
									.setSelected(false);
						} else if (mVisibleData.mSearchType == 2) {
							child.findViewById(R.id.livetv_search_hot_refresh)
									.setSelected(false);
						}
					}
					// Moves the focus frame to the row, first showing it if hidden.
					if (mFocusView.isShown()) {
						mFocusView.setAnthorView(view);
					} else {
						mFocusView.showChannelListFocus();
						mFocusView.setAnthorView(view);
						mFocusView.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// On gaining focus the first row is selected; the frame is shown only for search
			// results, because otherwise the first row is a header.
			this.setSelection(0);
			if (isSearchListShow) {
				View view = this.getChildAt(0);
				if (mFocusView.isShown()) {
					mFocusView.setAnthorView(view);
				} else {
					mFocusView.showChannelListFocus();
					mFocusView.setAnthorView(view);
					mFocusView.setVisibility(View.VISIBLE);
				}
			}
		} else {
			v.setSelected(false);
			// Redraws rows so no selected highlight stays after focus leaves.
			mSuggestAdapter.notifyDataSetChanged();
			if (mFocusView.isShown()) {
				mFocusView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction,
			Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			// DPAD down on the last row is consumed so focus stays in the list; any other key
			// falls through to be handled normally.
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// keep the selection on the last item
				if (getSelectedItemPosition() == getCount() - 1) {
					return true;
				}
			default:
				break;
			}
		}
		return false;
	}

}
