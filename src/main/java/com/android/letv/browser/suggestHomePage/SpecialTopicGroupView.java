/*
 * Lays out special-topic tiles in a horizontal row, can draw one chosen child above its
 * neighbours, and shows a title and a detail text in two text views it is given. setTextView
 * supplies those views and setTileAndDetail fills them. setSelection picks the child index that
 * getChildDrawingOrder moves to the top of the stack.
 */
package com.android.letv.browser.suggestHomePage;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SpecialTopicGroupView extends LinearLayout {
	private int selection = -1;
	public SpecialTopicGroupView(Context context) {
		super(context);
		init();
	}

	public SpecialTopicGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public SpecialTopicGroupView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		setOrientation(LinearLayout.HORIZONTAL);
		// Android only calls getChildDrawingOrder when this flag is set, so without it the
		// selected tile would not be raised.
		setChildrenDrawingOrderEnabled(true);
	}
	
	private ObjectAnimator  largeAnimator;
	private ObjectAnimator  smallAnimator;
	public ObjectAnimator  getItemLargeAnimator(){
		return  largeAnimator;
	}
	public ObjectAnimator  getItemSmallAnimator(){
		return  smallAnimator;
	}
	private TextView mTitle ;
	private TextView mDetail;
	
	/**
	 * setTextView must be called first, because both text views start as null.
	 */
	public void setTileAndDetail(String title , String detail){
		mTitle.setText(title);
		mDetail.setText(detail);
	}
	
	public void setTextView(TextView title , TextView detail){
		mTitle = title;
		mDetail = detail;
	}
	
	// Draws the selected child last so it appears on top of its neighbours.
	protected int getChildDrawingOrder(int childCount, int i){
		// With 5 children and selection 1, drawing step 1 returns 4 and step 4 returns 1, so the
		// two swap places; with selection -1 the natural order is kept.
		if(selection != -1){
			if(i == selection){
				return childCount - 1;
			}else if(i == childCount - 1){
				return selection;
			}
		}
		return i;
	}
	
	public void setSelection(int selection){
		this.selection = selection;
	}

}
