/*
 * Keeps the process-wide list of channel categories, tracks which one is current, and tells
 * registered observers when the list changes. The constructor fills the list in a fixed order, so
 * each category's index is its position there. The current category is held both as a code and as
 * an index, and setCurrentCategoryCode and setCurrentCategoryIndex keep the two paired. Navigation
 * helpers step from the current category to a neighbour; the not-empty variants ask ChannelManager
 * whether each candidate has channels. getCategoryList hands out the live list object that list
 * views share.
 */
package com.android.letv.browser.liveTV.features.channel;

import android.content.Context;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.liveTV.model.ChannelCategory;
import com.android.letv.browser.sdk.api.model.ChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 频道类别管理
 */
public class ChannelCategoryManager {

	public static final String CATEGORY_CODE_OTHER = "-1"; // 其他分类,在所有逻辑中都不属于有效分类
	public static final String CATEGORY_CODE_HISTORY = "1";
	public static final String CATEGORY_CODE_COLLECT = "2";
	public static final String CATEGORY_CODE_SEARCH = "3";
	public static final String CATEGORY_CODE_DEFINED = "5";
	public static final String CATEGORY_CODE_SLTV = "12";
	public static final String CATEGORY_CODE_CCTV = "11";
	public static final String CATEGORY_CODE_LETV_STAR = "19";
	public static final String CATEGORY_CODE_LETV_EDU = "18";
	public static final String CATEGORY_CODE_LETV_SPORTS = "17";
	public static final String CATEGORY_CODE_LETV_VARIETY = "16";
	public static final String CATEGORY_CODE_LETV_MORE = "20";
	public static final String CATEGORY_CODE_LETV = "15";
	public static final String CATEGORY_CODE_LATV = "14";
	public static final String CATEGORY_CODE_HDTV = "13";
	/**
	 * CATEGORY_CODE_ALL, CATEGORY_CODE_LETV_MORE and CATEGORY_CODE_OTHER are not added to the
	 * default list, so index lookups return -1 for them.
	 */
	public static final String CATEGORY_CODE_ALL = "10";
	public static final String CATEGORY_CODE_SHOPPING = "21";

	private final static String TAG = "ChannelCategoryManager";

	/** 频道分类列表 */
	private ArrayList<ChannelCategory> mCategoryList = new ArrayList<>();

	/**
	 * Paired with mCurrentCategoryCode; it is -1 when that code is not in the list.
	 */
	private int mCurrentCategoryIndex;

	private String mCurrentCategoryCode;

	/**
	 * Observers called by notifyCategoryChange; addCategoryObserver rejects nulls and duplicates.
	 */
	private List<OnChannelCategoryListener> mObservers = new ArrayList<OnChannelCategoryListener>();

	private boolean hasDefinedCategory = false;

	private static ChannelCategoryManager sInstance;

	private Context mContext;

	private ChannelCategoryManager(Context ctx) {
		mContext = ctx;
		initDefaultCategories();
	}

	/**
	 * Double-checked lazy creation keeps a single instance. Only the first caller's context builds
	 * the list, and later contexts are ignored. Keeping the application context avoids holding an
	 * Activity.
	 */
	public static ChannelCategoryManager getInstance(Context ctx) {
		if (null == sInstance) {
			synchronized (ChannelCategoryManager.class) {
				if (null == sInstance) {
					sInstance = new ChannelCategoryManager(ctx.getApplicationContext());
				}
			}
		}
		return sInstance;
	}

	/**
	 * Returns the internal list itself, not a copy, so any change a caller makes is seen by every
	 * user.
	 */
	public ArrayList<ChannelCategory> getCategoryList() {
		return mCategoryList;
	}

	/**
	 * 设置频道分类响应
	 */
	public void setCategoryList() {
		// Only notifies observers; the list itself is not changed here.
		notifyCategoryChange();
	}

	private void notifyCategoryChange() {
		// Observers are not called while the list is empty.
		if (mCategoryList != null && mCategoryList.size() > 0) {
			synchronized (mObservers) {
				for (OnChannelCategoryListener observer : mObservers) {
					observer.onChannelCategoryChange();
				}
			}
		}
	}

	/**
	 * 设置当前分类
	 * 
	 * @param index
	 *            : 类别索引
	 */
	public void setCurrentCategoryIndex(int index) {
		// The index must be non-negative, because ArrayList.get throws for negative values. An
		// index at or past the size leaves the code null.
		mCurrentCategoryIndex = index;
		mCurrentCategoryCode = getCategoryCodeByIndex(index);
	}

	/**
	 * 设置当前分类
	 */
	public void setCurrentCategoryCode(String categoryCode) {
		mCurrentCategoryCode = categoryCode;
		// An unknown or null code leaves the index at -1.
		mCurrentCategoryIndex = getCategoryIndexByCode(categoryCode);
	}

	/**
	 * 获取当前分类
	 */
	public String getCurrentCategoryCode() {
		return mCurrentCategoryCode;
	}

	/**
	 * 根据类别Code获取类别索引
	 */
	public int getCategoryIndexByCode(String code) {
		// Linear scan by position that returns -1 for an empty list or a code not found. For
		// example, code "11" (CCTV) gives 4. A null code also gives -1, because equals(null) is
		// false.
		if (mCategoryList == null || mCategoryList.size() <= 0) {
			return -1;
		}

		synchronized (mCategoryList) {
			int index = 0;
			for (ChannelCategory cc : mCategoryList) {
				if (cc.code.equals(code)) {
					return index;
				}
				index++;
			}
			return -1;
		}
	}

	/**
	 * 根据类别索引获取类别Code
	 * 
	 * @param index
	 *            : 类别索引
	 */
	public String getCategoryCodeByIndex(int index) {
		String code = null;

		if (mCategoryList == null || mCategoryList.size() <= index) {
			return code;
		}

		ChannelCategory cc = mCategoryList.get(index);
		code = cc.code;

		return code;
	}

	/**
	 * 获取当前分类编号
	 */
	public int getCurrentCategoryIndex() {
		// Recomputed from the current code on each call rather than read from
		// mCurrentCategoryIndex.
		return getCategoryIndexByCode(mCurrentCategoryCode);
	}

	/**
	 * Ignores its argument and returns the stored index.
	 */
	public int getCurrentCategoryIndex(int index) {
		return mCurrentCategoryIndex;
	}

	/**
	 * 初始化默认频道分类
	 */
	private void initDefaultCategories() {
		// 添加历史，收藏和搜索
		ChannelCategory his = new ChannelCategory();
		// Insertion order fixes each index: history 0, collect 1, search 2, shopping 3, CCTV 4,
		// then SLTV through defined at 5 to 13, 14 entries in all.
		his.code = CATEGORY_CODE_HISTORY;
		his.name = mContext.getString(R.string.channel_tab_title_history);
		mCategoryList.add(his);
		ChannelCategory collect = new ChannelCategory();
		collect.code = CATEGORY_CODE_COLLECT;
		collect.name = mContext.getString(R.string.channel_tab_title_collection);
		mCategoryList.add(collect);
		ChannelCategory search = new ChannelCategory();
		search.code = CATEGORY_CODE_SEARCH;
		search.name = mContext.getString(R.string.channel_tab_title_search);
		mCategoryList.add(search);
		ChannelCategory shopping = new ChannelCategory();
		shopping.code = CATEGORY_CODE_SHOPPING;
		shopping.name = mContext.getString(R.string.channel_tab_title_shopping);
		mCategoryList.add(shopping);

		ChannelCategory cctv = new ChannelCategory();
		cctv.code = CATEGORY_CODE_CCTV;
		cctv.name = mContext.getString(R.string.channel_tab_title_cctv);
		mCategoryList.add(cctv);

		ChannelCategory sltv = new ChannelCategory();
		sltv.code = CATEGORY_CODE_SLTV;
		sltv.name = mContext.getString(R.string.channel_tab_title_sltv);
		mCategoryList.add(sltv);

		ChannelCategory hdtv = new ChannelCategory();
		hdtv.code = CATEGORY_CODE_HDTV;
		hdtv.name = mContext.getString(R.string.channel_tab_title_hd);
		mCategoryList.add(hdtv);

		ChannelCategory latv = new ChannelCategory();
		latv.code = CATEGORY_CODE_LATV;
		latv.name = mContext.getString(R.string.channel_tab_title_local);
		mCategoryList.add(latv);

		ChannelCategory letv = new ChannelCategory();
		letv.code = CATEGORY_CODE_LETV;
		letv.name = mContext.getString(R.string.channel_tab_title_letv);
		mCategoryList.add(letv);

		ChannelCategory letv_variety = new ChannelCategory();
		letv_variety.code = CATEGORY_CODE_LETV_VARIETY;
		letv_variety.name = mContext.getString(R.string.channel_tab_title_letv_variety);
		mCategoryList.add(letv_variety);

		ChannelCategory letv_sports = new ChannelCategory();
		letv_sports.code = CATEGORY_CODE_LETV_SPORTS;
		letv_sports.name = mContext.getString(R.string.channel_tab_title_letv_sports);
		mCategoryList.add(letv_sports);

		ChannelCategory letv_edu = new ChannelCategory();
		letv_edu.code = CATEGORY_CODE_LETV_EDU;
		letv_edu.name = mContext.getString(R.string.channel_tab_title_letv_edu);
		mCategoryList.add(letv_edu);

		ChannelCategory letv_star = new ChannelCategory();
		letv_star.code = CATEGORY_CODE_LETV_STAR;
		letv_star.name = mContext.getString(R.string.channel_tab_title_letv_star);
		mCategoryList.add(letv_star);

		ChannelCategory defined = new ChannelCategory();
		defined.code = CATEGORY_CODE_DEFINED;
		defined.name = mContext.getString(R.string.channel_tab_title_defined);
		mCategoryList.add(defined);

		// getCurrentCategoryIndex derives the index from this code, which is 5 in the list above,
		// and mCurrentCategoryIndex is derived from it the same way.
		mCurrentCategoryCode = CATEGORY_CODE_SLTV;
		mCurrentCategoryIndex = getCategoryIndexByCode(mCurrentCategoryCode);
	}

	public void addCategoryObserver(OnChannelCategoryListener observer) {
		if (observer != null && !mObservers.contains(observer)) {
			mObservers.add(observer);
		}
	}

	/**
	 * Only sets the flag; the category list is not changed.
	 */
	public void addDefinedCategory() {
		if (!hasDefinedCategory) {
			hasDefinedCategory = true;
		}
	}

	public void removeDefinedCategory() {
		if (hasDefinedCategory) {
			hasDefinedCategory = false;
		}
	}

	/**
	 * Returns the first category whose code equals code, or null for a null code, an empty list or
	 * no match.
	 */
	public ChannelCategory getCategory(String code) {
		ChannelCategory cc = null;
		if (mCategoryList != null && mCategoryList.size() > 0 && code != null) {
			for (ChannelCategory category : mCategoryList) {
				if (code.equals(category.code)) {
					cc = category;
					break;
				}
			}
		}
		return cc;
	}

	/**
	 * 获取下个分类
	 * 
	 */
	public ChannelCategory getNextCategory() {
		ChannelCategory category = null;

		if (mCategoryList != null && mCategoryList.size() > 0) {
			// If the current code is unknown, the index is -1, so the step gives 0 and the first
			// category is returned.
			int currentIndex = getCurrentCategoryIndex();
			currentIndex += 1;

			// Stepping past the end lands on CCTV rather than on 0. Example: defined at 13 steps
			// to 14, which becomes CCTV at 4.
			if (currentIndex >= mCategoryList.size()) {
				currentIndex = getCategoryIndexByCode(CATEGORY_CODE_CCTV);
			}
			category = mCategoryList.get(currentIndex);

		}

		return category;
	}

	/**
	 * 获取前一个分类
	 * 
	 */
	public ChannelCategory getPreviousCategory() {
		ChannelCategory category = null;

		if (mCategoryList != null && mCategoryList.size() > 0) {
			int currentIndex = getCurrentCategoryIndex();
			currentIndex -= 1;
			// Stepping before the start, such as history at 0 going to -1, also lands on CCTV.
			if (currentIndex < 0 || currentIndex >= mCategoryList.size()) {
				currentIndex = getCategoryIndexByCode(CATEGORY_CODE_CCTV);
			}
			category = mCategoryList.get(currentIndex);

		}

		return category;
	}

	/**
	 * 获取下一个非空分类
	 * 
	 */
	public ChannelCategory getNextNotEmptyCategory() {
		// Walks forward with wrap-around to 0 and returns the first category whose ChannelManager
		// list is non-empty. The current category itself is probed last.
		if (mCategoryList != null && mCategoryList.size() > 0) {
			int currentIndex = getCurrentCategoryIndex();
			currentIndex += 1;
			if (currentIndex >= mCategoryList.size()) {
				currentIndex = 0;
			}
			int i = 0;
			while (true) {
				ChannelCategory cc = mCategoryList.get(currentIndex);
				List<ChannelInfo> infos = ChannelManager.getInstance(mContext).getChannelList(cc.code);
				if (infos != null && infos.size() > 0) {
					return cc;
				}
				currentIndex += 1;
				if (currentIndex >= mCategoryList.size()) {
					currentIndex = 0;
				}
				i++;
				// After as many probes as there are categories with no channels found, CCTV is
				// returned. Example: 14 categories and current 13 probe 0, 1, and so on up to 13.
				if (i >= mCategoryList.size()) {
					return getCategory(CATEGORY_CODE_CCTV);
				}
			}
		}

		return null;
	}

	/**
	 * 获取上一个非空分类
	 */
	public ChannelCategory getPreviousNotEmptyCategory() {
		// Backward counterpart that wraps from index 0 to the last index, with the same probe
		// count and CCTV fallback.
		if (mCategoryList != null && mCategoryList.size() > 0) {
			int currentIndex = getCurrentCategoryIndex();
			currentIndex -= 1;
			if (currentIndex < 0) {
				currentIndex = mCategoryList.size() - 1;
			}
			int i = 0;
			while (true) {
				ChannelCategory cc = mCategoryList.get(currentIndex);
				List<ChannelInfo> infos = ChannelManager.getInstance(mContext).getChannelList(cc.code);
				if (infos != null && infos.size() > 0) {
					return cc;
				}
				currentIndex -= 1;
				if (currentIndex < 0) {
					currentIndex = mCategoryList.size() - 1;
				}
				i++;
				if (i >= mCategoryList.size()) {
					return getCategory(CATEGORY_CODE_CCTV);
				}
			}
		}

		return null;
	}

	/**
	 * 有频道分类更新时的接口回调
	 */
	public interface OnChannelCategoryListener {
		public void onChannelCategoryChange();
	}

	public void removeCategoryObserver(OnChannelCategoryListener observer) {
		// Null or unregistered observers are ignored.
		if (observer != null && mObservers.contains(observer)) {
			mObservers.remove(observer);
		}
	}
}
