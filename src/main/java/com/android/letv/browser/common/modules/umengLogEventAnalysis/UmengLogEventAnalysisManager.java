/*
 * Holds the event ids the browser reports to Umeng analytics, plus logEvent, which sends them
 * through MobclickAgent. Callers pass one of the string constants as eventId. When they also pass
 * a key and a label, the event carries that single key/value pair as an attribute; otherwise only
 * the bare event is counted. The constants are grouped by screen, and settingViewsEvent gathers
 * the setting-screen ids in one array so they can be walked or indexed as a set.
 */
package com.android.letv.browser.common.modules.umengLogEventAnalysis;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengLogEventAnalysisManager {

	/* Start Zhibo Key Value */
	public static final String START_ZHIBO = "start_zhibo";
	/* bottom control event */
	public static final String CLICK_TABHOST = "click_tabhost";
	/**
	 * The value, not the constant name, is what gets reported, so this id goes out exactly as
	 * spelled. Editing a value starts a new event id in the reports, while renaming a constant
	 * changes nothing that is sent.
	 */
	public static final String CLICK_FORWARD = "click_farword";
	public static final String CLICK_BACKWARD = "click_backward";
	public static final String CLICK_REFRESH = "click_refresh";
	public static final String CLICK_HISTORY = "click_history";
	public static final String CLICK_FAVORITE = "click_favorite";
	public static final String CLICK_ADD_FAVORITE = "click_add_favorite";
	public static final String CLICK_TAB = "click_tab";
	public static final String CLICK_SETTING = "click_setting";
	/* advertise event */
	public static final String AD_SHOWN = "ad_shown";
	/* alltab view event */
	public static final String ALLTAB_NEW_TAB = "alltab_new_tab";
	public static final String ALLTAB_SWITCH_TAB = "alltab_switch_tab";
	/* history view event */
	public static final String HISTORY_DELETE_ONE_HISTORY = "history_delete_one_history";
	public static final String HISTORY_DELETE_ALL_HISTORY = "history_delete_all_history";
	public static final String HISTORY_OPEN_ONE_HISTORY = "history_open_one_history";
	/* bookmark view event */
	public static final String FAVORITE_OPEN_BOOKMARK = "favorite_open_bookmark";
	public static final String FAVORITE_PRESS_MENU_SELECT_DETAILS = "favorite_press_menu_select_details";
	public static final String FAVORITE_PRESS_MENU_SELECT_DETAILS_AND_THEN_PRESS_OPEN = "favorite_press_menu_select_details_and_then_press_open";
	public static final String FAVORITE_PRESS_MENU_SELECT_DETAILS_AND_THEN_PRESS_OPEN_IN_NEW_TAB = "favorite_press_menu_select_details_and_then_press_open_in_new_tab";
	/* download management event */
	public static final String DOWNLOAD_MANAGEMENT_DELETE_ALL = "download_management_delete_all";
	public static final String DOWNLOAD_MANAGEMENT_DELETE_ONE = "download_management_delete_one";
	public static final String DOWNLOAD_MANAGEMENT_OPEN_FILE = "download_management_open_file";
	public static final String DOWNLOAD_MANAGEMENT_PAUSE_OR_START = "download_management_pause_or_start";

	/**
	 * Sits apart from the download-screen group and uses the click_ prefix of the bottom-control
	 * events; no array includes it.
	 */
	public static final String CLICK_DOWNLOAD_MANAGEMENT = "click_download_management";
	/* setting view event */
	public static final String SETTING_START_LIVETV = "setting_start_livetv";
	public static final String SETTING_USE_BAIDU_PLAYER = "setting_use_baidu_player";
	public static final String SETTING_RESET_LIVETV_DATA = "setting_reset_livetv_data";
	public static final String SETTING_MOUSE_SENSITIVITY = "setting_mouse_sensitivity";
	public static final String SETTING_FULL_SCREEN = "setting_full_screen";
	public static final String SETTING_TEXTSIZE = "setting_text_size";
	public static final String SETTING_CLEAR_CACHE = "setting_clear_cache";
	public static final String SETTING_CLEAR_HISTORY = "setting_clear_history";
	public static final String SETTING_SHOW_SECURITY_WARNINGS = "setting_show_security_warnings";
	public static final String SETTING_ACCEPT_COOKIES = "setting_accept_cookies";
	public static final String SETTING_CLEAR_COOKIES = "setting_clear_cookies";
	public static final String SETTING_RESET_DEFAULT_PREFERENCES = "setting_reset_default_preferences";
	public static final String SETTING_ABOUT_US = "setting_about_us";
	public static final String SETTING_CHECK_UPGRADE = "setting_check_upgrade";
	/**
	 * The fourteen setting ids, in the order they are declared above. A new SETTING_ constant is
	 * not part of this array unless it is also added here.
	 */
	public static final String[] settingViewsEvent = {SETTING_START_LIVETV,
			SETTING_USE_BAIDU_PLAYER, SETTING_RESET_LIVETV_DATA,
			SETTING_MOUSE_SENSITIVITY, SETTING_FULL_SCREEN, SETTING_TEXTSIZE,
			SETTING_CLEAR_CACHE, SETTING_CLEAR_HISTORY,
			SETTING_SHOW_SECURITY_WARNINGS, SETTING_ACCEPT_COOKIES,
			SETTING_CLEAR_COOKIES, SETTING_RESET_DEFAULT_PREFERENCES,
			SETTING_ABOUT_US, SETTING_CHECK_UPGRADE};

	/**
	 * 记录事件
	 * 
	 * @param context
	 * @param eventId
	 * @param key
	 * @param eventLable
	 */
	public static void logEvent(Context context, String eventId, String key,
			String eventLable) {
		// Both key and label must be non-null for an attribute to be attached. If either is null
		// the pair is dropped and the event goes out without parameters; for example,
		// logEvent(ctx, CLICK_TAB, null, "x") records only click_tab.
		if (key != null && eventLable != null) {
			// A fresh map is built on each call and holds exactly one entry, so each event carries
			// at most one attribute.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(key, eventLable);
			MobclickAgent.onEvent(context, eventId, map);
		} else {
			MobclickAgent.onEvent(context, eventId);
		}
	}

}
