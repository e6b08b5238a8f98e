/*
 * A two-button dialog built from the custom_alertdialog layout and sized from dimension resources,
 * with a title and positive and negative text views whose labels and click handlers the caller
 * supplies. Focus is steered by hand: releasing Right focuses the negative button, releasing Left
 * focuses the positive one, and the positive button takes focus on show and on every window focus
 * change.
 */
package com.android.letv.browser.view;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class CustomAlertDialog extends Dialog{
	private boolean mShowFocus = false;
	private TextView mTile;
	private TextView mPositive;
	private TextView mNegative;
	private ListFocusView mFocusView;
	private RelativeLayout mLayout;
	private Context mContext;
	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	private void init(){
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (RelativeLayout) inflater.inflate(
				R.layout.custom_alertdialog, null);
		setContentView(mLayout);
		// The window attributes are changed after setContentView, so they apply to the window that
		// holds the inflated layout.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The dimension values are already in pixels and are cast to int, dropping any fraction.
		lp.width = (int) mContext.getResources().getDimension(R.dimen.exit_layout_709px);
		lp.height = (int) mContext.getResources().getDimension(R.dimen.exit_layout_412px);
		getWindow().setAttributes(lp);
		mTile = (TextView)mLayout.findViewById(R.id.txtTitle);
		mPositive = (TextView)mLayout.findViewById(R.id.positive);
		mNegative = (TextView)mLayout.findViewById(R.id.negative);
		mFocusView = (ListFocusView)mLayout.findViewById(R.id.focusView);
	}
	
	public void setPositiveClickListener(CharSequence text, View.OnClickListener listener){
		mPositive.setOnClickListener(listener);
		mPositive.setText(text);
	}
	
	public void setNegativeClickListener(CharSequence text, View.OnClickListener listener){
		mNegative.setOnClickListener(listener);
		mNegative.setText(text);
	}
	
	public void setTile(String title){
		mTile.setText(title);
	}
	
	public void setTile(int title){
		mTile.setText(title);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		// Acts on the key release only, and the event still goes on to super, so normal dispatch
		// also runs for both press and release.
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mNegative.requestFocus();
		}

		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mPositive.requestFocus();
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void show() {
		// Focus is requested before showing, so the positive button is the default choice when the
		// dialog appears.
		mPositive.requestFocus();
		super.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Runs on both gaining and losing window focus, so focus returns to the positive button,
		// not the last button used, for example after another window closes.
		mPositive.requestFocus();
		super.onWindowFocusChanged(hasFocus);
	}
}
