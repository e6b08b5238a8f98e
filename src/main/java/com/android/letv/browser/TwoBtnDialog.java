/*
 * Inflates the two_btn_dialog layout at a fixed window size and keeps focus on one of its two
 * buttons for D-pad use. Because init runs in the constructor, the setters can be called straight
 * after construction. The default button is chosen by mCancelFocus, and that choice is reapplied
 * on show and each time the window gains focus, while left and right key releases move focus
 * between the buttons.
 */
package com.android.letv.browser;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Dialog with a title, an optional message and two buttons, positive on the left and negative on
 * the right. The positive button takes focus on show unless setCancelFocus was called.
 */
public class TwoBtnDialog extends Dialog {
	/**
	 * Starts false and is only ever set true, so once setCancelFocus is called, every later show
	 * focuses the negative button.
	 */
	private boolean mCancelFocus = false;
	private TextView mTile;
	private TextView mMessage;
	private TextView mPositive;
	private TextView mNegative;
	private RelativeLayout mLayout;
	private Context mContext;

	public TwoBtnDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		// Must run here, before any setter, because the setters use the TextViews that init looks
		// up.
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the window size is set from dimension resources below
		// instead of from the layout's root.
		mLayout = (RelativeLayout) inflater.inflate(
				R.layout.two_btn_dialog, null);
		setContentView(mLayout);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = mContext.getResources().getDimensionPixelSize(R.dimen.two_btn_dialog_width);
		lp.height = mContext.getResources().getDimensionPixelSize(R.dimen.two_btn_dialog_height);
		getWindow().setAttributes(lp);
		mTile = (TextView) mLayout.findViewById(R.id.txtTitle);
		mMessage = (TextView) mLayout.findViewById(R.id.txtMessage);
		mPositive = (TextView) mLayout.findViewById(R.id.positive);
		mNegative = (TextView) mLayout.findViewById(R.id.negative);
	}

	/**
	 * Nothing in this class dismisses the dialog on click; the listener has to do that itself.
	 */
	public void setPositiveClickListener(CharSequence text, View.OnClickListener listener) {
		mPositive.setOnClickListener(listener);
		mPositive.setText(text);
	}

	public void setNegativeClickListener(CharSequence text, View.OnClickListener listener) {
		mNegative.setOnClickListener(listener);
		mNegative.setText(text);
	}

	public void setTile(int title) {
		mTile.setText(title);
	}

	/**
	 * The message line stays hidden until a message is set.
	 */
	public void setMessgae(int message) {
		mMessage.setText(message);
		mMessage.setVisibility(View.VISIBLE);
	}

	/**
	 * Makes the negative (cancel) button the one that takes focus on show.
	 */
	public void setCancelFocus() {
		mCancelFocus = true;
		// Also focuses at once in case the dialog is already showing; show repeats the request.
		mNegative.requestFocus();
	}

	private void requestDefaultFocus() {
		if (mCancelFocus) {
			mNegative.requestFocus();
		} else {
			mPositive.requestFocus();
		}
	}

	/**
	 * On the release of right or left, focus is forced to the negative or positive button. The
	 * event is still passed on to super, not consumed.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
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
		requestDefaultFocus();
		super.show();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Only a gain of focus triggers this, so after coming back from another window, focus
		// returns to the default button rather than to the one last focused.
		if (hasFocus) {
			requestDefaultFocus();
		}
		super.onWindowFocusChanged(hasFocus);
	}
}
