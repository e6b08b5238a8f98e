/*
 * Home screen with three switch tabs (my, website, video) over a ViewPager of three prebuilt pages
 * at indices MYPAGE, WEBPAGE and VIDEOPAGE. While any tab has focus, dispatchKeyEvent intercepts
 * keys. Left and right then move the pager and focus between neighbouring tabs, and up hands focus
 * to the current page's content. Tab styles follow the pager through setCurrentPage on page
 * changes and the per-tab state setters on focus moves. Each attach starts a
 * CustomHomePageAbilitys task for the website page on a three-thread pool. Detach cancels that
 * task and shuts the pool down.
 */
package com.android.letv.browser.suggestHomePage;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.android.letv.browser.BaseUi;
import com.android.letv.browser.Controller;
import com.android.letv.browser.R;
import com.android.letv.browser.view.HomeSwitchView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CustomHomePage extends RelativeLayout implements View.OnClickListener, View.OnFocusChangeListener {

	/**
	 * Set by setUI; isOtherHasFocus and setTitlbarFocus dereference it, so they need setUI first.
	 */
	private BaseUi mUI;

	private Context mContext;

	private ViewPager mViewPager;
	private List<View> mViewList;

	// switch and page
	private HomeSwitchView mMyView, mWebsiteView, mVideoView;

	private WebSuggestView mWebSuggest; // website page
	private View mEmpty;
	private FunctionView mMyPage; // my page
	private FilmTvView mFilmTv; // video page
	/**
	 * Last tab clickable view that gained focus; losing focus does not clear it.
	 */
	private View mFocusView;

	private boolean mIsSuggestShown = true;
	private boolean mIsLesoShown = false;

	/**
	 * Shut down on detach and replaced on the next attach, since a shut-down pool rejects new
	 * tasks.
	 */
	private ExecutorService pool = Executors.newFixedThreadPool(3);
	/**
	 * These indices match the order of pages added to mViewList.
	 */
	public static final int MYPAGE = 0;
	public static final int WEBPAGE = 1;
	public static final int VIDEOPAGE = 2;

	private CustomHomePageAbilitys mWebSuggestAbilitys;

	private boolean isFirst = true;

	public CustomHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		initUI();

	}

	/**
	 * Call after construction; the pages are built by initUI in the constructor.
	 */
	public void setController(Controller ctrl) {
		mMyPage.setContoller(ctrl);
		mWebSuggest.setContoller(ctrl);
		mFilmTv.setController(ctrl);
	}

	/**
	 * True from notifyFocus until clearFocusFromKey.
	 */
	private boolean mHasFocus = false;

	public void setUI(BaseUi ui) {
		mUI = ui;
	}

	public void setActivity(Activity activity) {
	}

	public boolean isSuggestViewShown() {
		return mViewPager.getCurrentItem() == WEBPAGE;
	}

	public boolean isLesoPageShown() {
		return mViewPager.getCurrentItem() == WEBPAGE;
	}

	public boolean dispatchGenericMotion(float x) {
		return true;
	}

	public void setmPreBgVisibility(float offsetXPixels, float v) {
	}

	private void initUI() {
		View mCustomHomePage = LayoutInflater.from(mContext).inflate(R.layout.custom_homepage, null);

		mMyView = (HomeSwitchView) mCustomHomePage.findViewById(R.id.my_view);
		mMyView.setOnClickListener(this);
		// Both the tab and its clickable child get the listener, and onClick matches either one.
		mMyView.getClickableView().setOnClickListener(this);

		mWebsiteView = (HomeSwitchView) mCustomHomePage.findViewById(R.id.web_view);
		mWebsiteView.setOnClickListener(this);
		mWebsiteView.getClickableView().setOnClickListener(this);

		mVideoView = (HomeSwitchView) mCustomHomePage.findViewById(R.id.video_view);
		mVideoView.setOnClickListener(this);
		mVideoView.getClickableView().setOnClickListener(this);

		mMyView.setText(R.string.my_switch_name);
		mWebsiteView.setText(R.string.website_switch_name);
		mVideoView.setText(R.string.video_switch_name);

		mMyView.getClickableView().setOnFocusChangeListener(this);
		mWebsiteView.getClickableView().setOnFocusChangeListener(this);
		mVideoView.getClickableView().setOnFocusChangeListener(this);

		mViewPager = (ViewPager) mCustomHomePage.findViewById(R.id.mViewPager);
		mViewList = new ArrayList<View>();

		mMyPage = new FunctionView(mContext, this);
		mWebSuggest = new WebSuggestView(mContext, this);
		// On timeout a still-running fetch is cancelled; if it is pending or finished, local data
		// is shown. This reads mWebSuggestAbilitys, which exists only after the first
		// onAttachedToWindow.
		mWebSuggest.setOnTimeOutWatcher(new WebSuggestView.onTimeOutWatcher() {
			
			@Override
			public void onTimeOut() {
			    if(mWebSuggestAbilitys.getStatus() == AsyncTask.Status.RUNNING){
			        mWebSuggestAbilitys.cancel(true);
			    }else{
			        mWebSuggest.showLocalData();
			    }
			}
		});
		mFilmTv = new FilmTvView(mContext, this);

		mEmpty = mCustomHomePage.findViewById(R.id.empty);
		mViewList.add(mMyPage);
		mViewList.add(mWebSuggest);
		mViewList.add(mFilmTv);

		// The adapter hands out the same prebuilt views, so identity comparison is enough for
		// isViewFromObject.
		mViewPager.setAdapter(new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return mViewList != null ? mViewList.size() : 0;
			}

			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				// Removes the page only when it is currently a child of the pager.
				for (int i = 0; i < ((ViewPager) arg0).getChildCount(); i++) {
					if (((ViewPager) arg0).getChildAt(i) == mViewList.get(arg1)) {
						((ViewPager) arg0).removeView(mViewList.get(arg1));
					}
				}
			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(mViewList.get(arg1));
				return mViewList.get(arg1);
			}

		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Keeps tab styles in step when the page changes by swiping as well as by keys or
			// clicks.
			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case MYPAGE:
					setCurrentPage(MYPAGE);

					break;
				case WEBPAGE:
					setCurrentPage(WEBPAGE);
					if (mUI != null) {
					}
					break;
				case VIDEOPAGE:
					setCurrentPage(VIDEOPAGE);
					if (mUI != null) {
					}
					break;
				}
			}
		});
		addView(mCustomHomePage);
		// The home screen opens on the website page.
		mViewPager.setCurrentItem(WEBPAGE, true);

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new task is built on each attach because an AsyncTask instance can execute only once.
		mWebSuggestAbilitys = new CustomHomePageAbilitys(mContext, mWebSuggest, CustomHomePageAbilitys.RESPONSE_TYPE_WEB);
		if (pool.isShutdown()) {
			pool = Executors.newFixedThreadPool(3);
		}
		mWebSuggestAbilitys.executeOnExecutor(pool, new Void[] { null });
	}

	@Override
	protected void onDetachedFromWindow() {
		// cancel(true) may interrupt the running task, and shutdownNow then stops the pool's
		// threads before the view detaches.
		if (mWebSuggestAbilitys != null) {
			mWebSuggestAbilitys.cancel(true);
		}
		pool.shutdownNow();
		super.onDetachedFromWindow();
	}

	/**
	 * Exactly one tab gets the current style and the other two get the default style.
	 */
	private void setCurrentPage(int name) {
		mContext.getResources();
		switch (name) {
		case MYPAGE:
			mMyView.setToCurrent(MYPAGE);
			mWebsiteView.setToDefault(WEBPAGE);
			mVideoView.setToDefault(VIDEOPAGE);
			break;
		case WEBPAGE:
			mMyView.setToDefault(MYPAGE);
			mWebsiteView.setToCurrent(WEBPAGE);
			mVideoView.setToDefault(VIDEOPAGE);
			break;
		case VIDEOPAGE:
			mMyView.setToDefault(MYPAGE);
			mWebsiteView.setToDefault(WEBPAGE);
			mVideoView.setToCurrent(VIDEOPAGE);
			break;

		}
	}

	/**
	 * True when any tab, or the UI's top area, holds focus.
	 */
	public boolean isOtherHasFocus() {
		if (mMyView.hasFocus() || mWebsiteView.hasFocus() || mVideoView.hasFocus() || mUI.isTopHasFocus()) {
			return true;
		} else {
			return false;
		}
	}

	public void showVideoCategory(CategorySuggestView.CATEGORY_LABEL videoCategoryLabel, int returnItem) {
		mFilmTv.showVideoCategory(videoCategoryLabel, returnItem);
	}

	public void showVideoAlbum(int key) {
		mFilmTv.showVideoAlbum(key);
	}

	public void clearFocusFromKey() {
		mHasFocus = false;
	}

	public boolean hasFocusFromKey() {
		return mHasFocus;
	}

	public void setPagePosition(int position) {
		mViewPager.setCurrentItem(position, true);
		
	}

	/**
	 * Records key focus and moves focus into the current page's content.
	 */
	public void notifyFocus() {
		mHasFocus = true;
		switch (mViewPager.getCurrentItem()) {
		case MYPAGE:
			mMyPage.notifyFocus();
			break;
		case WEBPAGE:
			mWebSuggest.setChildRequestFocus();
			break;
		case VIDEOPAGE:
			mFilmTv.setChildRequestFocus();
			break;
		default:
			break;
		}
	}

	public boolean isTopViewHasFocus() {
		return true;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While a tab holds focus, every key goes to dispatchKeyForSwitchView, which consumes all
		// of them except center, enter and back.
		if (checkSwitchFocus()) {
			return dispatchKeyForSwitchView(event);
		}
		return super.dispatchKeyEvent(event);
	}

	public void setTitlbarFocus() {
		mUI.setNaviBarFocus();
	}

	/**
	 * On focus loss a tab reverts to the current style if its page is showing, otherwise to the
	 * default style.
	 */
	private void setMySwitchState(boolean isFocused) {
		if (isFocused) {
			mMyView.setToFocus(MYPAGE);
		} else {
			if (mViewPager.getCurrentItem() != MYPAGE) {
				mMyView.setToDefault(MYPAGE);
			} else {
				mMyView.setToCurrent(MYPAGE);
			}
		}
	}

	public void setWebSwitchState(boolean isFocused) {
		if (isFocused) {
			mWebsiteView.setToFocus(WEBPAGE);
		} else {
			if (mViewPager.getCurrentItem() != WEBPAGE) {
				mWebsiteView.setToDefault(WEBPAGE);
			} else {
				mWebsiteView.setToCurrent(WEBPAGE);
			}
		}
	}

	private void setVideoSwitchState(boolean isFocused) {
		if (isFocused) {
			mVideoView.setToFocus(VIDEOPAGE);
		} else {
			if (mViewPager.getCurrentItem() != VIDEOPAGE) {
				mVideoView.setToDefault(VIDEOPAGE);
			} else {
				mVideoView.setToCurrent(VIDEOPAGE);
			}
		}
	}

	private void setMainViewFocus() {
		switch (mViewPager.getCurrentItem()) {
		case MYPAGE:
			mMyPage.notifyFocus();
			break;
		case WEBPAGE:
			mWebSuggest.setChildRequestFocus();
			break;
		case VIDEOPAGE:
			mFilmTv.setChildRequestFocus();
			break;
		default:
			break;
		}
	}

	public void setSwitchViewFocus() {
		switch (mViewPager.getCurrentItem()) {
		case MYPAGE:
			setMySwitchState(true);
			mMyView.requestFocus();
			break;
		case WEBPAGE:
			setWebSwitchState(true);
			mWebsiteView.requestFocus();
			break;
		case VIDEOPAGE:
			setVideoSwitchState(true);
			mVideoView.requestFocus();
			break;
		default:
			break;
		}
	}

	/**
	 * Always returns true once past the pass-through keys, so down and any key-up reach no child.
	 * Left and right act only on ACTION_DOWN and move one step: my, website, video, with no wrap.
	 * Example: website focused plus right moves the pager to VIDEOPAGE and focuses the video tab.
	 * The website tab then gets the default style because the pager has already moved.
	 */
	private boolean dispatchKeyForSwitchView(KeyEvent event) {
		boolean ret = true;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER
				|| keyCode == KeyEvent.KEYCODE_BACK) {
			return super.dispatchKeyEvent(event);
		}
		// Up resets all three tab styles, then focuses the current page's content, so none of the
		// tab branches below match.
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			setMySwitchState(false);
			setWebSwitchState(false);
			setVideoSwitchState(false);
			setMainViewFocus();
		}
		if (mMyView.hasFocus()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
				switchMainView(WEBPAGE);
				setMySwitchState(false);
				setWebSwitchState(true);
			}
		} else if (mWebsiteView.hasFocus()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
				switchMainView(MYPAGE);
				setWebSwitchState(false);
				setMySwitchState(true);
			} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && event.getAction() == KeyEvent.ACTION_DOWN) {
				switchMainView(VIDEOPAGE);
				setWebSwitchState(false);
				setVideoSwitchState(true);
			}
		} else if (mVideoView.hasFocus()) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && event.getAction() == KeyEvent.ACTION_DOWN) {
				switchMainView(WEBPAGE);
				setVideoSwitchState(false);
				setWebSwitchState(true);
			}
		}
		return ret;
	}

	/**
	 * hasFocus also counts a focused descendant, which covers each tab's clickable child.
	 */
	private boolean checkSwitchFocus() {
		return mMyView.hasFocus() || mWebsiteView.hasFocus() || mVideoView.hasFocus();
	}

	public void gotoRightPage() {
		// Moves one page right.
		if (mViewPager.getCurrentItem() + 1 <= 3) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
		}
	}

	public void gotoLeftPage() {
		// Stops at the first page.
		if (mViewPager.getCurrentItem() > 0) {
			mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
		}
	}

	public void releaseBitmap() {
		if (mIsSuggestShown) {

		}
		if (mIsLesoShown) {

		}
	}

	/**
	 * Smooth-scrolls the pager, then moves focus to the matching tab.
	 */
	private void switchMainView(int position) {
		switch (position) {
		case MYPAGE:
			mViewPager.setCurrentItem(MYPAGE, true);
			mMyView.requestFocus();
			break;
		case WEBPAGE:
			mViewPager.setCurrentItem(WEBPAGE, true);
			mWebsiteView.requestFocus();
			break;
		case VIDEOPAGE:
			mViewPager.setCurrentItem(VIDEOPAGE, true);
			mVideoView.requestFocus();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Clicking the tab of the page already showing does nothing.
		if (v == mMyView.getClickableView() || v == mMyView) {
			if (mViewPager.getCurrentItem() != MYPAGE) {
				switchMainView(MYPAGE);
			}
		} else if (v == mWebsiteView.getClickableView() || v == mWebsiteView) {
			if (mViewPager.getCurrentItem() != WEBPAGE) {
				switchMainView(WEBPAGE);
			}
		} else if (v == mVideoView.getClickableView() || v == mVideoView) {
			if (mViewPager.getCurrentItem() != VIDEOPAGE) {
				switchMainView(VIDEOPAGE);
			}
		}

	}

	public View getFocusView() {
		return mFocusView;
	}

	public void setFocusView(View mFocusView) {
		this.mFocusView = mFocusView;
	}

	/**
	 * Sends focus into the website page's content even when another page is showing, unless a tab
	 * or the top area already has focus.
	 */
	public void setDefaultFocus() {
		if (!isOtherHasFocus()) {
			mWebSuggest.setChildRequestFocus();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (v == mMyView.getClickableView() || v == mVideoView.getClickableView()
				|| v == mWebsiteView.getClickableView()) {
			if (hasFocus) {
				setFocusView(v);
			}
		}
	}
}
