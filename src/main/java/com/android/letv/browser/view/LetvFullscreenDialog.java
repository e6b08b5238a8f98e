/*
 * A full-screen dialog with a message area, an optional progress bar, up to three buttons and an
 * optional single-choice radio list. The ButtonStyle passed at construction decides which buttons
 * are made visible, and setButtonText, setButtonClickListener and setButtonFocus compare each
 * ButtonId's ordinal against it, so buttons beyond the style are left untouched. The content panel
 * can be swapped for a custom view, and radio items grow slightly while focused through the
 * dialog's own focus listener. Choosing a radio item dismisses the dialog before the chosen index
 * is reported.
 */
package com.android.letv.browser.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.letv.browser.R;

public class LetvFullscreenDialog extends Dialog implements DialogInterface,
		View.OnFocusChangeListener {
	private static final String TAG = "LetvFullscreenDialog";

	/**
	 * Ordinals matter here: each style's ordinal equals its button count and lines up with
	 * ButtonId, so ONE_BUTTON (1) admits FIRST_BUTTON (1) but not SECOND_BUTTON (2).
	 */
	public enum ButtonStyle {
		NO_BUTTON, ONE_BUTTON, TWO_BUTTON, THREE_BUTTON,
	}

	public enum ButtonId {
		NULL_BUTTON, FIRST_BUTTON, SECOND_BUTTON, THIRD_BUTTON,
	}

	public LetvFullscreenDialog(Context context, ButtonStyle buttonStyle,
			boolean hasProgressBar) {
		super(context, R.style.LetvDialogFullscreen);
		mContext = context;

		setContentView(R.layout.letv_full_screen_dialog);
		getWindow().setBackgroundDrawableResource(R.drawable.zhezhao);
		mButtonStyle = buttonStyle;
		// Zero margins are applied only for one or two buttons; with three buttons the panel keeps
		// the margins from the layout.
		int padding = 0;
		buttonPanel = (LinearLayout) findViewById(R.id.buttonPanel);
		mFirstButton = (Button) findViewById(R.id.first);
		mSecondButton = (Button) findViewById(R.id.second);
		mThirdButton = (Button) findViewById(R.id.third);
		mContentPanel = (LinearLayout) findViewById(R.id.contentPanel);
		mContentText = (TextView) findViewById(R.id.message);
		mRadioGroup = ((RadioGroup) findViewById(R.id.dialog_full_rg));

		switch (mButtonStyle) {
		case ONE_BUTTON:
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) buttonPanel
					.getLayoutParams();
			layoutParams.leftMargin = padding;
			layoutParams.rightMargin = padding;
			buttonPanel.setLayoutParams(layoutParams);
			mFirstButton.setVisibility(View.VISIBLE);
			break;
		case TWO_BUTTON:
			LinearLayout.LayoutParams twoparams = (LinearLayout.LayoutParams) buttonPanel
					.getLayoutParams();
			twoparams.leftMargin = padding;
			twoparams.rightMargin = padding;
			buttonPanel.setLayoutParams(twoparams);

			mFirstButton.setVisibility(View.VISIBLE);
			mSecondButton.setVisibility(View.VISIBLE);
			break;
		case THREE_BUTTON:
			mFirstButton.setVisibility(View.VISIBLE);
			mSecondButton.setVisibility(View.VISIBLE);
			mThirdButton.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		if (hasProgressBar) {
			View view = findViewById(R.id.progressBar);
			view.setVisibility(View.VISIBLE);
		}
		// The first button takes focus only when at least one button is shown, so a no-button
		// dialog leaves focus to its content.
		if (mButtonStyle.ordinal() > ButtonStyle.NO_BUTTON.ordinal()) {
			mFirstButton.requestFocus();
		}
	}

	public LetvFullscreenDialog(Context context, ButtonStyle buttonStyle) {
		this(context, buttonStyle, false);
	}

	public void setButtonText(ButtonId id, String text) {
		// For example, with TWO_BUTTON (ordinal 2), THIRD_BUTTON (ordinal 3) is ignored;
		// NULL_BUTTON (ordinal 0) always passes the check and then falls to the default case,
		// which does nothing.
		if (id.ordinal() <= mButtonStyle.ordinal()) {
			switch (id) {
			case FIRST_BUTTON:
				mFirstButton.setText(text);
				break;
			case SECOND_BUTTON:
				mSecondButton.setText(text);
				break;
			case THIRD_BUTTON:
				mThirdButton.setText(text);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Unlike the setters, this does not check the style, so a button that is not shown can still
	 * be returned; NULL_BUTTON yields null.
	 */
	public Button getButton(ButtonId buttonId) {
		Button btn = null;
		switch (buttonId) {
		case FIRST_BUTTON:
			btn = mFirstButton;
			break;
		case SECOND_BUTTON:
			btn = mSecondButton;
			break;
		case THIRD_BUTTON:
			btn = mThirdButton;
			break;
		default:
			break;
		}
		return btn;
	}

	public void setCustumContentView(int contentViewId) {
		setCustumContentView(LayoutInflater.from(getContext()).inflate(
				contentViewId, null));
	}

	public void setCustumContentView(View contentView) {
		// Whatever the panel held before is cleared, so each call replaces the content rather than
		// appending to it.
		mContentPanel.removeAllViews();
		mContentPanel.addView(contentView);
	}

	public LinearLayout getContentPanel() {
		return mContentPanel;
	}

	/**
	 * One RadioButton is built per string resource id, and each gets its index as its view id, so
	 * the listener receives the index of the chosen item. A checkedItem outside 0 to length - 1,
	 * such as -1, leaves nothing checked.
	 */
	public void setSingleChoiceItems(int[] itemIds, int checkedItem,
			DialogInterface.OnClickListener listener) {
		mContentText.setVisibility(View.GONE);
		for (int i = 0; i < itemIds.length; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(getContext())
					.inflate(R.layout.select_dialog_singlechoice_letv, null);
			Drawable l = mContext.getResources().getDrawable(
					R.drawable.btn_radio_letv);
			rb.setButtonDrawable(null);
			rb.setCompoundDrawablesWithIntrinsicBounds(l, null, null, null);
			rb.setId(i);
			rb.setText(itemIds[i]);
			rb.setOnFocusChangeListener(this);
			// Each item is added at a fixed 680 by 80 pixels.
			mRadioGroup.addView(rb, 680, 80);
			// The initial check happens before the change listener is attached below, so it
			// neither dismisses the dialog nor calls the listener.
			if (i == checkedItem) {
				rb.setChecked(true);
				rb.requestFocus();
			}
		}
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The dialog is dismissed first, and then the listener, if one was given, is
				// called with this dialog and the checked index.
				LetvFullscreenDialog.this.dismiss();
				if (listener != null) {
					listener.onClick(LetvFullscreenDialog.this, checkedId);
				}
			}
		});
	}

	/**
	 * This works like the resource-id version, except that the item texts are given as strings.
	 */
	public void setSingleChoiceItems(String[] items, int checkedItem,
			DialogInterface.OnClickListener listener) {
		mContentText.setVisibility(View.GONE);
		for (int i = 0; i < items.length; i++) {
			RadioButton rb = (RadioButton) LayoutInflater.from(getContext())
					.inflate(R.layout.select_dialog_singlechoice_letv, null);
			Drawable l = mContext.getResources().getDrawable(
					R.drawable.btn_radio_letv);
			rb.setButtonDrawable(null);
			rb.setCompoundDrawablesWithIntrinsicBounds(l, null, null, null);
			rb.setId(i);
			rb.setText(items[i]);
			rb.setOnFocusChangeListener(this);
			mRadioGroup.addView(rb, 680, 80);
			if (i == checkedItem) {
				rb.setChecked(true);
				rb.requestFocus();
			}
		}
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				LetvFullscreenDialog.this.dismiss();
				if (listener != null) {
					listener.onClick(LetvFullscreenDialog.this, checkedId);
				}
			}
		});
	}

	/**
	 * Only buttons already in the group are changed, so this must follow setSingleChoiceItems;
	 * otherwise it just logs an error. Top, right and bottom padding are set to zero.
	 */
	public void setRadioPaddingLeft(int paddingLeft) {
		int count = mRadioGroup.getChildCount();
		if (count == 0) {
			Log.e(TAG, "radio group is empty");
		} else {
			for (int i = 0; i < count; i++) {
				RadioButton rb = (RadioButton) mRadioGroup.getChildAt(i);
				rb.setPadding(paddingLeft, 0, 0, 0);
			}
		}
	}

	/**
	 * Every radio item has this listener, so the item gaining focus scales up and the one losing
	 * focus scales back.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			enLarge(v);
		} else {
			enNormal(v);
		}
	}

	public void enLarge(View view) {
		// With a single target value, each animator starts from the view's current scale, so a
		// focus change in the middle of an animation continues smoothly to 1.05 over 100 ms.
		ObjectAnimator enlargeXl = ObjectAnimator.ofFloat(view, "scaleX",
				new float[] { 1.05f });
		ObjectAnimator enlargeYl = ObjectAnimator.ofFloat(view, "scaleY",
				new float[] { 1.05f });
		AnimatorSet set = new AnimatorSet();
		set.setDuration(100L);

		set.play(enlargeXl).with(enlargeYl);
		set.start();
	}

	/**
	 * Both scale axes return to 1.0 over 100 ms from wherever they currently are.
	 */
	public void enNormal(View view) {
		ObjectAnimator enNormalX = ObjectAnimator.ofFloat(view, "scaleX",
				new float[] { 1.0f });
		ObjectAnimator enNormalY = ObjectAnimator.ofFloat(view, "scaleY",
				new float[] { 1.0f });
		AnimatorSet set = new AnimatorSet();
		set.setDuration(100L);

		set.play(enNormalX).with(enNormalY);
		set.start();
	}

	public void setButtonClickListener(ButtonId id,
			View.OnClickListener onClickListener) {
		if (id.ordinal() <= mButtonStyle.ordinal()) {
			switch (id) {
			case FIRST_BUTTON:
				mFirstButton.setOnClickListener(onClickListener);
				break;
			case SECOND_BUTTON:
				mSecondButton.setOnClickListener(onClickListener);
				break;
			case THIRD_BUTTON:
				mThirdButton.setOnClickListener(onClickListener);
				break;
			default:
				break;
			}
		}
	}

	public void setIcon(Drawable icon) {
		((ImageView) findViewById(R.id.icon)).setImageDrawable(icon);
	}

	public void setTitle(String title) {
		((TextView) findViewById(R.id.title)).setText(title);
	}

	public void setMessageText(CharSequence text) {
		mContentText.setText(text);
	}

	public void setButtonFocus(ButtonId id) {
		if (id.ordinal() <= mButtonStyle.ordinal()) {
			// Current focus is cleared before the requested button takes it; a NULL_BUTTON id also
			// clears focus and then requests none.
			View focus = getCurrentFocus();
			if (null != focus) {
				focus.clearFocus();
			}
			switch (id) {
			case FIRST_BUTTON:
				mFirstButton.requestFocus();
				break;
			case SECOND_BUTTON:
				mSecondButton.requestFocus();
				break;
			case THIRD_BUTTON:
				mThirdButton.requestFocus();
				break;
			default:
				break;
			}
		}
	}

	private LinearLayout buttonPanel;
	private Button mFirstButton;
	private Button mSecondButton;
	private Button mThirdButton;
	private LinearLayout mContentPanel;
	private TextView mContentText;
	/**
	 * The constructor replaces this starting value with the style it is given.
	 */
	private ButtonStyle mButtonStyle = ButtonStyle.NO_BUTTON;
	private RadioGroup mRadioGroup;
	private Context mContext;
}
