/*
 * Holds the single shared list of channel categories, the current category, and listeners for
 * category changes. The list is built once in the constructor in a fixed order and read by views
 * through getCategoryList and the lookup methods. The current category is stored as a code: the
 * no-argument getCurrentCategoryIndex recomputes the index from it, while both setters write code
 * and index together. Navigation helpers step through the list, wrapping or falling back to the
 * CCTV category, and the not-empty variants ask ChannelManager which categories hold channels.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;

import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.model.ChannelCategory;
import com.android.letv.browser.liveTV.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

public class ChannelCategoryManager {
	private static final String TAG = "ChannelCategoryManager";
	public static final String CATEGORY_CODE_HISTORY = "1";
	public static final String CATEGORY_CODE_COLLECT = "2";
	public static final String CATEGORY_CODE_DEFINED = "5";
	public static final String CATEGORY_CODE_ALL = "10";
	public static final String CATEGORY_CODE_CCTV = "11";
	public static final String CATEGORY_CODE_SLTV = "12";
	public static final String CATEGORY_CODE_HDTV = "13";
	public static final String CATEGORY_CODE_LATV = "14";
	public static final String CATEGORY_CODE_LETV = "15";
	private boolean hasDefinedCategory = false;
	
	private Context mContext;
	private ArrayList<ChannelCategory> mCategoryList = new ArrayList<ChannelCategory>();
	private List<OnChannelCategoryListener> mObservers = new ArrayList<OnChannelCategoryListener>();
	private String mCurrentCategorycode;
	private int mCurrentCategoryIndex;
	/**
	 * Position of CCTV in the default order, used as the starting current index.
	 */
	private final int defaultIndex = 2;
	private static ChannelCategoryManager sInstance;

	private ChannelCategoryManager(Context context) {
		this.mContext = context;
		initDefaultCategories();
	}

	/**
	 * Created on the first call, keeping that caller's application Context for string resources.
	 * Later contexts are ignored.
	 */
	public static ChannelCategoryManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ChannelCategoryManager(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Returns the field itself, not a copy, so every caller shares this list.
	 */
	public ArrayList<ChannelCategory> getCategoryList() {
		return mCategoryList;
	}

	/**
	 * Takes no list; it only tells observers to refresh, and only when the list is non-empty.
	 */
	public void setCategoryList() {
		notifyCategoryChange();
	}

	public void addCategoryObserver(OnChannelCategoryListener observer) {
		// Null and duplicates are ignored, so each observer is called once per notification.
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	public void removeCategoryObserver(OnChannelCategoryListener observer) {
		if (observer != null && mObservers.contains(observer)) {
			mObservers.remove(observer);
		}
	}

	private void notifyCategoryChange() {
		int length = (mCategoryList != null ? mCategoryList.size() : 0);
		if (length > 0) {
			synchronized (mObservers) {
				for (OnChannelCategoryListener l : mObservers) {
					l.onChannelCategoryChange();
				}
			}
		}
	}

	public String getCurrentCategoryCode() {
		return mCurrentCategorycode;
	}
	
	/**
	 * An unknown code sets the index to -1.
	 */
	public void setCurrentCategoryCode(String code) {
		mCurrentCategorycode = code;
		mCurrentCategoryIndex = getCategoryIndexByCode(code);
	}
	
	/**
	 * An index at or past the end leaves the current code null.
	 */
	public void setCurrentCategoryIndex(int index){
		mCurrentCategoryIndex = index;
		mCurrentCategorycode = getCategoryCodeByIndex(index);
	}
	
	/**
	 * The argument is not read; this returns the stored index, while the overload below recomputes
	 * it from the code.
	 */
	public int getCurrentCategoryIndex(int index){
		return mCurrentCategoryIndex;
	}
	
	/**
	 * Linear search in list order, giving -1 when the code is not found or the list is empty.
	 * Example: "13" (HDTV) gives 4.
	 */
	public int getCategoryIndexByCode(String code) {
		int result = -1;
		int length = (mCategoryList != null ? mCategoryList.size() : 0);
		if (length <= 0)
			return result;

		synchronized (mCategoryList) {
			int i = 0;
			for (ChannelCategory category : mCategoryList) {
				if (category.code.equals(code)) {
					result = i;
					break;
				}
				i++;
			}
		}
		return result;
	}
	
	public String getCategoryCodeByIndex(int index){
		String code = null;
		if(mCategoryList != null && mCategoryList.size() > index){
			code = mCategoryList.get(index).code;
		}
		return code;
	}

	public int getCurrentCategoryIndex() {
		return getCategoryIndexByCode(mCurrentCategorycode);
	}

	/**
	 * Get category which is next to current category. If current category is the last,
	 * will return CCTV category.
	 * */
	public ChannelCategory getNextCategory() {
		int length = mCategoryList != null ? mCategoryList.size() : 0;
		ChannelCategory result = null;
		if (length > 0) {
			// An unknown current code gives -1, so the first entry comes next. Example: DEFINED at
			// 7 gives 8, which is past the end, so CCTV at 2 is returned.
			int index = getCurrentCategoryIndex();
			index = index + 1;
			if (index >= length) {
				index = getCategoryIndexByCode(CATEGORY_CODE_CCTV); 
			}
			result = mCategoryList.get(index);
		}
		return result;
	}

	/**
	 * Get category which is previous to current category. If current category is the first,
	 * will return CCTV category.
	 * */
	public ChannelCategory getPreviousCategory() {
		ChannelCategory result = null;
		int length = mCategoryList != null ? mCategoryList.size() : 0;
		if (length > 0) {
			int index = getCurrentCategoryIndex();
			// Index is the position in the list.
			index = index - 1;
			// This check also catches -2 from an unknown current code. Example: HISTORY at 0 gives
			// -1, so CCTV is returned.
			if (index < 0 || index >= length) {
				index = getCategoryIndexByCode(CATEGORY_CODE_CCTV); 
			}
			result = mCategoryList.get(index);
		}
		return result;
	}

	/**
	 * Scans forward from the entry after the current one, wrapping to 0, and returns the first
	 * category whose ChannelManager list is non-empty. After length checks the current category
	 * has been tried last; if none has channels, CCTV is returned. An empty list gives null.
	 */
	public ChannelCategory getNextNotEmptyCategory(){
		ChannelCategory chnlCategory = null;
		int size = 0;
		int length = mCategoryList != null ? mCategoryList.size() : 0;
		if (length > 0) {
			int index = getCurrentCategoryIndex();
			index = index + 1;
			if (index >= length) {
				index = 0; 
			}
			while(size < length){
				chnlCategory = mCategoryList.get(index);
				List<ChannelInfo> chInfoList = ChannelManager.getInstance(mContext).getChannelList(chnlCategory.code);
				if(chInfoList !=null && chInfoList.size()>0){
					return chnlCategory;
				}
				size++;
				index++;
				if (index >= length) {
					index = 0;
				}
			}
			chnlCategory = getCategory(CATEGORY_CODE_CCTV);
		}
		return chnlCategory;
	}
	
	/**
	 * Mirrors the forward scan, stepping backward and wrapping from 0 to the last entry, with the
	 * same CCTV fallback.
	 */
	public ChannelCategory getPreviousNotEmptyCategory(){
		ChannelCategory chnlCategory = null;
		int size = 0;
		int length = mCategoryList != null ? mCategoryList.size() : 0;
		if (length > 0) {
			int index = getCurrentCategoryIndex();
			index = index - 1;
			if (index < 0) {
				index = mCategoryList.size()-1; 
			}
			while(size < length){
				chnlCategory = mCategoryList.get(index);
				List<ChannelInfo> chInfoList = ChannelManager.getInstance(mContext).getChannelList(chnlCategory.code);
				if(chInfoList != null && chInfoList.size()>0){
					return chnlCategory;
				}
				index--;
				size++;
				if (index < 0) {
					index = length - 1;
				}
			}
			chnlCategory = getCategory(CATEGORY_CODE_CCTV);
		}
		return chnlCategory;
	}
	
	/**
	 * Fixed order: history 0, collection 1, CCTV 2, SLTV 3, HD 4, local 5, LETV 6, defined 7.
	 * Names come from the stored context's string resources.
	 */
	private void initDefaultCategories(){
		ChannelCategory categoryHistory = new ChannelCategory();
		categoryHistory.code = CATEGORY_CODE_HISTORY;
		categoryHistory.name = mContext.getString(R.string.channel_tab_title_history);
		mCategoryList.add(categoryHistory);
		
		ChannelCategory categoryColect = new ChannelCategory();
		categoryColect.code = CATEGORY_CODE_COLLECT;
		categoryColect.name = mContext.getString(R.string.channel_tab_title_collection);
		mCategoryList.add(categoryColect);
		
		ChannelCategory category = new ChannelCategory();
		category.code = CATEGORY_CODE_CCTV;
		category.name = mContext.getString(R.string.channel_tab_title_cctv);
		mCategoryList.add(category);
		
		category = new ChannelCategory();
		category.code = CATEGORY_CODE_SLTV;
		category.name = mContext.getString(R.string.channel_tab_title_sltv);
		mCategoryList.add(category);
		
		category = new ChannelCategory();
		category.code = CATEGORY_CODE_HDTV;
		category.name = mContext.getString(R.string.channel_tab_title_hd);
		mCategoryList.add(category);
		
		category = new ChannelCategory();
		category.code = CATEGORY_CODE_LATV;
		category.name = mContext.getString(R.string.channel_tab_title_local);
		mCategoryList.add(category);
		
		category = new ChannelCategory();
		category.code = CATEGORY_CODE_LETV;
		category.name = mContext.getString(R.string.channel_tab_title_letv);
		mCategoryList.add(category);
		
		category = new ChannelCategory();
		category.code = CATEGORY_CODE_DEFINED;
		category.name = mContext.getString(R.string.channel_tab_title_defined);
		mCategoryList.add(category);
		
		// These two must agree, since defaultIndex 2 is where CCTV was added above.
		mCurrentCategorycode = CATEGORY_CODE_CCTV;
		mCurrentCategoryIndex = defaultIndex;
	}
	
	/**
	 * Only the flag changes; the defined entry added at start-up stays in the list either way.
	 */
	public void addDefinedCategory() {
		if(!hasDefinedCategory){	
			hasDefinedCategory = true;
		}
	}
	
	public void removeDefinedCategory(){
		if(hasDefinedCategory){
			hasDefinedCategory = false;
		}
	}
	
	/**
	 * Returns null for a null or unknown code; equals is called on the argument, so a category
	 * with a null code never matches.
	 */
	public ChannelCategory getCategory(String code){
		ChannelCategory resultCategory = null;
		if(mCategoryList != null && mCategoryList.size() > 0){
			if(code != null){
				for(ChannelCategory tempCategory : mCategoryList){
					if(code.equals(tempCategory.code)){
						resultCategory = tempCategory;
						break;
					}
				}
			}
		}
		return resultCategory;
	}

	public interface OnChannelCategoryListener {
		public void onChannelCategoryChange();
	}
}
