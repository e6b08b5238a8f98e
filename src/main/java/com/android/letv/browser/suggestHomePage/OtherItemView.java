/*
 * Wraps the other_suggest_item layout as one suggestion cell: a text label and a separate focus
 * view whose visibility the caller sets, plus a URL and category and item indexes stored for the
 * caller. Hover listeners are attached to the label only, so hovering elsewhere in the cell does
 * not reach them.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class OtherItemView extends RelativeLayout{

	private Context mContext;
	private TextView text;
	private View focus;
	private String mUrl;
	/**
	 * Both indexes stay -1 until the owner assigns them.
	 */
	private int mCategoryIndex = -1;
	private int mIndex = -1;
	
	public OtherItemView(Context context, AttributeSet attrs,int defStyle) {
		super(context, attrs,defStyle);
		mContext = context;
		init();
	}
	public OtherItemView(Context context) {
		super(context);
		mContext = context;
		init();
	}
	private void init(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.other_suggest_item,null);
		text = (TextView) view.findViewById(R.id.text);
		focus = view.findViewById(R.id.focus);
		addView(view);
	}
	public void setHoverListener(OnHoverListener l){
		text.setOnHoverListener(l);
	}
	public void setFocusVisibility(int visibility){
		focus.setVisibility(visibility);
	}
	public void setTextColor(int color){
		text.setTextColor(color);
	}
	public void setUrl(String url){
		this.mUrl = url;
	}
	public void setText(String result){
		text.setText(result);
	}
	public String getUrl(){
		return mUrl;
	}
	public void setTextSize(float size){
		text.setTextSize(size);
	}
	public int getCategoryIndex() {
		return mCategoryIndex;
	}
	public void setCategoryIndex(int categoryIndex) {
		this.mCategoryIndex = categoryIndex;
	}
	public int getIndex() {
		return mIndex;
	}
	public void setIndex(int index) {
		this.mIndex = index;
	}
}
