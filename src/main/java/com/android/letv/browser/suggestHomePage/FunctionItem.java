/*
 * Draws one function shortcut as an icon with a label, a shadow and a position-based rounded
 * background. The label and icon come from XML attributes, and the layout is inflated when the
 * item is constructed.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class FunctionItem extends RelativeLayout {
	
	private Context mContext;
	private View mShadow;
	private String mName;
	private int mIconId;
	private TextView mNameView;
	private ImageView mIconView;
	private RelativeLayout mMain;
	
	
	public FunctionItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 0 of the styleable is read as the label and index 1 as the icon resource; a
		// missing icon yields -1.
		TypedArray mArray = context.obtainStyledAttributes(attrs, R.styleable.funcitonItem);
		mName = mArray.getString(0);
		mIconId = mArray.getResourceId(1, -1);
		mArray.recycle();
		mContext = context;
		init();
	}

	private void init() {
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		View view = LayoutInflater.from(mContext).inflate(R.layout.function_item_view, null);
		mMain = (RelativeLayout) view.findViewById(R.id.main);		
		mNameView = (TextView) view.findViewById(R.id.text);
		mIconView = (ImageView) view.findViewById(R.id.icon);
		mShadow = view.findViewById(R.id.shadow);
		mNameView.setText(mName);
		mIconView.setBackgroundResource(mIconId);
		view.setLayoutParams(p);
		addView(view);
	}
	
	/**
	 * Positions 0 to 3 pick the settings, downloads, history and bookmarks corner backgrounds; any
	 * other value leaves the background unchanged.
	 */
	public void setViewBackground(int position) {
		switch (position) {
		case 0:
			mMain.setBackgroundResource(R.drawable.setting_corner);
			break;
		case 1:
			mMain.setBackgroundResource(R.drawable.download_corner);
			break;
		case 2:
			mMain.setBackgroundResource(R.drawable.history_corner);
			break;
		case 3:
			mMain.setBackgroundResource(R.drawable.bookmarks_corner);
		    break;
		default:
			break;
		}
	}
	
	/**
	 * Takes a View visibility constant and applies it to the shadow only.
	 */
	public void setShadowVisibility(int visibility) {
		mShadow.setVisibility(visibility);
	}
}
