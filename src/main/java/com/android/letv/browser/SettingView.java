/*
 * Builds a settings panel: a ListView of rows backed by a list of SettingItem, plus an about
 * section that shows the version and an upgrade button. switchContent chooses the browse rows, the
 * data-clearing rows or the about view. The adapter builds each row and fills in its current value
 * from stored preferences. Switch rows save their changes through the SelectView callbacks this
 * class implements. Other rows open choice dialogs, yes/no confirmations, the download screen or
 * an upgrade check. Values live in the default preferences, a "mouse_setting" file and a player
 * preference file. Key events keep focus inside the panel except left, which hands focus back to
 * the parent activity.
 */
package com.android.letv.browser;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.common.modules.umengLogEventAnalysis.UmengLogEventAnalysisManager;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.liveTV.data.LiveTvDataManager;
import com.android.letv.browser.liveTV.features.channel.ChannelManager;
import com.android.letv.browser.mouseController.MouseControlDataDao;
import com.android.letv.browser.mouseController.MouseSettingDialog;
import com.android.letv.browser.playhistory.data.PlayHistoryDBTools;
import com.android.letv.browser.upgrade.UpgradeAbility;
import com.android.letv.browser.view.CustomAlertDialog;
import com.android.letv.browser.view.FullScreenDialog;
import com.android.letv.browser.view.LetvFullscreenDialog;
import com.android.letv.browser.view.SelectView;
import com.android.letv.browser.view.TwoPartSelectView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the SelectView callbacks so rows can report toggles, mouse speed, text size and
 * decode changes back here. The upgrade result reaches this view through mHandler, not through
 * hasNewVersion, whose body is empty.
 */
public class SettingView extends RelativeLayout implements SelectView.OnSelectListener, SelectView.IMouseSpeedChangedListener,
	SelectView.ITextSizeChangedListener, UpgradeAbility.IUpgradeAbility, SelectView.AWSWListener{

    /**
     * Set by the host through setOnDismissSettingListener; onWillDismiss is called right after the
     * download screen is started, so the host can close the settings.
     */
    interface onDismissSettingListener{
	void onWillDismiss();
    };
    /**
     * Rows that MyAdater shows. switchContent sets this to null and then rebuilds it, and getCount
     * treats null as zero rows.
     */
    private List<SettingItem> mList;
    private MyAdater mAdapter;
    private SharedPreferences mSharedPrefrence;
    /**
     * Positions used by two-state SelectViews: index 0 means on and 1 means off. setupSelectView
     * writes these positions and viewChange reads them back.
     */
    private static int ON = 0;
    private static int OFF = 1;
    private TwoPartSelectView[] mBlockViews;
    public WebSettings webSettings;
    /**
     * While false, getView draws no row as focused, even the one at focusPosition. notifyFocus
     * sets it and a left key press clears it.
     */
    private boolean showFocus = false;
    /**
     * Set only by mHandler from the upgrade-check result. The update button ignores clicks while
     * this is false, which includes the time before the first result arrives.
     */
    private boolean needUpgrade = false;
    private ImageView mUpdateFocus;
    private TextView mUpdateButton;
    private UpgradeAbility upgardeAbility;
    /**
     * Same object as mContext; it is kept typed so the view can call the activity's notifyFocus,
     * zoom and fullscreen methods and finish.
     */
    private SettingActivity mParent;
	private DevicesInfo mDevice;
	private Context mContext;
	public static final int NOT_NEED_UPGRADE = 0;
	public static final int NEED_UPGRADE = 1;
	private RelativeLayout mSettingLayout;
	private RelativeLayout mAboutLayout;
	private TextView mAppName;
	private ListView mSettingList;
	private onDismissSettingListener mListener;
	/**
	 * initDataSetting runs before init because init creates the adapter and attaches it to the
	 * list, so the data-clearing rows are the first content shown. init also starts an upgrade
	 * check.
	 */
	public SettingView(SettingActivity parent) {
		super(parent);
		mParent=parent;
		mContext=parent;
		mDevice=new DevicesInfo(mContext);
		mSharedPrefrence =PreferenceManager.getDefaultSharedPreferences(mContext);
		initDataSetting();
		init();
	}

	public void setOnDismissSettingListener(onDismissSettingListener mListener){
		this.mListener=mListener;
	}
	public ListView getSettingList(){
		return mSettingList;
	}
	private void init(){
		View parent=LayoutInflater.from(mContext).inflate(R.layout.fragment_preference, null);
		addView(parent);
		mUpdateFocus = (ImageView) parent.findViewById(R.id.update_focus);
		mAppName=(TextView)parent.findViewById(R.id.browser_name);
		// The label is the app-name string, then " V", then the DevicesInfo version; for example,
		// name "Browser" with version "2.1" shows "Browser V2.1".
		mAppName.setText(mContext.getResources().getString(R.string.about_application_name)+" V"+mDevice.getVersion());
		mUpdateButton=(TextView)parent.findViewById(R.id.browser_update);
		mUpdateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starts the upgrade only after mHandler has received NEED_UPGRADE; otherwise the
				// click has no effect.
				if(SettingView.this.needUpgrade){
					upgardeAbility.startUpgrade();
				}
			}
		});
		mSettingLayout=(RelativeLayout)parent.findViewById(R.id.list_view);
		mAboutLayout=(RelativeLayout)parent.findViewById(R.id.about_view);
		mSettingList=(ListView)parent.findViewById(R.id.settingList);
		// Keeps the adapter's highlighted row in step with the list's key selection.
		// setSelectPosition redraws every row.
		mSettingList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				mAdapter.setSelectPosition(arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		mSettingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The analytics event name is picked from settingViewsEvent by row position. Any
				// exception, including an index past the end of that array, is printed so that the
				// click is still handled below.
				try {
					UmengLogEventAnalysisManager.logEvent(getContext(), UmengLogEventAnalysisManager.settingViewsEvent[position], null, null);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Rows are dispatched by the prefKey stored on the row view, not by position, so
				// one handler serves both the browse list and the data list.
				if (view instanceof TwoPartSelectView) {
					TwoPartSelectView twopart = (TwoPartSelectView) view;
					// Non-switch rows open something: the download screen, an upgrade check, a
					// choice dialog, a zoom change, or by default a yes/no confirmation. The keys
					// upgrade_check, login and about_us fall into empty branches and do nothing.
					if (!twopart.getIsSwitcher()) {
						if ("download".equals(twopart.getPrefKey())) {
							gotoDownloadManager();
						}else if ("upgrade_check".equals(twopart.getPrefKey()) || "login".equals(twopart.getPrefKey())){
						}else if("upgrade".equals(twopart.getPrefKey())){
							checkUpgrade();
						}else if ("mouse_sensitivity".equals(twopart.getPrefKey()) || "text_size".equals(twopart.getPrefKey())) {
							displaSelectDialoagNew(twopart.getTitle(), twopart.getContetnID(),twopart.getPrefKey());
						}else if ("about_us".equals(twopart.getPrefKey())) {
						}else if ("change_ua".equals(twopart.getPrefKey())) {
							displaSelectDialoagNew(twopart.getTitle(), twopart.getContetnID(),twopart.getPrefKey());
						}else if("page_size".equals(twopart.getPrefKey())) {
							// Asks the parent to apply a zoom change, then closes the settings
							// activity.
							mParent.setZoomChange();
							mParent.finish();
						}else {
							displayYesOrNoDialog(twopart.getTitle(), twopart.getDialogMessage(),twopart.getPrefKey());
						} 
					}else {
						// Switch rows change their own SelectView in place. The value is saved by
						// the callbacks this class implements (viewChange, speedChange,
						// textSizeChange, aWSWChange), which getView attaches to the row.
						SelectView selectView = (SelectView)twopart.findViewById(R.id.selectView);
						if ("mouse_sensitivity".equals(twopart.getPrefKey())) {
							selectView.setThreeViewChange("mouse_sensitivity");
						}else if ("text_size".equals(twopart.getPrefKey())) {
							selectView.setThreeViewChange("text_size");
						}else if ("incognito_mode".equals(twopart.getPrefKey())) {
							selectView.setViewchange();
						}else if ("all_nevershow".equals(twopart.getPrefKey())) {
							// Fullscreen rows also ask the parent to switch fullscreen before the
							// row's switch changes.
							mParent.setFullScreenChange();
							selectView.setViewchange();
						}else if ("reset_default_preferences".equals(twopart.getPrefKey())) {
							// Writes null into the public webSettings field's user agent.
							// webSettings must already be assigned by the owner before this branch
							// runs.
							webSettings.setUserAgentString(null);
						}else {
							selectView.setViewchange();
						}
					}
				}
			}
		});
		// The adapter is created only after mList has been filled by the constructor, so the first
		// layout already has rows.
		mAdapter=new MyAdater();
		mSettingList.setAdapter(mAdapter);
		// The first upgrade check runs at creation, so the about button gets its label without any
		// click.
		checkUpgrade();
	}
	
	/**
	 * Choice dialog built on FullScreenDialog. It preselects the current value and applies the
	 * button whose tag holds the chosen index.
	 */
	private void displaySelectDialog(String title, int arrayID, final String key){
		// Maps stored values to dialog rows. For mouse, -1, 0 and 1 map to 0, 1 and 2. For text
		// size, SMALLER, NORMAL and LARGER map to 0, 1 and 2. Any other stored value leaves
		// position at 0.
		int position = 0;
		if ("mouse_sensitivity".equals(key)) {
			SharedPreferences sf = Browser.getBrowserApp().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE);
		    if (-1 == sf.getInt("mouse_sensitivity", 0)) {
			position = 0;	
		    }else{
		        if(sf.getInt("mouse_sensitivity", 0) == 0){
			    position = 1;
			}else if(1 == sf.getInt("mouse_sensitivity", 0)){
			    position = 2;
		        }
		    }
		}else {
			SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(mContext .getApplicationContext());
			if ("SMALLER".equals(sf.getString("text_size", "NORMAL"))) {
			    position = 0;
			}else {
				if ("NORMAL".equals(sf.getString("text_size", "NORMAL"))) {
				    position = 1;
			    }else if("LARGER".equals(sf.getString("text_size", "NORMAL"))){
			    	position = 2;
			    }
			}
		}
		
		final  FullScreenDialog dialog  = new FullScreenDialog(mContext,R.style.fullscreenDialog,arrayID);
		dialog.setCurretnSelect(position);
		dialog.setTitle(title);
		dialog.setButtonClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button tag is parsed as an int, so a tag that is not numeric throws
				// NumberFormatException. Example for mouse: tag "2" becomes
				// executeMouseSettingSF(1).
				int position = Integer.parseInt(String.valueOf(v.getTag()));
				if ("mouse_sensitivity".equals(key)) {
					executeMouseSettingSF(position - 1,true);
				}else if ("text_size".equals(key)) {
					String value ="NORMAL";
					if (position ==0) {
						value="SMALLER";
					}else if(position ==1){
						value ="NORMAL"; 
					}else if(position ==2){
						value ="LARGER"; 
					}
					executeTextSizeSettingSF(value,true);
					BrowserSettings.getInstance().reInitializeTextSize();
				}else if("change_ua".equals(key)){
					
				}
				// The dialog is closed before the list is refreshed, so rows redraw with the value
				// just saved.
				dialog.dismiss();
				mAdapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}
	/**
	 * Shows the label for the stored user-agent index. The index must be a valid position in the
	 * string array, or the lookup throws.
	 */
	private void setChangeuaView(TextView view,int arrayID){
		int index =BrowserSettings.getInstance().getUserAgent();
		String [] strs = mContext.getResources().getStringArray(arrayID);
		view.setText(strs[index]);
	}
	private void setTitleBarVisible() {
	}
	/**
	 * Registers dependentView with every block view whose prefKey equals its dependency key, then
	 * applies that block's saved boolean at once (default true), so the dependent row starts in
	 * the matching state.
	 */
	private void setupDependency(TwoPartSelectView dependentView) {
		for (int i = 0; i < mBlockViews.length; i++) {
			if (dependentView.getDependency().equals(mBlockViews[i].getPrefKey())) {
				mBlockViews[i].addDependencyViewForSelView(dependentView);
				mBlockViews[i].refreshDependencyView(mSharedPrefrence.getBoolean(mBlockViews[i].getPrefKey(), true));
			}
		}
	}

	/**
	 * Synchronized and lazy: UpgradeAbility is created once and reused. Every call starts a new
	 * check that reports to mHandler. It is called from init and from the upgrade row.
	 */
	private synchronized void checkUpgrade() {
    	if (upgardeAbility == null) {
			upgardeAbility = new UpgradeAbility(mContext);
		}
    	if (upgardeAbility != null) {
			upgardeAbility.checkNeedUpgrade(mHandler);
		}
	}
	/**
	 * Field initialisers run before the constructor body, so this handler already exists when init
	 * calls checkUpgrade. The no-argument Handler binds to the constructing thread's looper, so
	 * button updates run on that thread. Any other what value is ignored.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NOT_NEED_UPGRADE:
				needUpgrade = false;
					// Up-to-date case: the button shows the latest-version text and the inactive
					// background, and clicks stay ignored.
					mUpdateButton.setText(R.string.about_latest_version);
					mUpdateButton.setBackgroundResource(R.drawable.about_noclick);
				break;
			case NEED_UPGRADE:
				needUpgrade = true;
					// Update case: the button shows the update text and its click now starts the
					// upgrade.
					mUpdateButton.setText(R.string.about_update_version);
					mUpdateButton.setBackgroundResource(R.drawable.all_delete_default);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Mouse setting through MouseSettingDialog: confirm stores the chosen value with a toast and
	 * closes the dialog, and cancel only closes it.
	 */
	private void setMouseSensitivity() {
		MouseSettingDialog popWindow = new MouseSettingDialog(this.getContext());
		popWindow
				.setListener(new MouseSettingDialog.IMouseSetting() {
					@Override
					public void onConfirmClick(MouseSettingDialog dialog, int setting) {
						executeMouseSettingSF(setting,true);
						dialog.dismiss();
					}
					@Override
					public void onCancelClick(MouseSettingDialog dialog) {
						dialog.dismiss();
					}
				});
		popWindow.show();
	}
	/**
	 * Turns fullscreen off in the default preferences. commit writes synchronously, so the value
	 * is stored before the method returns.
	 */
	private void resetFullscreenMode() {
		SharedPreferences sf =PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = sf.edit();
		ed.putBoolean("all_nevershow", false);
		ed.commit();
	}

	/**
	 * Turns off the start-live-TV switch. resetLiveTvData reads the old value before calling this.
	 */
	private void resetStartLive() {
		SharedPreferences sf =PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = sf.edit();
		ed.putBoolean("start_livetv", false);
		ed.commit();
	}
	
	/**
	 * Restores security warnings to on in the default preferences.
	 */
	private void resetshowSecurityWarnings(){
		SharedPreferences sf =PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = sf.edit();
		ed.putBoolean("show_security_warnings", true);
		ed.commit();
	}
	
	/**
	 * Restores cookie acceptance to on in the default preferences.
	 */
	private void resetAcceptCokies(){
		SharedPreferences sf =PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor ed = sf.edit();
		ed.putBoolean("accept_cookies", true);
		ed.commit();
	}
	
	/**
	 * Mouse sensitivity is kept in its own "mouse_setting" file, not the default preferences.
	 * Callers pass -1, 0 or 1. The commit happens before initDeviceMouseSpeedConfigure, so the
	 * reload runs after the new value is written. The toast is posted through a new Handler, which
	 * needs a looper on the calling thread.
	 */
	private void executeMouseSettingSF(int setting,boolean showToast){
		SharedPreferences sf = Browser.getBrowserApp().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=sf.edit();
		ed.putInt("mouse_sensitivity", setting);
		ed.commit();
		MouseControlDataDao.getInstance().initDeviceMouseSpeedConfigure();
		if (showToast) {
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, R.string.sensitivity_setting_succeed, Toast.LENGTH_SHORT).show();
					
				}
			}); 
		}
	}
	
	/**
	 * Stores text size as SMALLER, NORMAL or LARGER in the application's default preferences.
	 * Every caller runs reInitializeTextSize only after this commit returns. The toast reuses the
	 * sensitivity success string.
	 */
	private void executeTextSizeSettingSF(String textSize,boolean showToast){
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(mContext .getApplicationContext());
		SharedPreferences.Editor ed=sf.edit();
		ed.putString("text_size", textSize);
		ed.commit();
		if (showToast) {
			new Handler().post(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(mContext, R.string.sensitivity_setting_succeed, Toast.LENGTH_SHORT).show();
					
				}
			}); 
		}
	}

	/**
	 * Removes every play record through a new PlayHistoryDBTools built on this view's context.
	 */
	private void clearPlayRecordingHistory() {
		final PlayHistoryDBTools mPlayHistoryDBTools = new PlayHistoryDBTools(getContext());
		mPlayHistoryDBTools.clearAllPlayRecord();
	}
	/**
	 * Yes/no confirmation. OK passes the row key to onYesNoPreferenceChanged and then dismisses
	 * the dialog; cancel only dismisses it.
	 */
	private void displayYesOrNoDialog(String title,String msg,final String prefKey) {
		 final  CustomAlertDialog dialog = new CustomAlertDialog(mContext,R.style.dialog);
		 dialog.setTile(title);
		 dialog.setPositiveClickListener(mContext.getResources().getString(R.string.ok), new OnClickListener(){
			@Override
			public void onClick(View v) {
				onYesNoPreferenceChanged(prefKey);
				dialog.dismiss();
			}
		 });
		 dialog.setNegativeClickListener(mContext.getResources().getString(R.string.cancel), new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		 });
		 dialog.show();

	 }
	
	 /**
	  * Runs the confirmed action for prefKey, and an unknown key does nothing. Most clear actions
	  * show a "finished" toast, but form data, geolocation, play history and the player reset show
	  * none.
	  */
	 private void onYesNoPreferenceChanged(String prefKey) {
		 final BrowserSettings settings = BrowserSettings.getInstance();
		 if ("privacy_clear_cache".equals(prefKey)) {
			 settings.clearCache();
			 settings.clearDatabases();
			 Toast.makeText(mContext,mContext.getResources().getString(R.string.setting_finish_clear), Toast.LENGTH_LONG).show();
		 } else if ("privacy_clear_cookies".equals(prefKey)) {
			 settings.clearCookies();
			 Toast.makeText(mContext,mContext.getResources().getString(R.string.setting_finish_clear), Toast.LENGTH_LONG).show();
		 } else if ("privacy_clear_history".equals(prefKey)) {
			 settings.clearHistory();
			 Toast.makeText(mContext,mContext.getResources().getString(R.string.setting_finish_clear), Toast.LENGTH_LONG).show();
		 } else if ("privacy_clear_form_data".equals(prefKey)) {
			 settings.clearFormData();
		 } else if ("privacy_clear_passwords".equals(prefKey)) {
			 settings.clearPasswords();
			 Toast.makeText(mContext,mContext.getResources().getString(R.string.setting_finish_clear), Toast.LENGTH_LONG).show();
		}else if ("reset_default_preferences".equals(prefKey)) {
			// Reset writes defaults to every store: the mouse file (0, no toast), the default
			// preferences, the player file and user-agent index 0. It then starts BrowserActivity
			// with the "--restart--" action. Every earlier write uses commit, so all values are
			// stored before that start.
			executeMouseSettingSF(0, false);
			resetVideoPlayMode();
			resetAdBlock();
			resetFullscreenMode();
			resetIncognitoMode();
			resetStartLive();
			resetTextSize();
			settings.resetDefaultPreferences();
			resetHW_SW();
			resetUA();
			resetVirtualMouse();
			mContext.startActivity(new Intent("--restart--", null, mContext, BrowserActivity.class));
		}else if ("clear_play_recording_history".equals(prefKey)) {
			clearPlayRecordingHistory();
		}else if ("privacy_clear_geolocation_access".equals(prefKey)) {
			settings.clearLocationAccess();
		}else if ("use_baidu_player".equals(prefKey)) {
			resetHW_SW();
		}else if("reset_livetv_data".equals(prefKey)){
			resetLiveTvData();
			Toast.makeText(mContext,mContext.getResources().getString(R.string.setting_finish_clear), Toast.LENGTH_LONG).show();
		}else if("privacy_clear_all".equals(prefKey)){
			// Clear-all covers cache, databases, cookies, history and live-TV data. It does not
			// clear form data, passwords or geolocation access.
			settings.clearCache();
			settings.clearDatabases();
			settings.clearCookies();
			settings.clearHistory();
			resetLiveTvData();
			Toast.makeText(mContext,mContext.getResources().getString(R.string.setting_finish_clear), Toast.LENGTH_LONG).show();
		}
	 }
	
	/**
	 * Choice dialog without buttons. It preselects the current value using the same mouse and
	 * text-size mapping as displaySelectDialog. For change_ua the stored user-agent index is used
	 * directly, and any other key preselects row 0.
	 */
	private void displaSelectDialoagNew(String title, int arrayID, final String key){
		int position = 0;
		if ("mouse_sensitivity".equals(key)) {
			SharedPreferences sf = Browser.getBrowserApp().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE);
		    if (-1 == sf.getInt("mouse_sensitivity", 0)) {
			position = 0;	
		    }else{
		        if(sf.getInt("mouse_sensitivity", 0) == 0){
			    position = 1;
			}else if(1 == sf.getInt("mouse_sensitivity", 0)){
			    position = 2;
		        }
		    }
		}else if("text_size".equals(key)){
			SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(mContext .getApplicationContext());
			if ("SMALLER".equals(sf.getString("text_size", "NORMAL"))) {
			    position = 0;
			}else {
				if ("NORMAL".equals(sf.getString("text_size", "NORMAL"))) {
				    position = 1;
			    }else if("LARGER".equals(sf.getString("text_size", "NORMAL"))){
			    	position = 2;
			    }
			}
		}else if("change_ua".equals(key)){
			position =BrowserSettings.getInstance().getUserAgent();
		}
		
		final  LetvFullscreenDialog dialog  = new LetvFullscreenDialog(mContext,LetvFullscreenDialog.ButtonStyle.NO_BUTTON,false);
		dialog.setTitle(title);
		dialog.setSingleChoiceItems(mContext.getResources().getStringArray(arrayID), position, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				// Each tap is applied at once. Mouse stores arg1 - 1, so row 0 becomes -1 and row
				// 2 becomes 1. Text rows become SMALLER, NORMAL or LARGER, and change_ua stores
				// arg1 as the user-agent index. This callback does not dismiss the dialog.
				if ("mouse_sensitivity".equals(key)) {
					executeMouseSettingSF(arg1 - 1,true);
				}else if ("text_size".equals(key)) {
					String value ="NORMAL";
					if (arg1 ==0) {
						value="SMALLER";
					}else if(arg1 ==1){
						value ="NORMAL"; 
					}else if(arg1 ==2){
						value ="LARGER"; 
					}
					executeTextSizeSettingSF(value,true);
					BrowserSettings.getInstance().reInitializeTextSize();
				}else if("change_ua".equals(key)){
					BrowserSettings.getInstance().setUserAgent(arg1);
				}
				// Redraws rows so the value text beside the row shows the new choice.
				mAdapter.notifyDataSetChanged();
			}
		});
		dialog.show();
	}
    
	/**
	 * Restores the virtual mouse to on in the default preferences.
	 */
	private void resetVirtualMouse(){
		mSharedPrefrence.edit().putBoolean("virtual_mouse", true).commit();
	}
	/**
	 * Restores ad blocking to on in the default preferences.
	 */
	private void resetAdBlock(){
		mSharedPrefrence.edit().putBoolean("adblock_mode", true).commit();
	}
	/**
	 * Each of the three keys gets its own edit and commit, so each write is stored separately.
	 */
	private void resetVideoPlayMode(){
		mSharedPrefrence.edit().putBoolean("isfirstplay", true).commit();
		mSharedPrefrence.edit().putBoolean("videofullscreen", false).commit();
		mSharedPrefrence.edit().putBoolean("setvideofullscreen", false).commit();
	}
	/**
	 * Writes 0 for the decode choice into the player preference file; setHW_SW shows 0 as position
	 * 0.
	 */
	private void resetHW_SW() {
		SharedPreferences sf =getContext().getApplicationContext().getSharedPreferences("baidu_player_sharepreferences", Context.MODE_PRIVATE);
	    sf.edit().putInt("baidu_default_setting", 0).commit();
	}
	
	private void resetLiveTvData(){
		// Reads the start_livetv value before resetStartLive sets it to false, so the code can
		// tell whether an on-screen switch needs flipping.
		boolean preStartLivetv = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("start_livetv", false);
		resetStartLive();
		// If the switch was on, the first visible start_livetv row is flipped so the screen
		// matches the stored false. getChildAt returns null past the visible children, and the
		// instanceof check skips those indexes.
		if (preStartLivetv && mSettingList != null) {
			for (int i  = 0 ;i< mSettingList.getCount(); i ++) {
				// Only the visible rows exist as child views
				View child = mSettingList.getChildAt(i);
				if (child instanceof TwoPartSelectView && "start_livetv".equals(((TwoPartSelectView) child).getPrefKey())) {
					SelectView view = (SelectView) child.findViewById(R.id.selectView);
					view.setViewchange();
					break;
				}
			}
		}
		// Whatever the previous switch state, this drops ChannelManager's state, flags the channel
		// list for refresh and resets the live-TV data.
		ChannelManager.getInstance(getContext().getApplicationContext()).release();
		Browser.mShouldRefreshChannelList = true;
		LiveTvDataManager.getInstance().resetData();
	}

	/**
	 * Picks the default for a key that has never been saved: false for the keys matched in the
	 * list below, true otherwise. It then maps true to ON (0) and false to OFF (1). Example:
	 * adblock_mode never saved reads true and selects position 0.
	 */
	private void setupSelectView(SelectView selectView ) {
		String key =selectView.getKey();
		boolean value;
		if (key == "all_nevershow" || key == "start_livetv" || key == "incognito_mode" || key == "baidu_default_setting" || key == "videofullscreen") {
			value = mSharedPrefrence.getBoolean(key,false);
		}else{
			value = mSharedPrefrence.getBoolean(key,true);
		}
		
		if (value) {
			selectView.setSelectedPosition(ON);
		}else {
			selectView.setSelectedPosition(OFF);
		}
	}
	
    /**
     * Sets a three-state SelectView from the mouse file: -1, 0 and 1 map to 0, 1 and 2, and any
     * other value maps to 0.
     */
    public void setMouseSpeedView(SelectView selectView ) {
		SharedPreferences sf = Browser.getBrowserApp().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE);
		    int position=0;
		    if (-1 == sf.getInt("mouse_sensitivity", 0)) {
			    position = 0;	
		    }else{
		        if(sf.getInt("mouse_sensitivity", 0) == 0){
			    position = 1;
			    }else if(1 == sf.getInt("mouse_sensitivity", 0)){
			    position = 2;
		        }
		    }
		selectView.setThreeSelectedPosition(position,"mouse_sensitivity");
	} 
    /**
     * Label version of the same mapping. The string array must have an entry at the mapped
     * position, so it needs at least three entries.
     */
    private void setMouseSpeedView(TextView view,int arrayID ) {
		SharedPreferences sf = Browser.getBrowserApp().getSharedPreferences("mouse_setting", Context.MODE_PRIVATE);
		    int position=0;
		    String [] strs = mContext.getResources().getStringArray(arrayID);
		    if (-1 == sf.getInt("mouse_sensitivity", 0)) {
			    position = 0;	
		    }else{
		        if(sf.getInt("mouse_sensitivity", 0) == 0){
			    position = 1;
			    }else if(1 == sf.getInt("mouse_sensitivity", 0)){
			    position = 2;
		        }
		    }
		    
		    view.setText(strs[position]);
	} 
	
	/**
	 * Sets a three-state SelectView from the stored text size: SMALLER, NORMAL and LARGER map to
	 * 0, 1 and 2. A missing value reads as NORMAL, and any unknown string maps to 0.
	 */
	public void setTextSizeSettingView(SelectView selectView) {
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(mContext .getApplicationContext());
		int position=0;
		if ("SMALLER".equals(sf.getString("text_size", "NORMAL"))) {
		    position = 0;
		}else {
			if ("NORMAL".equals(sf.getString("text_size", "NORMAL"))) {
			    position = 1;
		    }else if("LARGER".equals(sf.getString("text_size", "NORMAL"))){
		    	position = 2;
		    }
		}		
		selectView.setThreeSelectedPosition(position,"text_size");
	}
	/**
	 * Label version of the text-size mapping. The array needs an entry at the mapped position.
	 */
	private void setTextSizeSettingView(TextView view,int arrayID) {
		SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(mContext .getApplicationContext());
		String [] strs = mContext.getResources().getStringArray(arrayID);
		int position=0;
		if ("SMALLER".equals(sf.getString("text_size", "NORMAL"))) {
		    position = 0;
		}else {
			if ("NORMAL".equals(sf.getString("text_size", "NORMAL"))) {
			    position = 1;
		    }else if("LARGER".equals(sf.getString("text_size", "NORMAL"))){
		    	position = 2;
		    }
		}		
		view.setText(strs[position]);
	}
	
	/**
	 * Player decode: a stored 0 shows position 0 and any other value shows position 1. aWSWChange
	 * writes back in the same scheme.
	 */
	public void setHW_SW(SelectView selectView){
		SharedPreferences sf =getContext().getApplicationContext().getSharedPreferences("baidu_player_sharepreferences", Context.MODE_PRIVATE);
	    int position;
	    if (sf.getInt("baidu_default_setting", 0) == 0) {
			position = 0;
		} else {
			position = 1;
		}
	    selectView.setSelectedPosition(position);
	}

	/**
	 * Called when focus enters this panel. showFocus is set first, so the refresh that follows
	 * draws the highlight. With the about view shown, the update button takes focus and its focus
	 * image appears; otherwise the list takes focus at row 0.
	 */
	public void notifyFocus() {
		showFocus = true;
		if(mAboutLayout.getVisibility()==View.VISIBLE){
			mUpdateButton.requestFocus();
			mUpdateFocus.setVisibility(View.VISIBLE);
		}else{
			mSettingList.requestFocus();
			mSettingList.setSelection(0);
			mAdapter.notifyDataSetChanged();
		}
	}

	// Left hands focus back to the parent menu; up on the first row, right and delete are swallowed
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = false;
		// KEYCODE_DEL returns false without being passed to super, for both key down and key up.
		if (event.getKeyCode() != KeyEvent.KEYCODE_DEL) {
			// Up on row 0 is consumed so focus cannot leave the list upward.
			if (mSettingList.getSelectedItemPosition() == 0 && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
				handled = true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
				// The focus image is hidden on both down and up, but the hand-back runs only on
				// ACTION_DOWN. One press therefore notifies the parent once, while both actions
				// are consumed.
				mUpdateFocus.setVisibility(View.GONE);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					// Clearing the selector, showFocus and the adapter position removes every
					// highlight before the parent takes focus.
					mSettingList.setSelector(R.color.transparent);
					showFocus = false;
					if (mAdapter != null) {
						mAdapter.setSelectPosition(0);
					}
					mParent.notifyFocus();
				}
				handled = true;
			} else {
				// Right is consumed; every other key is dispatched normally.
				handled = event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT ? true : super.dispatchKeyEvent(event);
			}
		}
		return handled;
	}

	/**
	 * getItem returns null and getItemId returns 0, so a row is identified only by its position
	 * and the prefKey copied onto its view. focusPosition is the index drawn as highlighted.
	 */
	class MyAdater extends BaseAdapter {
		private int focusPosition;
		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		/**
		 * Redraws all rows so the highlight moves to the new position.
		 */
		public void setSelectPosition(int position){
			this.focusPosition = position;
			this.notifyDataSetChanged();
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Builds a fresh row on every call instead of reusing arg1, copying the display fields
			// and prefKey from mList at arg0.
			TwoPartSelectView view = new TwoPartSelectView(mContext);
			view.setTitle(mList.get(arg0).title);
			view.setIsSwitcher(mList.get(arg0).isSwitcher);
			view.setSelectViewArrayId(mList.get(arg0).arrayId);
			view.setIconRescource(mList.get(arg0).iconId);
			view.setFocusIconResource(mList.get(arg0).focusIconID);
			view.setPrefKey(mList.get(arg0).preKey);
			// Switch rows: mouse, text size and change_ua get no binding here.
			// baidu_default_setting reads the player file and reports to aWSWChange. Every other
			// switch reads its boolean through setupSelectView and reports to viewChange.
			if (view.getIsSwitcher()) {
				if ("mouse_sensitivity".equals(view.getPrefKey()) || "text_size".equals(view.getPrefKey())) {
				}else if ("baidu_default_setting".equals(view.getPrefKey())) {
					SelectView selectView = (SelectView)view.findViewById(R.id.selectView);
					selectView.setAWSWListener(SettingView.this);
					setHW_SW(selectView);
				} else if("change_ua".equals(view.getPrefKey())){
				}
				else {
					SelectView selectView = (SelectView)view.findViewById(R.id.selectView);
					setupSelectView(selectView);
					selectView.setOnSelectListener(SettingView.this);
				}
			} else {
				// Non-switch mouse, text-size and user-agent rows show their current value as
				// small text. Only the mouse row also attaches the select listener.
				if ("mouse_sensitivity".equals(view.getPrefKey())) {
					TextView text = (TextView)view.findViewById(R.id.text);
					text.setVisibility(View.VISIBLE);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.select_view_20px));
					text.setTextColor(mContext.getResources().getColor(R.color.suggest_color));
					setMouseSpeedView(text, view.getContetnID());
					SelectView selectView = (SelectView)view.findViewById(R.id.selectView);
					selectView.setOnSelectListener(SettingView.this);
				} else if ("text_size".equals(view.getPrefKey())) {
					TextView text = (TextView)view.findViewById(R.id.text);
					text.setVisibility(View.VISIBLE);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.select_view_20px));
					text.setTextColor(mContext.getResources().getColor(R.color.suggest_color));
					setTextSizeSettingView(text, view.getContetnID());
				}else if ("change_ua".equals(view.getPrefKey())) {
					TextView text = (TextView)view.findViewById(R.id.text);
					text.setVisibility(View.VISIBLE);
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.select_view_20px));
					text.setTextColor(mContext.getResources().getColor(R.color.suggest_color));
					setChangeuaView(text, view.getContetnID());
				}
			}
		 // A row is drawn focused only when its position matches focusPosition and the panel holds
		 // focus.
		 if(this.focusPosition==arg0&&SettingView.this.showFocus){
			 view.setFocusState(true);
		 }else{
			 view.setFocusState(false);
		 }
		 // Every row gets the fixed height from the dimension resource and wraps its width.
		 AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT,
					(int) mContext.getResources()
					.getDimension(R.dimen.two_part_selectview_83px));
		 view.setLayoutParams(lp);
			return view;
		}
	}
	

	/**
	 * Plain holder for one row. getView copies title, isSwitcher, arrayId, iconId, focusIconID and
	 * preKey onto the row, and onItemClick later dispatches by that preKey.
	 */
	class SettingItem{
		String title;
		String summary;
		String dialogMessage;
		String preKey;
		boolean isSwitcher;
		int arrayId;
		int iconId;
		int focusIconID;
	}
	
	public void setSelection(int position){
	}
	
	private void gotoDownloadManager(){
		// Any exception thrown while starting the screen or notifying the listener is printed and
		// not rethrown.
		try {
			Intent intent = new Intent(mContext,DownloadActivity.class);
			mContext.startActivity(intent);
			mListener.onWillDismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void viewChange(SelectView view, int position) {
		boolean value = false;
		if (position == ON) {
		    value = true;
		}else if(position == OFF) {
		    value = false;
		}
		
		if (view.getKey() == "videofullscreen") {
			saveSharedPref("isfirstplay", false);
			saveSharedPref("setvideofullscreen", value);
		}
		saveSharedPref(view.getKey(), value);
	}

	@Override
	public void hasNewVersion(boolean hasNewVersion) {
	}

	@Override
	public void speedChange(SelectView selectView, int position) {
		int setting = 0;
		if (position ==0) {
			setting = -1;
		}else if(position ==1){
			setting = 0;
		}else if(position ==2){
			setting = 1;
		}
		executeMouseSettingSF(setting,false);	
	}

	@Override
	public void textSizeChange(SelectView selectView, int position) {
		String value = "NORMAL";
		if (position ==0) {
		    value = "SMALLER";
		}else if(position ==1){
			value = "NORMAL";
		}else if(position ==2){
			value ="LARGER";
		}
		executeTextSizeSettingSF(value,false);
		BrowserSettings.getInstance().reInitializeTextSize();
	}

	@Override
	public void aWSWChange(int position) {
		SharedPreferences sf =getContext().getApplicationContext().getSharedPreferences("baidu_player_sharepreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=sf.edit();
		if (position ==0) {
			ed.putInt("baidu_default_setting", 0).commit();
		}else{
			ed.putInt("baidu_default_setting", 1).commit();
		}
	}
    
	/**
	 * Sets user-agent index 0; setChangeuaView then shows the first label of the array.
	 */
	private void resetUA(){
		BrowserSettings.getInstance().setUserAgent(0);
	}
	/**
	 * Restores NORMAL without a toast, then re-applies text size after the commit.
	 */
	private void resetTextSize(){
		executeTextSizeSettingSF("NORMAL",false);
		BrowserSettings.getInstance().reInitializeTextSize();
	}
	
	/**
	 * Commits synchronously; used by viewChange for every two-state switch.
	 */
	private void saveSharedPref(String key, boolean value) {
		mSharedPrefrence.edit().putBoolean(key, value).commit();
	}
	
	/**
	 * Restores incognito to off in the default preferences.
	 */
	private void resetIncognitoMode(){
		mSharedPrefrence.edit().putBoolean("incognito_mode", false).commit();
	}

	/**
	 * Clears mList and rebuilds it for index 10 (browse rows) or 11 (data rows). Index 12 shows
	 * the about view and leaves mList null, so getCount returns 0. Any other index also leaves it
	 * null without changing the layouts. The adapter is notified only when a list was rebuilt.
	 */
	public void switchContent(int index){
		mList=null;
		switch (index) {
		case 10:
			mSettingLayout.setVisibility(View.VISIBLE);
			mAboutLayout.setVisibility(View.GONE);
			initBrowseSetting();
			break;
		case 11:
			mSettingLayout.setVisibility(View.VISIBLE);
			mAboutLayout.setVisibility(View.GONE);
			initDataSetting();
			break;
		case 12:
			mSettingLayout.setVisibility(View.GONE);
			mAboutLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		if(mAdapter!=null&&mList!=null){
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	private void initDataSetting(){
		 // Appends to an existing list instead of replacing it. The constructor and switchContent
		 // both call this with mList null, so five rows result.
		 if (mList == null) {
         	mList = new ArrayList<SettingItem>();
         }
		 
		 // Every row here is non-switch with a key handled by onYesNoPreferenceChanged, so each
		 // click asks for confirmation first.
		 SettingItem clear_all = new SettingItem();
		 clear_all.title = getResources().getString(R.string.setting_clear_all);
		 clear_all.isSwitcher = false;
		 clear_all.iconId=R.drawable.set_delete_default;
		 clear_all.focusIconID=R.drawable.set_delete_focus;
		 clear_all.dialogMessage = getResources().getString(R.string.pref_privacy_clear_cache_dlg);
		 clear_all.preKey = "privacy_clear_all";
		 mList.add(clear_all);
		 
         SettingItem clear_cache = new SettingItem();
         clear_cache.title = getResources().getString(R.string.pref_privacy_clear_cache);
         clear_cache.isSwitcher = false;
         clear_cache.iconId=R.drawable.icon_page;
		 clear_cache.focusIconID=R.drawable.icon_page_focus;
         clear_cache.dialogMessage = getResources().getString(R.string.pref_privacy_clear_cache_dlg);
         clear_cache.preKey = "privacy_clear_cache";
         mList.add(clear_cache);
         
         SettingItem clearLiveTvData = new SettingItem();
         clearLiveTvData.title = getResources().getString(R.string.clear_livetv_data);
         clearLiveTvData.isSwitcher = false;
         clearLiveTvData.iconId=R.drawable.icon_live1;
		 clearLiveTvData.focusIconID=R.drawable.icon_live1_focus;
		 clearLiveTvData.preKey = "reset_livetv_data";
		 mList.add(clearLiveTvData);
		 
         SettingItem clead_history = new SettingItem();
         clead_history.title = getResources().getString(R.string.pref_privacy_clear_history);
         clead_history.isSwitcher = false;
         clead_history.dialogMessage = getResources().getString(R.string.pref_privacy_clear_history_dlg);
         clead_history.iconId=R.drawable.icon_history1;
		 clead_history.focusIconID=R.drawable.icon_history1_focus;
         clead_history.preKey = "privacy_clear_history";
         mList.add(clead_history);
         
         SettingItem clear_cookies = new SettingItem();
         clear_cookies.title = getResources().getString(R.string.pref_privacy_clear_cookies);
         clear_cookies.isSwitcher = false;
         clear_cookies.iconId=R.drawable.icon_cookies;
		 clear_cookies.focusIconID=R.drawable.icon_cookies_focus;
         clear_cookies.dialogMessage = getResources().getString(R.string.pref_privacy_clear_cookies_dlg);
         clear_cookies.preKey = "privacy_clear_cookies";
         mList.add(clear_cookies);
         
	}
    private void initBrowseSetting(){
    	if (mList == null) {
        	mList = new ArrayList<SettingItem>();
        }
    	
    	// Row order sets list positions, which onItemClick also uses to index the analytics event
    	// array.
    	SettingItem fullscreenSeeting = new SettingItem();
    	fullscreenSeeting.summary = getResources().getString(R.string.fullscreen_mode);
    	fullscreenSeeting.title = getResources().getString(R.string.fullscreen_mode);
    	fullscreenSeeting.isSwitcher = true;
    	fullscreenSeeting.arrayId=R.array.switch_value;
    	fullscreenSeeting.iconId=R.drawable.fullscreen_icon;
		fullscreenSeeting.focusIconID=R.drawable.fullscreen_icon_focus;
    	fullscreenSeeting.preKey = "all_nevershow";
    	mList.add(fullscreenSeeting);
    	
    	SettingItem notrace = new SettingItem();
    	notrace.title = getResources().getString(R.string.setting_notrace);
    	notrace.isSwitcher = true;
    	notrace.arrayId=R.array.switch_value;
    	notrace.iconId=R.drawable.icon_yinshen_default;
		notrace.focusIconID=R.drawable.icon_yinshen_focus;
    	notrace.preKey = "incognito_mode";
    	mList.add(notrace);
    	
    	SettingItem textSize = new SettingItem();
    	textSize.title = getResources().getString(R.string.set_text_size);
    	textSize.isSwitcher = false;
    	textSize.iconId=R.drawable.icon_zitidaxiao_default;
		textSize.focusIconID=R.drawable.icon_zitidaxiao_focus;
		textSize.arrayId=R.array.switch_text_size_value;
		textSize.dialogMessage = getResources().getString(R.string.set_text_size);
		textSize.preKey = "text_size";
    	mList.add(textSize);
    	// The play-mode row is added only above KITKAT when the DevicesInfo device check passes;
    	// without it, each later row sits one position earlier.
    	if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT&&DevicesInfo.isLetvDevice()){
    		SettingItem playModeSetting = new SettingItem();
    		playModeSetting.summary = getResources().getString(R.string.settings_play_mode);
    		playModeSetting.title = getResources().getString(R.string.settings_play_mode);
    		playModeSetting.isSwitcher = true;
    		playModeSetting.arrayId=R.array.switch_play_mode_value;
    		playModeSetting.iconId=R.drawable.play_mode_icon;
    		playModeSetting.focusIconID=R.drawable.play_mode_icon_focus;
    		playModeSetting.preKey = "videofullscreen";
    		mList.add(playModeSetting);
    	}
    	
    	SettingItem pageSize = new SettingItem();
    	pageSize.summary = getResources().getString(R.string.page_size);
    	pageSize.title = getResources().getString(R.string.page_size);
    	pageSize.isSwitcher = false;
    	pageSize.iconId=R.drawable.icon_default_size;
		pageSize.focusIconID=R.drawable.icon_focus_size;
		pageSize.preKey = "page_size";
    	mList.add(pageSize);
    	
    	SettingItem adBlocker = new SettingItem();
    	adBlocker.title = getResources().getString(R.string.ad_block);
    	adBlocker.isSwitcher = true;
    	adBlocker.arrayId=R.array.switch_value;
    	adBlocker.iconId=R.drawable.icon_interception_default;
		adBlocker.focusIconID=R.drawable.icon_interception_focus;
    	adBlocker.preKey = "adblock_mode";
    	
    	SettingItem change_ua = new SettingItem();
    	change_ua.title = getResources().getString(R.string.change_ua);
    	change_ua.isSwitcher = false;
    	change_ua.iconId=R.drawable.icon_biaoshi_default;
		change_ua.focusIconID=R.drawable.icon_biaoshi_focus;
		change_ua.arrayId=R.array.useragents;
		change_ua.dialogMessage = getResources().getString(R.string.change_ua);
		change_ua.preKey = "change_ua";
    	mList.add(change_ua);
    	
    	SettingItem virtual_mouse = new SettingItem();
    	virtual_mouse.summary = getResources().getString(R.string.virtual_mouse);
    	virtual_mouse.title = getResources().getString(R.string.virtual_mouse);
    	virtual_mouse.isSwitcher = true;
    	virtual_mouse.arrayId=R.array.switch_value;
    	virtual_mouse.iconId=R.drawable.icon_virtual_mouse_default;
		virtual_mouse.focusIconID=R.drawable.icon_virtual_mouse_focus;
    	virtual_mouse.preKey = "virtual_mouse";
    	mList.add(virtual_mouse);
    	
    	SettingItem mouseSetting = new SettingItem();
    	mouseSetting.title = getResources().getString(R.string.sensitivity_of_mouse_settings);
    	mouseSetting.isSwitcher = false;
    	mouseSetting.iconId=R.drawable.icon_mouse_default;
		mouseSetting.focusIconID=R.drawable.icon_mouse_focus;
		mouseSetting.arrayId=R.array.switch_speed_value;
		mouseSetting.dialogMessage = getResources().getString(R.string.mouse_setting);
		mouseSetting.preKey = "mouse_sensitivity";
		mouseSetting.summary = getResources().getString(R.string.sensitivity_of_mouse_settings);
    	mList.add(mouseSetting);
    	
    	SettingItem startLive = new SettingItem();
    	startLive.title = getResources().getString(R.string.start_livetv_after_launch_ifacetvbrowser);
    	startLive.isSwitcher = true;
    	startLive.arrayId=R.array.switch_value;
    	startLive.iconId=R.drawable.icon_qidongzhibo_default;
		startLive.focusIconID=R.drawable.icon_qidongzhibo_focus;
    	startLive.preKey = "start_livetv";
    	mList.add(startLive);

        SettingItem liveDecode = new SettingItem();
        liveDecode.title = getResources().getString(R.string.reset_sw_hw_setting);
        liveDecode.isSwitcher = true;
        liveDecode.arrayId=R.array.decode_value;
        liveDecode.iconId=R.drawable.icon_jiema_default;
		liveDecode.focusIconID=R.drawable.icon_jiema_focus;
		liveDecode.preKey = "baidu_default_setting";
        mList.add(liveDecode);

    	// Last browse row: it is not a switch, so a click opens the yes/no dialog, whose
    	// confirmation runs the full reset and restart.
    	SettingItem reset_default = new SettingItem();
    	reset_default.summary = getResources().getString(R.string.pref_extras_reset_default_summary);
    	reset_default.title = getResources().getString(R.string.pref_extras_reset_default);
		reset_default.isSwitcher = false;
		reset_default.iconId=R.drawable.reset_icon;
		reset_default.focusIconID=R.drawable.reset_icon_focus;
		reset_default.preKey = "reset_default_preferences";
		mList.add(reset_default);
    }
	private void initSettingData(){
         // Replaces mList with a new list rather than appending to the existing one.
         mList = new ArrayList<SettingItem>();
    	 SettingItem startLive = new SettingItem();
    	 startLive.summary = getResources().getString(R.string.start_livetv_after_launch_ifacetvbrowser);
    	 startLive.title = getResources().getString(R.string.livetv_setting);
    	 startLive.isSwitcher = true;
    	 startLive.arrayId=R.array.switch_value;
    	 startLive.preKey = "start_livetv";
    	 mList.add(startLive);
    	 
    	 SettingItem useBaiduPlayer = new SettingItem();
    	 useBaiduPlayer.summary = getResources().getString(R.string.reset_hw);
    	 useBaiduPlayer.title = getResources().getString(R.string.reset_sw_hw_setting);
    	 useBaiduPlayer.isSwitcher = false;
    	 useBaiduPlayer.preKey = "use_baidu_player";
    	 
    	 SettingItem clearLiveTvData = new SettingItem();
    	 clearLiveTvData.summary = getResources().getString(R.string.clear_and_reset_livetv_data);
    	 clearLiveTvData.title = getResources().getString(R.string.clear_livetv_data);
    	 clearLiveTvData.isSwitcher = false;
    	 clearLiveTvData.preKey = "reset_livetv_data";
    	 
    	 SettingItem mouseSetting = new SettingItem();
    	 mouseSetting.summary = getResources().getString(R.string.sensitivity_of_mouse_settings);
    	 mouseSetting.title = getResources().getString(R.string.sensitivity_of_mouse_settings);
    	 mouseSetting.isSwitcher = true;
    	 mouseSetting.arrayId=R.array.switch_speed_value;
    	 mouseSetting.preKey = "mouse_sensitivity";
    	 
    	 SettingItem fullscreenSeeting = new SettingItem();
    	 fullscreenSeeting.summary = getResources().getString(R.string.fullscreen_mode);
    	 fullscreenSeeting.title = getResources().getString(R.string.fullscreen_mode);
    	 fullscreenSeeting.isSwitcher = true;
    	 fullscreenSeeting.arrayId=R.array.switch_value;
    	 fullscreenSeeting.preKey = "all_nevershow";
    	 
    	 SettingItem download_item=new SettingItem();
    	 download_item.summary = getResources().getString(R.string.download_setting_summary_title);
    	 download_item.title = getResources().getString(R.string.download_setting_title);
    	 download_item.isSwitcher = false;
    	 download_item.preKey = "download";
    	 
    	 SettingItem textSize = new SettingItem();
    	 textSize.summary = getResources().getString(R.string.set_text_size);
    	 textSize.title = getResources().getString(R.string.set_text_size);
    	 textSize.isSwitcher = true;
    	 textSize.arrayId=R.array.switch_text_size_value;
    	 textSize.preKey = "text_size";
    	 mList.add(textSize);
    	 
    	 
         SettingItem clear_cache = new SettingItem();
         clear_cache.summary = getResources().getString(R.string.pref_privacy_clear_cache_summary);
         clear_cache.title = getResources().getString(R.string.pref_privacy_clear_cache);
         clear_cache.isSwitcher = false;
         clear_cache.dialogMessage = getResources().getString(R.string.pref_privacy_clear_cache_dlg);
         clear_cache.preKey = "privacy_clear_cache";
         
         SettingItem clead_history = new SettingItem();
         clead_history.summary = getResources().getString(R.string.pref_privacy_clear_history_summary);
         clead_history.title = getResources().getString(R.string.pref_privacy_clear_history);
         clead_history.isSwitcher = false;
         clead_history.dialogMessage = getResources().getString(R.string.pref_privacy_clear_history_dlg);
         clead_history.preKey = "privacy_clear_history";
         
         SettingItem clear_play_record = new SettingItem();
         clear_play_record.summary = getResources().getString(R.string.clear_play_recording_history_summary);
         clear_play_record.title = getResources().getString(R.string.clear_play_recording_history);
         clear_play_record.isSwitcher = false;
         clear_play_record.preKey = "clear_play_recording_history";

         SettingItem security_warning = new SettingItem();
         security_warning.summary = getResources().getString(R.string.pref_security_show_security_warning_summary);
         security_warning.title = getResources().getString(R.string.pref_security_show_security_warning);
         security_warning.isSwitcher = true;
         security_warning.arrayId = R.array.switch_value;
         security_warning.preKey = "show_security_warnings";

         SettingItem accept_cookies = new SettingItem();
         accept_cookies.summary = getResources().getString(R.string.pref_security_accept_cookies_summary);
         accept_cookies.title = getResources().getString(R.string.pref_security_accept_cookies);
         accept_cookies.isSwitcher = true;
         accept_cookies.arrayId = R.array.switch_value;
         accept_cookies.preKey = "accept_cookies";
         
         SettingItem clear_cookies = new SettingItem();
         clear_cookies.summary = getResources().getString(R.string.pref_privacy_clear_cookies_summary);
         clear_cookies.title = getResources().getString(R.string.pref_privacy_clear_cookies);
         clear_cookies.isSwitcher = false;
         clear_cookies.dialogMessage = getResources().getString(R.string.pref_privacy_clear_cookies_dlg);
         clear_cookies.preKey = "privacy_clear_cookies";
         
         SettingItem reset_default = new SettingItem();
         reset_default.summary = getResources().getString(R.string.pref_extras_reset_default_summary);
         reset_default.title = getResources().getString(R.string.pref_extras_reset_default);
         reset_default.isSwitcher = false;
         reset_default.dialogMessage = getResources().getString(R.string.pref_extras_reset_default_dlg);
         reset_default.preKey = "reset_default_preferences";
		
		SettingItem about_us = new SettingItem();
		about_us.summary = getResources().getString(R.string.about_us_summary);
		about_us.title = getResources().getString(R.string.about_us_title);
		about_us.isSwitcher = false;
		about_us.preKey = "about_us";
		reset_default.dialogMessage = getResources().getString(R.string.about_us_message);


    	SettingItem update = new SettingItem();
		// Summary is the current-version string followed directly by the DevicesInfo version, with
		// no separator added.
		update.summary = getResources().getString(R.string.current_version)+mDevice.getVersion();
		update.title = getResources().getString(R.string.check_new_version);
		update.isSwitcher = false;
		update.preKey = "upgrade";
    }

}
