/*
 * RelativeLayout that draws its selected child last, so a focused, enlarged tile paints over its
 * neighbours; tiles report their own index through setSelection.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FilmTvRelativeLayout extends RelativeLayout {

	private int selection = -1;
	public FilmTvRelativeLayout(Context context) {
		super(context);
	}

	public FilmTvRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor enables custom drawing order; the others draw children in plain
		// index order.
		setChildrenDrawingOrderEnabled(true);
	}

	public FilmTvRelativeLayout(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Swaps the selected and last slots. Example with 5 children and selection 1: i = 1 returns 4,
	 * i = 4 returns 1, and every other i maps to itself.
	 */
	protected int getChildDrawingOrder(int childCount, int i) {
		int index = i;
		int last = childCount - 1;
		if(selection != -1){
			if(i == selection){
				index = last;
			}else if(i == last){
				index = selection;
			}
		}
		return index;
	}

	public void setSelection(int i){
		selection = i;
		invalidate();//调用该次会重新调用上面的函数  
	}
}
