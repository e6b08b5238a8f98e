/*
 * Shared constants for the mouse pointer: movement units per sensitivity level and screen class,
 * the preference file and key that hold the chosen level, and direction codes, plus a single
 * callback for direction changes.
 */
package com.android.letv.browser.mouseController;

public interface IMouseController {
	//鼠标基本单位
	static final int MOVE_BASE_UNIT = 8;
	//鼠标慢速
	static final int MOVE_BASE_UNIT_SLOW_HDPI = 35;
	
	/**
	 * MouseControlDataDao picks the MDPI and HDPI units from its screen class check; it multiplies
	 * the _BASE units by display density instead.
	 */
	static final int MOVE_BASE_UNIT_SLOW_MDPI = 15;

	static final int MOVE_BASE_UNIT_SLOW_BASE = 20;
	//鼠标中速
	static final int MOVE_BASE_UNIT_MIDDLE_HDPI = 50;
	
	static final int MOVE_BASE_UNIT_MIDDLE_MDPI = 20;
	
	static final int MOVE_BASE_UNIT_FAST_HDPI = 80;
	
	static final int MOVE_BASE_UNIT_FAST_MDPI = 30;
	//鼠标中速
	static final int MOVE_BASE_UNIT_MIDDLE_BASE = 30;
	
	//鼠标快速
	static final int MOVE_BASE_UNIT_FAST_BASE = 45;
	//鼠标匀速
	static final int MOVE_BASE_UNIT_UNIFORM = 16;
	
	//屏幕的分辨率标识
	static final String SCREEN_HDPI = "hdpi";
	static final String SCREEN_MDPI = "mdpi";
	//MouseController 用的的SharePreferences名字
	static final String SHAREDPREFERENCES_NAME = "mouse_setting";

	//灵敏度设置选项存放在SharedPreferences 名称
	static final String MOUSE_SENSITIVITY = "mouse_sensitivity";
	//自定义鼠标四个方向
	static final int DIRECTION_UP = 1;
	static final int DIRECTION_DOWN = 2;
	static final int DIRECTION_LEFT = 3;
	static final int DIRECTION_RIGHT = 4;
	
	//控制鼠标水平和竖直方向
	static final int DERECTION_X = 0;
	/**
	 * This equals 1, the same value as DIRECTION_UP, while DERECTION_X is 0.
	 */
	static final int DERECTION_Y = DIRECTION_UP;
	
	//鼠标灵敏度档位
	static final int MOUSE_SENSITIVITY_FAST = 1;
	/**
	 * Levels run -1, 0 and 1 from slow to fast; the speed lookups match no case for any other
	 * stored value.
	 */
	static final int MOUSE_SENSITIVITY_MIDDLE = 0;
	static final int MOUSE_SENSITIVITY_SLOW = -1;
	
	/**
	 * 鼠标方向发生改变时，进行回调
	 * */
	public void onDirectionChanged() ; 
}
