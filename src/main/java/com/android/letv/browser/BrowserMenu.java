/*
 * Shows the browser's side menu as a dialog pinned to the bottom-left of the screen, with buttons
 * for back, forward, refresh, tabs, bookmarks, history, downloads, settings and the homepage. The
 * constructor builds the layout over a periodically redrawn blurred copy of the page, then sets
 * icons, enabled state and D-pad focus links from the current tab's history and bookmark state.
 * Click, focus and hover callbacks on the MenuButton views swap each button between its "click"
 * and "default" icon. A click dismisses the dialog and hands the chosen action to the Controller.
 * The dismiss listener restores the title bar, picks focus or mouse mode, clears the controller's
 * menu-shown flag and stops the blur redraw.
 */
package com.android.letv.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.letv.browser.common.modules.asynchandler.AsyncUIHandler;
import com.android.letv.browser.common.modules.umengLogEventAnalysis.UmengLogEventAnalysisManager;
import com.android.letv.browser.download.DownloadActivity;
import com.android.letv.browser.mouseController.MouseControlDataDao;
import com.android.letv.browser.view.BlurringView;
import com.android.letv.browser.view.MenuButton;

/**
 * Click and focus listeners are registered on the outer MenuButton views, while hover listeners go
 * on each button's inner image button, so onClick tests both and onHover compares against
 * getImageButton().
 */
public class BrowserMenu extends Dialog implements View.OnClickListener , View.OnFocusChangeListener,View.OnHoverListener {
	private Controller mController;
	private Context mContext;
	private View mBackward;
	private View mForward;
	private View mRefresh;

	private View mHistory;
	private View mBookmarks;
	private View mDownload;
	private View mSetting;
	/**
	 * Bookmark state of the current tab, read once in updateAddBookmarkButton; the focus and hover
	 * handlers check it so an already-bookmarked button keeps its icon_haveadd image.
	 */
	boolean isMarked = false;
	private View mSwitchTabs;
	/**
	 * Set only when the switch-tabs button is clicked; the dismiss listener reads it to leave the
	 * title bar up for the tab overview, then resets it.
	 */
	boolean isShowAllTabs = false;
	private View mAddBookMark;
	private View mHomepage;
	private BlurringView mBlurringView;
	private AsyncUIHandler.AsyncJob mBlurJob;
	/**
	 * Delay handed to AsyncUIHandler.postDelayed between two redraws of the blurred backdrop.
	 */
	private final int BLUR_LOOP_TIME = 700;
	/**
	 * Set to true by the back, forward, refresh and download clicks and to false by the history,
	 * bookmarks, settings and switch-tabs clicks.
	 */
	private boolean mShowSwitchToMouse = true;

	public BrowserMenu(Context context, int theme, final Controller controller) {
		super(context, theme);
		mContext = context;
		mController = controller;

		// init() must run first because it assigns every button field the next three calls use;
		// updateAddBookmarkButton runs last so its homepage focus links are the final ones.
		init();
		updateNavState();
		initFocusStatus();
		updateAddBookmarkButton();
		setCanceledOnTouchOutside(true);
		
		// Filled by the DAO as width then height in pixels; only out[1] is used below.
		int[] out = new int[2];
		MouseControlDataDao.getInstance().getScreenWidthAndHeightPixels(out);
		WindowManager.LayoutParams mParams = getWindow().getAttributes();
		mParams.width = Controller.convertDipToPx(context,context.getResources().getInteger(R.integer.menu_width_450dip));
		// The menu spans the screen height minus the title bar, e.g. a 1080 px screen with a 90 px
		// title bar gives a 990 px tall dialog that sits under the bar because of BOTTOM gravity.
		mParams.height = out[1] - controller.getTitleBar().getTitlBarHeight();
		mParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
		getWindow().setWindowAnimations(R.style.dialogshowStyle);
		getWindow().setAttributes(mParams);
		
		// Runs on every dismissal, including the one each button click starts, so it restores the
		// browser state regardless of which action was chosen.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			
			
			@Override
			public void onDismiss(DialogInterface dialog) {
		    // The title bar is hidden together with the menu unless the custom homepage is up or
		    // the tab overview was just requested.
		    if(!controller.getUi().isCustomHomePageShown()&& !isShowAllTabs){
		             controller.getTitleBar().hideWithMenu();
		    }
		    // With the film club view showing over a normal page, the web view is resumed and
		    // focus mode is used; every other case falls back to mouse mode.
		    if(mController.isFilmClubShown() && !mController.getUi().isCustomHomePageShown()){
            	if (!mController.getTitleBar().hasAllTabs())
        			mController.getTitleBar().hide();
            	mController.Resumewebview();
            	mController.changeToFocusMode();
            } else {
            	mController.changeToMouseMode();
            }
		    
		    // An open tab overview forces focus mode, overriding the mouse mode that the branch
		    // above may have chosen.
		    if(mController.getTitleBar().hasAllTabs()){
           	 mController.changeToFocusMode();
           	}
           mController.setIsMenuShown(false);
           // Cleared so a later dismissal of this same dialog does not act as if the tab overview
           // were still requested.
           isShowAllTabs =false;
           mController.onResume();
           stopBlurLoop();
			}
		});
		
	}

	/**
	 * Replaces the background of the window's decor view, behind the inflated layout.
	 */
	public void setBackground(Drawable d) {
		getWindow().getDecorView().setBackgroundDrawable(d);
	}

	/**
	 * Returns the width set in the constructor from the menu_width_450dip resource, in pixels.
	 */
	public int getWidth() {
		return getWindow().getAttributes().width;
	}

	/**
	 * Returns the screen-height-minus-title-bar value set in the constructor.
	 */
	public int getHeight() {
		return getWindow().getAttributes().height;
	}

	/**
	 * Shows "cancel mark" with the added icon for a bookmarked page and "add bookmark" otherwise,
	 * then disables the button on the custom homepage.
	 */
	private void updateAddBookmarkButton() {
		isMarked = mController.getCurrentTab().isBookmarkedSite();

		if (isMarked) {
			((MenuButton) mAddBookMark)
					.setImageResource(R.drawable.icon_haveadd);
			((MenuButton) mAddBookMark).setText(R.string.mark_cancel);
		} else {
			((MenuButton) mAddBookMark)
					.setImageResource(R.drawable.icon_add_click);
			((MenuButton) mAddBookMark).setText(R.string.add_bookmark_menu);
		}
		
		// On the custom homepage the add button loses focusability, so its neighbours are relinked
		// to skip it: refresh down and settings up go to bookmarks, and bookmarks and history
		// point at each other.
		if(mController.getUi().isCustomHomePageShown()){
			((MenuButton) mAddBookMark).setImageResource(R.drawable.icon_add_dsiable);
			mRefresh.setNextFocusDownId(R.id.bookmarks);
			mBookmarks.setNextFocusRightId(R.id.history);
			mHistory.setNextFocusLeftId(R.id.bookmarks);
			mAddBookMark.setFocusable(false);
			mAddBookMark.setEnabled(false);
			((MenuButton)mAddBookMark).getImageButton().setClickable(false);
			mSetting.setNextFocusUpId(R.id.bookmarks);
		} else {
			mSetting.setNextFocusUpId(R.id.addBookmark);
		}
	}

	public void setRefreshFocused() {
		mRefresh.requestFocus();
	}

	/**
	 * Only picks the normal or greyed icon for back and forward; enabling, disabling and focus
	 * links are handled in initFocusStatus. A null tab leaves the layout's icons unchanged.
	 */
	private void updateNavState() {
		final Tab tab = mController.getCurrentTab();

		// Whenever this dialog is shown, make sure forward and back reflect the
		// tab
		if (tab != null) {
			if (mController.tabCanGoBack(tab)) {
				((MenuButton) mBackward).setImageResource(R.drawable.icon_back1_default);
			} else {
				((MenuButton) mBackward).setImageResource(R.drawable.icon_back1_noclick);
			}

			if (mController.tabCanGoForward(tab)) {
				((MenuButton) mForward).setImageResource(R.drawable.icon_forward_default);
			} else {
				((MenuButton) mForward).setImageResource(R.drawable.icon_forward_noclick);
			}
		}
	}

	/**
	 * Releasing MENU closes the dialog and consumes the event, but only while the controller's
	 * isMenuShowing reports false; every other key goes through normal dialog dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP && !mController.isMenuShowing()) {
			dismiss();
			return true;
		}

		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * Disables whichever of back and forward cannot be used and rewires the D-pad links of the
	 * surrounding buttons so focus jumps over the disabled ones. When both are usable, the
	 * layout's own focus links stay.
	 */
	private void initFocusStatus(){
		final Tab tab = mController.getCurrentTab();
		// Neither direction available: both buttons are disabled, so for example download's right
		// link goes straight to refresh and switch-tabs' down link to bookmarks.
		if(!mController.tabCanGoBack(tab) && !mController.tabCanGoForward(tab)){//gray
			mSwitchTabs.setNextFocusDownId(R.id.bookmarks);
			mDownload.setNextFocusDownId(R.id.history);
			mDownload.setNextFocusRightId(R.id.refresh);
			mBookmarks.setNextFocusUpId(R.id.switch_tabs);
			mBookmarks.setNextFocusLeftId(R.id.refresh);
			mHistory.setNextFocusUpId(R.id.download);
			mRefresh.setNextFocusLeftId(R.id.download);
			mRefresh.setNextFocusRightId(R.id.bookmarks);
			mForward.setFocusable(false);
			mForward.setEnabled(false);
			((MenuButton)mForward).getImageButton().setClickable(false);
			mBackward.setFocusable(false);
			mBackward.setEnabled(false);
			((MenuButton)mBackward).getImageButton().setClickable(false);
		}else if(!mController.tabCanGoForward(tab) && mController.tabCanGoBack(tab)){
			mForward.setFocusable(false);
			mForward.setEnabled(false);
			(((MenuButton)mForward).getImageButton()).setClickable(false);
			mSwitchTabs.setNextFocusDownId(R.id.backward);
			mDownload.setNextFocusDownId(R.id.history);
			mDownload.setNextFocusRightId(R.id.backward);
			mBackward.setNextFocusRightId(R.id.refresh);
			mBackward.setNextFocusDownId(R.id.bookmarks);
			mBackward.setNextFocusLeftId(R.id.download);
			mBookmarks.setNextFocusLeftId(R.id.refresh);
			mRefresh.setNextFocusLeftId(R.id.backward);
			mRefresh.setNextFocusRightId(R.id.bookmarks);
			mHistory.setNextFocusUpId(R.id.download);
		}else if(mController.tabCanGoForward(tab) && !mController.tabCanGoBack(tab)){
			mBackward.setFocusable(false);
			mBackward.setEnabled(false);
			(((MenuButton)mBackward).getImageButton()).setClickable(false);
			mSwitchTabs.setNextFocusDownId(R.id.bookmarks);
			mDownload.setNextFocusDownId(R.id.forward);
			mBookmarks.setNextFocusUpId(R.id.switch_tabs);
			mForward.setNextFocusLeftId(R.id.refresh);
			mDownload.setNextFocusRightId(R.id.refresh);
			mRefresh.setNextFocusLeftId(R.id.download);
			mForward.setNextFocusRightId(R.id.bookmarks);
			mBookmarks.setNextFocusLeftId(R.id.forward);
		}
		
	}
	
	/**
	 * postUi invalidates the blurring view so it re-renders the page behind the menu, then
	 * re-posts the same job, repeating every BLUR_LOOP_TIME until stopBlurLoop removes it.
	 */
	private void startBlurLoop(){
		mBlurJob = new AsyncUIHandler.AsyncJob() {

			@Override
			public void run() {
				
			}

			@Override
			public void postUi() {
				mBlurringView.invalidate();
				// Posts the job held in mBlurJob, the same reference stopBlurLoop cancels, so one
				// removeCallbacks ends the chain.
				AsyncUIHandler.postDelayed(mBlurJob, BLUR_LOOP_TIME);
			}
		
		};
		AsyncUIHandler.postDelayed(mBlurJob, BLUR_LOOP_TIME);
	}
	
	/**
	 * Called from the dismiss listener and from init's failure path.
	 */
	private void stopBlurLoop(){
		AsyncUIHandler.removeCallbacks(mBlurJob);
	}

	/**
	 * Inflates the menu layout, adds the blurred backdrop, looks up the ten buttons and registers
	 * this dialog as their click, focus and hover listener.
	 */
	private void init() {
		final ViewGroup root = (ViewGroup) LayoutInflater.from(mContext).inflate(
				R.layout.browser_menu_layout, null);
		this.setContentView(root);
		
		// Any exception here, including a ClassCastException when the context is not an Activity,
		// drops the blur and uses the static browser_menu_bg drawable instead.
		try{
			Activity mActivity = (Activity)mContext;
			ViewGroup mCustomHomePage = (ViewGroup)mActivity.getWindow().getDecorView().findViewById(R.id.mCustomHomePage);
			ViewGroup main_content = (ViewGroup)mActivity.getWindow().getDecorView().findViewById(R.id.main_content);
			mBlurringView = new BlurringView(mContext);
			// The blur source is the custom homepage view when the current tab shows it, otherwise
			// the main content view.
			if(mController.getCurrentTab().isCustomHomepageShown()){
				mBlurringView.setBlurredView(mCustomHomePage);
			} else {
				mBlurringView.setBlurredView(main_content);
			}
			mBlurringView.setBlurRadius(5);
			mBlurringView.setDownsampleFactor(6);
			mBlurringView.setOverlayColor(getContext().getResources().getColor(R.color.blurring_view__overlay_color));
			// Index 0 makes the blurring view the first child, so it is drawn beneath the buttons.
			root.addView(mBlurringView, 0);
			startBlurLoop();
		}catch (Exception e) {
			e.printStackTrace();
			root.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.browser_menu_bg));
			stopBlurLoop();
		}
		
		mBackward = root.findViewById(R.id.backward);
		mHistory = root.findViewById(R.id.history);
		mSetting = root.findViewById(R.id.setting);
		mBookmarks = root.findViewById(R.id.bookmarks);
		mForward = root.findViewById(R.id.forward);
		mRefresh = root.findViewById(R.id.refresh);
		mDownload = root.findViewById(R.id.download);
		mSwitchTabs = root.findViewById(R.id.switch_tabs);
		mAddBookMark = root.findViewById(R.id.addBookmark);
		mHomepage = root.findViewById(R.id.homepage);
		((MenuButton) mSwitchTabs).setTabsCount(mController.getTabs().size());
		// Lets setRefreshFocused move focus to refresh even while the window is in touch mode.
		mRefresh.setFocusableInTouchMode(true);
		mHistory.setOnClickListener(this);
		mSetting.setOnClickListener(this);
		mBookmarks.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mSwitchTabs.setOnClickListener(this);
		mDownload.setOnClickListener(this);
		mForward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		mBackward.setOnClickListener(this);
		mAddBookMark.setOnClickListener(this);
		mHomepage.setOnClickListener(this);

		// Focus callbacks drive the icon swap for D-pad navigation; hover callbacks below do the
		// same for the mouse pointer.
		mSwitchTabs.setOnFocusChangeListener(this);
		mHistory.setOnFocusChangeListener(this);
		mDownload.setOnFocusChangeListener(this);
		mBackward.setOnFocusChangeListener(this);
		mRefresh.setOnFocusChangeListener(this);
		mForward.setOnFocusChangeListener(this);
		mBookmarks.setOnFocusChangeListener(this);
		mAddBookMark.setOnFocusChangeListener(this);
		mSetting.setOnFocusChangeListener(this);
		mHomepage.setOnFocusChangeListener(this);
		
		((MenuButton)mSwitchTabs).getImageButton().setOnHoverListener(this);
		((MenuButton)mHistory).getImageButton().setOnHoverListener(this);
		((MenuButton)mDownload).getImageButton().setOnHoverListener(this);
		((MenuButton)mBackward).getImageButton().setOnHoverListener(this);
		((MenuButton)mRefresh).getImageButton().setOnHoverListener(this);
		((MenuButton)mForward).getImageButton().setOnHoverListener(this);
		((MenuButton)mBookmarks).getImageButton().setOnHoverListener(this);
		((MenuButton)mAddBookMark).getImageButton().setOnHoverListener(this);
		((MenuButton)mSetting).getImageButton().setOnHoverListener(this);
		((MenuButton)mHomepage).getImageButton().setOnHoverListener(this);
		root.invalidate();
	}

	/**
	 * Dismisses first and resumes the current tab, then finds which button, outer or inner, was
	 * hit. Each branch moves focus to that button if needed, runs its action and logs a named
	 * analytics event.
	 */
	@Override
	public void onClick(View view) {
		dismiss();
		mController.getCurrentTab().resume();
		if (view == mBackward || view ==((MenuButton)mBackward).getImageButton()) {
			if (!mBackward.hasFocus()) {
				mBackward.setFocusableInTouchMode(true);
				mBackward.requestFocus();
			}
		mShowSwitchToMouse = true;
			mController.goBackorShowHomepage();
			UmengLogEventAnalysisManager.logEvent(getContext(), "click_backward", null, null);
		} else if (view == mForward || view ==((MenuButton)mForward).getImageButton()) {
			if (!mForward.hasFocus()) {
				mForward.setFocusableInTouchMode(true);
				mForward.requestFocus();
			}
			mShowSwitchToMouse = true;
			mController.goForwardorHideHomepage();
			UmengLogEventAnalysisManager.logEvent(getContext(), "click_farword", null, null);
		} else if (view == mRefresh || view ==((MenuButton)mRefresh).getImageButton()) {
			if (!mRefresh.hasFocus()) {
				mRefresh.setFocusableInTouchMode(true);
				mRefresh.requestFocus();
			}
			mShowSwitchToMouse = true;
			refresh();
			UmengLogEventAnalysisManager.logEvent(getContext(), "click_refresh", null, null);
		} else if (view == mDownload || view ==((MenuButton)mDownload).getImageButton()) {
			if (!mDownload.hasFocus()) {
				mDownload.setFocusableInTouchMode(true);
				mDownload.requestFocus();
			}
			mShowSwitchToMouse = true;
			gotoDownloadManager();
			UmengLogEventAnalysisManager.logEvent(getContext(), "click_download_management", null, null);
		} else if (view == mHistory || view ==((MenuButton)mHistory).getImageButton()) {
			if (!mHistory.hasFocus()) {
				mHistory.setFocusableInTouchMode(true);
				mHistory.requestFocus();
			}
			mShowSwitchToMouse = false;
			mController.showHistory();

			UmengLogEventAnalysisManager.logEvent(getContext(), "click_history", null, null);
		} else if (view == mBookmarks || view ==((MenuButton)mBookmarks).getImageButton()) {
			if (!mBookmarks.hasFocus()) {
				mBookmarks.setFocusableInTouchMode(true);
				mBookmarks.requestFocus();
			}
			mShowSwitchToMouse = false;
			mController.showBookmarks();
			UmengLogEventAnalysisManager.logEvent(getContext(), "click_favorite", null, null);
		} else if (view == mSetting || view ==((MenuButton)mSetting).getImageButton()) {
			if (!mSetting.hasFocus()) {
				mSetting.setFocusableInTouchMode(true);
				mSetting.requestFocus();
			}
			mShowSwitchToMouse = false;
			mController.showSetting();
			UmengLogEventAnalysisManager.logEvent(getContext(), "click_setting", null, null);
		} else if (view == mSwitchTabs || view ==((MenuButton)mSwitchTabs).getImageButton()) {
			if (!mSwitchTabs.hasFocus()) {
				mSwitchTabs.setFocusableInTouchMode(true);
				mSwitchTabs.requestFocus();
			}
				// Read by the dismiss listener so the title bar is not hidden while the tab
				// overview opens.
				isShowAllTabs = true;
				mShowSwitchToMouse = false;
				mController.showAllTabs();
			UmengLogEventAnalysisManager.logEvent(getContext(), "click_tab", null, null);
		} else if (view == mAddBookMark || view ==((MenuButton)mAddBookMark).getImageButton()) {
			if (!mAddBookMark.hasFocus()) {
				mAddBookMark.setFocusableInTouchMode(true);
				mAddBookMark.requestFocus();
			}
			// Adds or removes the bookmark through the UI; isMarked is not refreshed here.
			mController.getUi().addBookMark();

			UmengLogEventAnalysisManager.logEvent(getContext(), "click_add_favorite",null,null);
		} else if (view == mHomepage || view ==((MenuButton)mHomepage).getImageButton()) {
			if (!mHomepage.hasFocus()) {
				mHomepage.setFocusableInTouchMode(true);
				mHomepage.requestFocus();
			}
			// When the tab limit is reached the tab at index 0 is closed first, e.g. with a limit
			// of 8 and 8 tabs open, one is removed and the homepage becomes the eighth.
			if(mController.getTabControl().getTabCount() == mController.getMaxTabs()){
				mController.getTabControl().removeTab(mController.getTabControl().getTab(0));
			}
			mController.openHomePage();			

			UmengLogEventAnalysisManager.logEvent(getContext(), "click_tabhost", null, null);
		}
	}

	/**
	 * Opens DownloadActivity; any failure to start it is printed and ignored, with the menu
	 * already dismissed.
	 */
	private void gotoDownloadManager() {
		try {
			Intent intent = new Intent(mContext, DownloadActivity.class);
			mContext.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops any load in progress, then reloads the top web view only when it has a non-empty URL,
	 * so a blank page is left alone.
	 */
	private void refresh() {
		if (mController != null) {
			mController.stopLoading();
			if (mController.getCurrentTopWebView() != null) {
				// On the custom homepage the web view does not take focus, leaving it with the
				// homepage.
				if (!mController.getUi().isCustomHomePageShown())
					mController.getCurrentTopWebView().requestFocus();
				if (mController.getCurrentTopWebView() != null
						&& !TextUtils.isEmpty(mController.getCurrentTopWebView()
								.getUrl())){
					mController.getCurrentTopWebView().reload();
				}
			}
		}
	}
	/**
	 * Gaining focus shows a button's "click" icon and losing it restores the "default" icon.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if(hasFocus){
			if(v == mSwitchTabs){
				((MenuButton) mSwitchTabs).setImageResource(R.drawable.icon_label_click);
			}else if(v == mHistory){
				((MenuButton) mHistory).setImageResource(R.drawable.icon_history_click);
			}
			else if(v == mDownload){
				((MenuButton)mDownload).setImageResource(R.drawable.icon_download_click);
			}
			else if(v == mBackward){
				((MenuButton) mBackward).setImageResource(R.drawable.icon_back1_click);
			}
			else if(v == mRefresh){
				((MenuButton)mRefresh).setImageResource(R.drawable.icon_update_click);
			}
			else if(v == mForward){
				((MenuButton) mForward).setImageResource(R.drawable.icon_forward_click);
			}
			else if(v == mBookmarks){
				((MenuButton) mBookmarks).setImageResource(R.drawable.icon_favorites_click);
			}
			else if(v == mAddBookMark){
				// A bookmarked page keeps its icon_haveadd image whether or not the button has
				// focus.
				if(!isMarked){
					((MenuButton) mAddBookMark).setImageResource(R.drawable.icon_add_click);
				}
			}
			else if(v == mSetting){
				((MenuButton) mSetting).setImageResource(R.drawable.icon_set_click);
			}
			else if(v == mHomepage){
				((MenuButton)mHomepage).setImageResource(R.drawable.icon_home_click);
			}
			
		}else {
			if(v == mSwitchTabs){
				((MenuButton) mSwitchTabs).setImageResource(R.drawable.icon_label_default);
			}else if(v == mHistory){
				((MenuButton) mHistory).setImageResource(R.drawable.icon_history_default);
			}
			else if(v == mDownload){
				((MenuButton)mDownload).setImageResource(R.drawable.icon_download_default);
			}
			else if(v == mBackward){
				((MenuButton) mBackward).setImageResource(R.drawable.icon_back1_default);
			}
			else if(v == mRefresh){
				((MenuButton)mRefresh).setImageResource(R.drawable.icon_update_default);
			}
			else if(v == mForward){
				((MenuButton) mForward).setImageResource(R.drawable.icon_forward_default);
			}
			else if(v == mBookmarks){
				((MenuButton) mBookmarks).setImageResource(R.drawable.icon_favorites_default);
			}
			else if(v == mAddBookMark){
				// Same rule as on focus gain: the bookmarked icon is never replaced by the default
				// one.
				if(!isMarked){
					((MenuButton) mAddBookMark).setImageResource(R.drawable.icon_add_default);
				}
			}
			else if(v == mSetting){
				((MenuButton) mSetting).setImageResource(R.drawable.icon_set_default);
			}
			else if(v == mHomepage){
				((MenuButton)mHomepage).setImageResource(R.drawable.icon_home_default);
			}
		}
	}
	
	/**
	 * Hover enter highlights both icon and title; hover exit clears them unless the button also
	 * holds D-pad focus.
	 */
	@Override
	public boolean onHover(View v, MotionEvent event) {
		if(event.getAction() == MotionEvent.ACTION_HOVER_ENTER){
			if(v == ((MenuButton)mSwitchTabs).getImageButton()){
				((MenuButton) mSwitchTabs).setImageResource(R.drawable.icon_label_click);
				((MenuButton) mSwitchTabs).setTitleFocus(true);
			}else if(v == ((MenuButton)mHistory).getImageButton()){
				((MenuButton) mHistory).setImageResource(R.drawable.icon_history_click);
				((MenuButton) mHistory).setTitleFocus(true);
			}
			else if(v == ((MenuButton)mDownload).getImageButton()){
				((MenuButton)mDownload).setImageResource(R.drawable.icon_download_click);
				((MenuButton)mDownload).setTitleFocus(true);
			}
			else if(v == ((MenuButton)mBackward).getImageButton()){
				// Back and forward disabled in initFocusStatus keep their greyed icon when the
				// pointer enters.
				if(((MenuButton)mBackward).isEnabled()){
				((MenuButton) mBackward).setImageResource(R.drawable.icon_back1_click);
				((MenuButton) mBackward).setTitleFocus(true);
				}
			}
			else if(v == ((MenuButton)mRefresh).getImageButton()){
				((MenuButton)mRefresh).setImageResource(R.drawable.icon_update_click);
				((MenuButton)mRefresh).setTitleFocus(true);
			}
			else if(v == ((MenuButton)mForward).getImageButton()){
				if(((MenuButton)mForward).isEnabled()){
				((MenuButton) mForward).setImageResource(R.drawable.icon_forward_click);
				((MenuButton) mForward).setTitleFocus(true);
				}
			}
			else if(v == ((MenuButton)mBookmarks).getImageButton()){
				((MenuButton) mBookmarks).setImageResource(R.drawable.icon_favorites_click);
				((MenuButton) mBookmarks).setTitleFocus(true);
			}
			else if(v == ((MenuButton)mAddBookMark).getImageButton()){
				// No hover highlight when the page is already bookmarked or when the custom
				// homepage has disabled the button.
				if(!isMarked){
					if(!mController.getUi().isCustomHomePageShown()){
					((MenuButton) mAddBookMark).setImageResource(R.drawable.icon_add_click);
					((MenuButton) mAddBookMark).setTitleFocus(true);
					}
				}
			}
			else if(v == ((MenuButton)mSetting).getImageButton()){
				((MenuButton) mSetting).setImageResource(R.drawable.icon_set_click);
				((MenuButton) mSetting).setTitleFocus(true);
			}
			else if(v == ((MenuButton)mHomepage).getImageButton()){
				((MenuButton)mHomepage).setImageResource(R.drawable.icon_home_click);
				((MenuButton)mHomepage).setTitleFocus(true);
			}
			
		}else if(event.getAction() == MotionEvent.ACTION_HOVER_EXIT){

			// Focus is checked on the outer button, so a button reached with the D-pad stays
			// highlighted after the pointer leaves it.
			if(v == ((MenuButton)mSwitchTabs).getImageButton()){
				if(!((MenuButton)mSwitchTabs).isFocused()){
					((MenuButton)mSwitchTabs).setImageResource(R.drawable.icon_label_default);
					((MenuButton)mSwitchTabs).setTitleFocus(false);
				}
			}else if(v == ((MenuButton)mHistory).getImageButton()){
				if(!((MenuButton)mHistory).isFocused()){
					((MenuButton)mHistory).setImageResource(R.drawable.icon_history_default);
					((MenuButton)mHistory).setTitleFocus(false);
				}
			}
			else if(v == ((MenuButton)mDownload).getImageButton()){
				if(!((MenuButton)mDownload).isFocused()){
					((MenuButton)mDownload).setImageResource(R.drawable.icon_download_default);
					((MenuButton)mDownload).setTitleFocus(false);
				}
			}
			else if(v == ((MenuButton)mBackward).getImageButton()){
				if(!((MenuButton)mBackward).isFocused()){
					// Disabled back and forward are skipped so their greyed icon is not swapped
					// for the default one.
					if(((MenuButton)mBackward).isEnabled()){
					((MenuButton)mBackward).setImageResource(R.drawable.icon_back1_default);
					((MenuButton)mBackward).setTitleFocus(false);
					}
				}
			}
			else if(v == ((MenuButton)mRefresh).getImageButton()){
				if(!((MenuButton)mRefresh).isFocused()){
					((MenuButton)mRefresh).setImageResource(R.drawable.icon_update_default);
					((MenuButton)mRefresh).setTitleFocus(false);
				}
			}
			else if(v == ((MenuButton)mForward).getImageButton()){
				if(!((MenuButton)mForward).isFocused()){
					if(((MenuButton)mForward).isEnabled()){
					((MenuButton)mForward).setImageResource(R.drawable.icon_forward_default);
					((MenuButton)mForward).setTitleFocus(false);
					}
				}
			}
			else if(v == ((MenuButton)mBookmarks).getImageButton()){
				if(!((MenuButton)mBookmarks).isFocused()){
					((MenuButton)mBookmarks).setImageResource(R.drawable.icon_favorites_default);
					((MenuButton)mBookmarks).setTitleFocus(false);
				}
			}
			else if(v == ((MenuButton)mAddBookMark).getImageButton()){
				// A bookmarked page's icon is left as is on hover exit too.
				if(!isMarked){
					if(!((MenuButton)mAddBookMark).isFocused()){
					((MenuButton)mAddBookMark).setImageResource(R.drawable.icon_add_default);
					((MenuButton)mAddBookMark).setTitleFocus(false);
					}
				}
			}
			else if(v == ((MenuButton)mSetting).getImageButton()){
				if(!((MenuButton)mSetting).isFocused()){
					((MenuButton)mSetting).setImageResource(R.drawable.icon_set_default);
					((MenuButton)mSetting).setTitleFocus(false);
				}
			}
			else if(v == ((MenuButton)mHomepage).getImageButton()){
				if(!((MenuButton)mHomepage).isFocused()){
					((MenuButton)mHomepage).setImageResource(R.drawable.icon_home_default);
					((MenuButton)mHomepage).setTitleFocus(false);
				}
			}
			
		}
		// Returning false leaves the event unconsumed, so the image button's own hover handling
		// still runs.
		return false;
	}
}
