/*
 * A FrameLayout that holds a LetvTabWidget, found by id once inflation finishes, and shows or
 * hides itself as a whole; getTabWidget returns null if the view was built in code or before
 * inflation finishes.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.letv.browser.R;

public class LetvTabContainer extends FrameLayout {
	private LetvTabWidget mTabWidget;

	public LetvTabContainer(Context context) {
		super(context);
	}

	public LetvTabContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LetvTabWidget getTabWidget() {
		return mTabWidget;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
		mTabWidget = (LetvTabWidget) findViewById(R.id.tab);
	}

	public boolean isShowing() {
		return getVisibility() == View.VISIBLE;
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void show() {
		setVisibility(View.VISIBLE);
	}
}
