/*
 * Lays out suggested-site tiles three rows per column inside a horizontal scroll view and opens a
 * most-visited popup on request. Suggestion JSON arrives through the RequestCallBack methods, or,
 * after onFailed, is read from a local file through the SHOW_WEB message. showSuggest builds and
 * positions the tiles, and showImageIcon loads their icons on a worker thread. The worker stores
 * each bitmap in a synchronized map keyed by tile index and posts NOTIFY_UI so the handler applies
 * it. isSuccess and isTimeOut are shared with a timeout thread under this view's monitor, and a
 * Controller must be set before tile or popup clicks can load pages.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.letv.browser.Controller;
import com.android.letv.browser.Dianshijia;
import com.android.letv.browser.R;
import com.android.letv.browser.liveTV.LiveTvActivity;
import com.android.letv.browser.versionManage.VersionConfigue;
import com.android.letv.browser.view.AnimImageView;
import com.android.letv.browser.view.MyHorizontalScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebSuggestView extends RelativeLayout implements
		CustomHomePageAbilitys.RequestCallBack {
	private View mView;
	private Controller mController;
	private MyHorizontalScrollView mScroll;
	private RelativeLayout mGroup;
	private Context mContext;
	private List<SuggestPageItem> mDataList;
	/**
	 * Indexed the same way as mDataList and the keys of mBitMap.
	 */
	private AnimImageView[] mItems;
	private PopupWindow mVisitedMostPop;
	private CustomHomePage mParent;
	private onTimeOutWatcher mTimeOutWatcher;
	private boolean isTimeOut = false;
	private final static int NOTIFY_UI = 1;
	/**
	 * Written by the icon worker thread and read by the handler, which is why it is wrapped in a
	 * synchronized map.
	 */
	private Map<Integer, Bitmap> mBitMap;
	private boolean isSuccess = false;
	private final static int SHOW_WEB = 2;
	/**
	 * Decides whether icons are taken from the local cache (false) or fetched again (true).
	 */
	private boolean isSuggestHasChange = false;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case NOTIFY_UI:
				// When the last tile receives its image, focus goes back to the remembered tile
				// unless the parent reports that another view holds focus.
				int index = msg.arg1;
				Bitmap bitmap = mBitMap.get(index);
				BitmapDrawable bd = new BitmapDrawable(bitmap);
				mItems[index].setBackgroundDrawable(bd);
				
				if (index == mItems.length-1) {
					if (!mParent.isOtherHasFocus()) {
						setChildRequestFocus();
					}
					
				}
				break;
			case SHOW_WEB:
				// Rebuilds the tiles from the local JSON file and loads icons preferring cached
				// files.
				String localData = getLocalSuggestData();
				showSuggest(localData);
				showImageIcon(true);
				break;
			default:
				break;
			}
		}
	};

	public WebSuggestView(Context context,CustomHomePage parent) {
		super(context);
		mContext = context;
		mDataList = new ArrayList<SuggestPageItem>();
		mParent = parent;
		mBitMap = Collections.synchronizedMap(new HashMap<Integer, Bitmap>());
		// Inflating here ensures mGroup and mScroll exist before showSuggest runs.
		initUI();
	}
	public void setOnTimeOutWatcher(onTimeOutWatcher listener) {
		mTimeOutWatcher = listener;
	}
	private String getLocalSuggestData() {
		File file = new File(mContext.getFilesDir().getAbsolutePath()
				+ "/json/web.json");
		String webJson = CustomHomePageAbilitys.readFromFile(file);
		
		return webJson;
	}

	/**
	 * Sleeps four seconds on its own thread, then, under the same lock onSucces uses, marks a
	 * timeout only if no success was recorded; the watcher is called outside the lock.
	 */
	private void timeOutWatcher() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(4000L);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				boolean timedOut;
				synchronized (WebSuggestView.this) {
					timedOut = !isSuccess;
					if (timedOut) {
						isTimeOut = true;
						isSuggestHasChange = false;
					}
				}
				if (timedOut) {
					mTimeOutWatcher.onTimeOut();
				}

			}

		}.start();
	}

	/**
	 * Tile i goes to column i/3 and row i%3, and the column count is count/3 rounded up; with 7
	 * entries there are 3 columns, and tile 5 sits in column 1, row 2, with leftMargin = width and
	 * topMargin = 2 * height.
	 */
	private void showSuggest(String json) {
		mDataList = CustomHomePageAbilitys
				.parseWebJson(json);
		int count = mDataList.size();
		mItems = new AnimImageView[count];
		int size = 0;
		if (count % 3 == 0) {
			size = count / 3;
		} else {
			size = count / 3 + 1;
		}
		mScroll.setColumnCount(size);
		final int width = (int) getResources().getDimension(
				R.dimen.web_suggest_shadow_width);
		int height = (int) getResources().getDimension(
				R.dimen.web_suggest_shadow_height);
		for (int i = 0; i < count; i++) {
			
			SuggestPageItem data = mDataList.get(i);
			final AnimImageView item = new AnimImageView(mContext);
			LayoutParams lp = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.leftMargin = i / 3 * width;
			if (i % 3 == 0) {
				item.setRowNum(0);
				lp.topMargin = 0;
				// Pressing up from a top-row tile moves focus to the parent's title bar and
				// remembers this tile.
				item.setOnTopUpListener(new AnimImageView.onTopUpListener() {

					@Override
					public void onTopUp() {
						mParent.setTitlbarFocus();
						mView = item;
					}
				});
			} else if (i % 3 == 1) {
				lp.topMargin = height * 1;
				item.setRowNum(1);
			} else if (i % 3 == 2) {
				item.setRowNum(2);
				lp.topMargin = height * 2;
				// Pressing down from a bottom-row tile moves focus to the parent's switch view and
				// remembers this tile.
				item.setOnBottomDownListener(new AnimImageView.onBottomDownListener() {

					@Override
					public void onBottomDown() {
						mParent.setSwitchViewFocus();
						mView = item;
					}
				});
			}
			item.setColumnNum(i/3);
			item.setUrl(data.getUrl());
			item.setContainer(mGroup);
			// Tiles without a URL show their drawable resource immediately.
			if (data.getUrl() == null) {
				item.setBackgroundResource(data.getDrawableId());
			}
			item.setFocusable(true);
			item.setOnSuggestClickListener(new AnimImageView.onSuggestClickListener() {
				
				@Override
				public void onClick(String url) {
					if (mController != null) {
						mController.loadUrl(mController.getCurrentTab(), url);
					}
				}
			});
			item.setOnVisitMostClickListener(new AnimImageView.onVisitMostClickListener() {
				
				@Override
				public void onClick(View anchor) {
					showVisitedMost(anchor);
				}
			});
			item.setFocusChangeListener(new OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View arg0, boolean arg1) {
					if (arg1) {
						mParent.setFocusView(arg0);
						mView = arg0;
					}
				}
			});
			// The first tile becomes the initial focus target and keeps its drawable, since the
			// icon loader starts at index 1.
			if (item.getColumnNum() == 0 && item.getRowNum() == 0) {
				mView = item;
				item.setBackgroundResource(data.getDrawableId());
			}
			mItems[i] = item;
			mGroup.addView(item, lp);			
		}

	}
	
	/**
	 * For a local load, an icon cached as icon/webs/<id>.jpg is decoded; otherwise it is fetched
	 * and also downloaded into that folder. For a remote load, entries with an image URL are
	 * fetched and downloaded, and the rest use their drawable resource.
	 */
	private void showImageIcon(final boolean isLocal) {
		new Thread() {
			@Override
			public void run() {
				try {
					for (int i = 1; i < mDataList.size(); i++) {
						Bitmap bit = null;
						SuggestPageItem item = mDataList.get(i);
						try {
						if (isLocal) {
							String path = mContext.getFilesDir()
									.getAbsolutePath()
									+ "/icon/webs/"
									+ item.getId() + ".jpg";
							File file = new File(path);
							if (!file.exists()) {
								bit = CustomHomePageAbilitys
										.getBitmap(item.getImageUrl());
								CustomHomePageAbilitys.downloadImageIcon(
										item.getId(), item.getImageUrl(),
										mContext.getFilesDir()
												.getAbsolutePath()
												+ "/icon/webs/");
							} else {
								bit = BitmapFactory.decodeFile(path);
							}
						} else {		
							if (item.getImageUrl()!= null) {
								bit = CustomHomePageAbilitys
										.getBitmap(item.getImageUrl());
								CustomHomePageAbilitys.downloadImageIcon(
										item.getId(), item.getImageUrl(),
										mContext.getFilesDir()
												.getAbsolutePath()
												+ "/icon/webs/");	
								} else if (item.getDrawableId() != 0) {
								Drawable d = getResources().getDrawable(item.getDrawableId());
								BitmapDrawable bd = (BitmapDrawable) d;
								bit = (Bitmap)bd.getBitmap();
							}					
						}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// A failed or missing load falls back to the default image; entries
						// without an image URL are then always replaced by their own drawable
						// resource.
						if (bit == null) {
							bit = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.browse_default_img);
						}
						if (item.getImageUrl() == null) {
							bit = BitmapFactory.decodeResource(mContext.getResources(), item.getDrawableId());
						}

						mBitMap.put(i, bit);
						Message m = new Message();
						m.arg1 = i;
						m.what = NOTIFY_UI;
						// Each message is delayed 500 ms from the moment it is sent, so tiles
						// update one after another as their bitmaps become ready.
						mHandler.sendMessageDelayed(m, 500);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if( (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ){
			if(mView == null){
				return super.onKeyDown(keyCode, event);
			}
			if(mView instanceof AnimImageView){
				AnimImageView view = (AnimImageView) mView;
				if( (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) && (view.getColumnNum() == 0)){
					mView = view;
				}
				if( (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) && (view.getColumnNum() == (mScroll.getColumnCount() - 1))){
					mView = view;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initUI() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		// Inflates the layout directly into this view.
		inflater.inflate(R.layout.web_suggest_layout, this);
		mGroup = (RelativeLayout) findViewById(R.id.mGroup);
		mScroll = (MyHorizontalScrollView) findViewById(R.id.mScroll);
	}

	@SuppressWarnings("deprecation")
	private void showVisitedMost(View anchor) {
		if (mVisitedMostPop == null) {
			mVisitedMostPop = new PopupWindow(this);
			mVisitedMostPop.setBackgroundDrawable(new BitmapDrawable());
			mVisitedMostPop.setHeight(LayoutParams.MATCH_PARENT);
			mVisitedMostPop.setWidth(LayoutParams.MATCH_PARENT);
			mVisitedMostPop.setFocusable(true);
			mVisitedMostPop.setTouchable(true);
			mVisitedMostPop.setAnimationStyle(R.style.popup_anim_style_right_in_left_out);
			VisitedMostView view = new VisitedMostView(mContext);
			view.setOnPageGoListener(new VisitedMostItem.OnPageGoListener() {
				@Override
				public void onPageGo(String url) {
					if (url != null) {
						// One specific host value opens live TV instead of a page, through a
						// helper when the publish channel matches a particular value, and through
						// LiveTvActivity otherwise.
						if("zhibo.ifacetv.com".equals(url)){
							String channel = null;
							try {
								channel = VersionConfigue.getPublishChanel();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							if (channel != null && "DIANSHIJIA_LETV".equals(channel)) {
								Dianshijia.getDianshijiaInstance().startDianshijiaLetv(mContext);
							} else {
								mContext.startActivity(new Intent(mContext, LiveTvActivity.class));
							}
						} else {
							try {
								// URLs containing a particular path open in a new tab and all
								// others load in the current tab; if loading throws, the popup
								// stays open.
								if (url != null && url.contains("videos.example/")) {
									mController.openTab(url,false,true,false);
								}else {
									mController.loadUrl(mController.getCurrentTab(), url);
								}
								mVisitedMostPop.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}	
						}
						
					}

				}
			});
			mVisitedMostPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					mVisitedMostPop = null;
				}
			});
			mVisitedMostPop.setContentView(view);
			mVisitedMostPop.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}


	public void setChildRequestFocus() {
		if (mView != null) {
			mView.setFocusable(true);
			mView.setFocusableInTouchMode(true);
			mView.requestFocus();
		}
	}

	public void setContoller(Controller mController) {
		this.mController = mController;
	}

	@Override
	public void onSucces(int type, String result) {
		synchronized (this) {
			isSuccess = true;
		}
		switch (type) {
		case 0:
			boolean isLocal = false;
			isLocal = isSuggestHasChange ? false : true; 
			showSuggest(result);
			showImageIcon(isLocal);
			break;
		default:
			break;
		}

	}

	public interface onTimeOutWatcher {
		public void onTimeOut();
	}
	@Override
	public void hasChanges(int type, boolean hasChanges) {
		if (isTimeOut) {
			return;
		}
		switch (type) {
		case 0:
			isSuggestHasChange = hasChanges;
			break;
		default:
			break;
		}
		
	}
	@Override
	public void onFailed() {
		isSuccess = false;
		isSuggestHasChange = false;
		showLocalData();	
	}
	public void showLocalData(){
		mHandler.sendEmptyMessage(SHOW_WEB);
	}
}
