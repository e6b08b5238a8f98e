/*
 * Holds one named category of other suggestions and its items in a map keyed by integer, set and
 * read through plain accessors with no checks.
 */
package com.android.letv.browser.suggestHomePage;

import java.util.Map;

public class OtherSuggest {
	
	private String mCategory;
	private Map<Integer,OtherSuggestItem> mOtherList;
	
	public String getCategory() {
		return mCategory;
	}
	public void setCategory(String mCategory) {
		this.mCategory = mCategory;
	}
	public Map<Integer, OtherSuggestItem> getOtherList() {
		return mOtherList;
	}
	public void setOtherList(Map<Integer, OtherSuggestItem> mOtherList) {
		this.mOtherList = mOtherList;
	}
}
