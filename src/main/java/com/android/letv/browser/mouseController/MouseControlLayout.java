/*
 * RelativeLayout that inflates the mouse pointer layout into itself and exposes the pointer image
 * through getMouse, while never consuming touch events.
 */
package com.android.letv.browser.mouseController;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.android.letv.browser.R;

public class MouseControlLayout extends RelativeLayout{
	
	public static final int MOVE_UNIT=10;
	private ImageView mouse;
	public MouseControlLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUI();
	}

	public MouseControlLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUI();
	}

	public MouseControlLayout(Context context) {
		super(context);
		initUI();
	}

	private void initUI(){
		// Inflating with this as root attaches the layout, so findViewById searches the attached
		// children for the pointer image.
		mouse=(ImageView) LayoutInflater.from(getContext()).inflate(R.layout.mouse_control_layout, this).findViewById(R.id.mouse);
	}
	public View getMouse(){
		return mouse;
	}
	
	 @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches unhandled here, so they go back to the parent's own
		// handling.
		return false;
	}
	 
	

}
