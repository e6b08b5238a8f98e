/*
 * Shows a dialog where the user picks slow, medium or fast cursor sensitivity, stored as -1, 0 or
 * 1. On creation it preselects the value saved under "mouse_sensitivity" in the "mouse_setting"
 * preferences; confirm passes the current choice to the listener and cancel just notifies it. The
 * dialog does not save the choice itself.
 */
package com.android.letv.browser.mouseController;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.letv.browser.Browser;
import com.android.letv.browser.R;

public class MouseSettingDialog extends Dialog implements View.OnClickListener {
	private RadioButton fastButton;
	private RadioButton middleButton;
	private RadioButton slowButton;
	private RadioGroup sensitivityGroup;
	private Button confirmButton;
	private Button cancelButton;
	
	public MouseSettingDialog(Context context) {
		super(context);
		initUI();
		checkMyLastSetting();
	}

	private void initUI(){
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_mouse_sensitivity_layout);
		sensitivityGroup=(RadioGroup)findViewById(R.id.sensitivity_radiogroup);
		slowButton=(RadioButton)findViewById(R.id.slow_radiobutton);
		middleButton=(RadioButton)findViewById(R.id.middle_radiobutton);
		fastButton=(RadioButton)findViewById(R.id.fast_radiobutton);
		confirmButton=(Button)findViewById(R.id.confirm);
		cancelButton=(Button)findViewById(R.id.cancel);
		confirmButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		
		// Each radio button writes its value into mSettingValue when it becomes checked, so the
		// field always mirrors the selected button.
		slowButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mSettingValue = -1;
				}
			}
		});
		
		middleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mSettingValue = 0;
				}
			}
		});
		
		
		fastButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					mSettingValue = 1;
				}
			}
		});
		
	}
	
	private IMouseSetting listener;
	public static interface IMouseSetting{
		public void onConfirmClick(MouseSettingDialog dialog,int value);
		public void onCancelClick(MouseSettingDialog dialog);
	}

	public void setListener(IMouseSetting listener) {
		this.listener = listener;
	}

	/**
	 * Defaults to 0, so if the stored value is outside -1..1 no button is checked and confirm
	 * reports 0.
	 */
	private int mSettingValue;
	@Override
	public void onClick(View v) {
		// A listener must be set before the buttons are clicked, since it is called without a null
		// check.
		if(v.getId()==R.id.confirm){
			listener.onConfirmClick(this,getUserSettingValue());
		}else if(v.getId()==R.id.cancel){
			listener.onCancelClick(this);
		}
	}
	
	/**
	 * Runs after initUI has attached the check listeners, so setChecked also sets mSettingValue to
	 * the stored value.
	 */
	private void checkMyLastSetting(){
		int value = Browser.getBrowserApp().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE).getInt("mouse_sensitivity",0);
		switch (value) {
		case -1:
			slowButton.setChecked(true);
			break;
		case 0:
			middleButton.setChecked(true);
			break;
		case 1:
			fastButton.setChecked(true);
			break;
		}
	}
	
	private int getUserSettingValue(){
		return mSettingValue;
	}
}
