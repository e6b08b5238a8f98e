/*
 * A dialog that shows the custom-channel help layout. Its window size comes from two dimension
 * resources scaled by ScreenScaleUtil, and its close button gets the first focus. Callers attach
 * the close behaviour through setClickListener.
 */
package com.android.letv.browser.liveTV.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.util.ScreenScaleUtil;

public class DefinedChannelHelp  extends Dialog {
	private TextView mTitle;
	private TextView mContent;
	
	private TextView mCloseBtn;
	private RelativeLayout mLayout;
	
	public DefinedChannelHelp(Context context, int theme) {
		super(context, theme);
		init();
	}
	
	private void init() {
		LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayout = (RelativeLayout) mInflater.inflate(R.layout.defined_channel_help_dialog, null);
		setContentView(mLayout);
		
		// The window attributes are changed and then applied again with setAttributes, after the
		// content view has been set.
		WindowManager.LayoutParams layout_params = getWindow().getAttributes();
		layout_params.width = ScreenScaleUtil.scale(getContext(),(int) getContext().getResources().getDimension(R.dimen.defined_channel_help_dialog_700px));
		layout_params.height = ScreenScaleUtil.scale(getContext(),(int) getContext().getResources().getDimension(R.dimen.defined_channel_help_dialog_650px));
		getWindow().setAttributes(layout_params);
		
		mCloseBtn = (TextView) mLayout.findViewById(R.id.close);
		// Focusing the close button means the first key press from a remote lands on it.
		mCloseBtn.requestFocus();
	}
	
	/**
	 * The dialog sets no click handling of its own, so closing it depends on the listener given
	 * here.
	 */
	public void setClickListener(View.OnClickListener listener){
		mCloseBtn.setOnClickListener(listener);
	}
	
}
