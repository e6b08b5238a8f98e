/*
 * Pairs a category name with a map of VideoSuggestItem entries keyed by integer; the setters keep
 * the given references, and both getters return null until set.
 */
package com.android.letv.browser.suggestHomePage;

import java.util.Map;

public class VideoSuggest {
	private String mCategory;
	private Map<Integer, VideoSuggestItem> mOtherList;

	public String getCategory() {
		return mCategory;
	}

	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}

	public Map<Integer, VideoSuggestItem> getVideoList() {
		return mOtherList;
	}

	public void setVideoList(Map<Integer, VideoSuggestItem> mOtherList) {
		this.mOtherList = mOtherList;
	}
	
	

}
