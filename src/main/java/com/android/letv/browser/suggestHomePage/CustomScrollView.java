/*
 * ScrollView that makes its protected vertical scroll range public, giving callers the full
 * scrollable content height.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class CustomScrollView extends ScrollView{

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	 public int getTotalVerticalScrollRange(){
		 return computeVerticalScrollRange();
	 }
}
