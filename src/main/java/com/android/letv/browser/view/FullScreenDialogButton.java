/*
 * A RelativeLayout that inflates a fixed layout into itself and exposes only the text of its inner
 * TextView; both constructors run the same inflation, so setText works right after construction.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class FullScreenDialogButton extends RelativeLayout {
	private Context mContext;
	private TextView mText;

	public FullScreenDialogButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	public FullScreenDialogButton(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public void setText(String text){
		mText.setText(text);
	}
	
	private void init() {
		// The layout is inflated with this view as its root, so the TextView with id text is found
		// among this view's own children.
		LayoutInflater.from(mContext).inflate(
				R.layout.fullscreen_dialog_button_layout, this);
		mText = (TextView) findViewById(R.id.text);
	}
}
