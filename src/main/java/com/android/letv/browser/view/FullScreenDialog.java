/*
 * A full-screen dialog with a title and three buttons tagged 0, 1 and 2. One shared click listener
 * can tell the buttons apart by their tags, and setCurretnSelect moves focus to a button by that
 * same index. The three-argument constructor takes the labels from a string array, while the
 * one-argument constructor keeps the labels set in the layout.
 */
package com.android.letv.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.letv.browser.R;

public class FullScreenDialog extends Dialog{
	private TextView mTitle;
	private FullScreenDialogButton mFirst;
	private FullScreenDialogButton mSecond;
	private FullScreenDialogButton mThird;
	private Context mContext;
	
	public FullScreenDialog(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public FullScreenDialog(Context context, int theme, int arrayID) {
		super(context, theme);
		mContext = context;
		init();
		// Must follow init, because init finds the buttons; the string array needs at least three
		// entries, or indexing throws.
		initButtonText(arrayID);
	}
	
	public void setCurretnSelect(int select){
		// Any index outside 0 to 2 leaves focus where it is.
		switch(select){
		case 0:
			mFirst.requestFocus();
			break;
		case 1:
			mSecond.requestFocus();
			break;
		case 2:
			mThird.requestFocus();
			break;
		}
	}
	
	public void setButtonClickListener(View.OnClickListener listener){
		mFirst.setOnClickListener(listener);
		mSecond.setOnClickListener(listener);
		mThird.setOnClickListener(listener);
	}
	
	private void initButtonText(int id){
		String[] titles = mContext.getResources().getStringArray(id);
		mFirst.setText(titles[0]);
		mSecond.setText(titles[1]);
		mThird.setText(titles[2]);
	}
	
	private void init(){
		setContentView(R.layout.fullscreen_dialog_layout);
		mTitle = (TextView)findViewById(R.id.title);
		mFirst = (FullScreenDialogButton)findViewById(R.id.first);
		mSecond = (FullScreenDialogButton)findViewById(R.id.second);
		mThird = (FullScreenDialogButton)findViewById(R.id.third);
		// The tags are boxed Integers that match the indices used by setCurretnSelect, so a click
		// listener can read which button fired.
		mFirst.setTag(0);
		mSecond.setTag(1);
		mThird.setTag(2);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// MATCH_PARENT on both axes, set after the content view, makes the dialog window fill the
		// screen.
		lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}
	
	
	public void setTitle(String title){
		mTitle.setText(title);
	}

}
