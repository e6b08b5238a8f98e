/*
 * A home-screen switch item that shows an icon, a label and a background image, and repaints them
 * for one of three states: current, focused or default. The caller passes a type from 0 to 2 that
 * picks the icon set, and the same type should go to each state method so the icon stays
 * consistent. The inflated layout sits as a single child, and that child, not this view, is what
 * getClickableView returns for click handling.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class HomeSwitchView extends RelativeLayout {
	private Context mContext;
	private ImageView mIcon;
	private TextView mText;
	private ImageView mBackground;
	private View view;

	public HomeSwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public HomeSwitchView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {
		// The layout is inflated with a null root and then added with addView, so the icon, text
		// and bg views live inside view rather than directly under this layout.
		view = LayoutInflater.from(mContext).inflate(
				R.layout.homepage_switch_item, null);
		mIcon = (ImageView) view.findViewById(R.id.icon);
		mText = (TextView) view.findViewById(R.id.text);
		mBackground = (ImageView) view.findViewById(R.id.bg);
		this.addView(view);
	}

	public View getClickableView() {
		return view;
	}

	public void setText(int id) {
		mText.setText(id);
	}

	public void setToCurrent(int type) {
		mBackground.setBackgroundResource(R.drawable.icon_background_current);
		mBackground.setVisibility(View.VISIBLE);
		// Types 0, 1 and 2 each choose an icon; any other value leaves the current icon in place,
		// while the background and text colour still change.
		switch (type) {
		case 0:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_my_current));
			break;

		case 1:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_url_current));
			break;

		case 2:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_television_current));
			break;

		default:
			break;
		}
		mText.setTextColor(mContext.getResources().getColor(
				R.color.homepage_blue));
	}

	public void setToFocus(int type) {
		mBackground.setBackgroundResource(R.drawable.home_switch_selector);
		mBackground.setVisibility(View.VISIBLE);
		switch (type) {
		case 0:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_my_focus));
			break;

		case 1:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_url_focus));
			break;

		case 2:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_television_focus));
			break;

		default:
			break;
		}
		mText.setTextColor(mContext.getResources().getColor(R.color.white));
	}

	public void setToDefault(int type) {
		// INVISIBLE rather than GONE keeps the background's space in the layout, so the item does
		// not shift when it leaves the focused or current state.
		mBackground.setVisibility(View.INVISIBLE);
		switch (type) {
		case 0:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_my_default));
			break;

		case 1:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_url_default));
			break;

		case 2:
			mIcon.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.icon_television_default));
			break;

		default:
			break;
		}
		mText.setTextColor(mContext.getResources().getColor(
				R.color.homepage_grey));
	}
}
