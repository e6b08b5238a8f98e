/*
 * Text view that also carries a URL string: setUrl stores it as given, and getUrl returns it, or
 * null until set.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class SuggestOtherItemView extends TextView {
	private String mUrl;

	public SuggestOtherItemView(Context context) {
		super(context);
	}

	public SuggestOtherItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public String getUrl() {
		return mUrl;
	}

	public void setUrl(String mUrl) {
		this.mUrl = mUrl;
	}

}
