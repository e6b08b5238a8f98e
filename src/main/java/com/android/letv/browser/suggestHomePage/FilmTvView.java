/*
 * Builds the film and TV section of a custom home page: a special album tile, a live TV tile, a
 * category tile and eight hot tiles that are filled from three remote requests. The layout is
 * inflated at once, and the requests start 2000 ms later. Each request callback turns its JSON
 * result into a Message for mHandler, which parses it on the constructing thread, stores it in
 * dataMap and updates the tiles. Clicks open full-screen album or category popups, load a URL
 * through the Controller, or start live TV. Focus and edge-key events are passed up to the parent
 * CustomHomePage.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;

import com.android.letv.browser.Controller;
import com.android.letv.browser.DataController;
import com.android.letv.browser.Dianshijia;
import com.android.letv.browser.R;
import com.android.letv.browser.UrlUtils;
import com.android.letv.browser.liveTV.LiveTvActivity;
import com.android.letv.browser.suggestHomePage.AlbumView.OnAlbmItemClick;
import com.android.letv.browser.suggestHomePage.AlbumView.OnBackListener;
import com.android.letv.browser.suggestHomePage.CategorySuggestView.CATEGORY_LABEL;
import com.android.letv.browser.suggestHomePage.CategorySuggestView.OnCategoryItemClick;
import com.android.letv.browser.suggestHomePage.CategorySuggestView.OnCategorySuggestBack;
import com.android.letv.browser.suggestHomePage.CustomHomePageAbilitys.RequestCallBack;
import com.android.letv.browser.util.BoxBlurFilter;
import com.android.letv.browser.util.ImageDownloadManager;
import com.android.letv.browser.util.ImageDownloadManager2;
import com.android.letv.browser.versionManage.VersionConfigue;
import com.android.letv.browser.view.AnimImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FilmTvView extends FrameLayout implements View.OnClickListener{
	/**
	 * Message codes shared by the three request callbacks in initData and the switch in mHandler.
	 */
	private static final int ALBUM = 0;
	private static final int HOT = 1;
	private static final int CATEGORY = 2;
	private Context mContext;
    private Controller mController;
    private FilmTvSpecialView mSpecial;
    /**
     * Holds the eight hot tiles in the order row00 to row03, then row10 to row13, so tile i shows
     * the i-th bean of the HOT list.
     */
    private List<FilmTvContentView> hotList;
    private PopupWindow mCategoryPopup = null;
    private PopupWindow mAlbumPopup = null;
    private CustomHomePage mParent;
    /**
     * Set by the ALBUM result and read when the album popup is built and by blurAlbumBg.
     */
    private String album_bg_url;
    public enum DATA_TYPE {
    	SPECIAL, CATEGORY, HOT
    }
    /**
     * Stays null until initData runs; then it maps SPECIAL to a bean list, HOT to a bean list and
     * CATEGORY to a label-to-list map, each added only once its request succeeds.
     */
    Map<DATA_TYPE, Object> dataMap; 
    
    public FilmTvView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FilmTvView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Data loading is delayed by 2000 ms through a Handler bound to the constructing thread, so
	 * the tiles show their default content until then.
	 */
	public FilmTvView(Context context, CustomHomePage parent) {
		super(context);
		this.mContext = context;
		this.mParent = parent;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(initView(), lp);
		new Handler().postDelayed(new Runnable() {
			public void run() {
				initData();
			}
		}, 2000);
	}
	
	/**
	 * Must be called before any hot tile, live tile or popup is used, because those paths call
	 * mController directly.
	 */
	public void setController(Controller controller) {
		this.mController = controller;
	}
	
	
	/**
	 * Each call replaces dataMap and starts three independent requests whose results can arrive in
	 * any order. The failure and change callbacks do nothing, so a failed request leaves its key
	 * absent and the matching click returns early.
	 */
	public void initData() {
		dataMap = new HashMap<DATA_TYPE, Object>();
		try {
			CustomHomePageAbilitys abilityAlbum = new CustomHomePageAbilitys(mContext, new RequestCallBack() {
            	@Override
            	public void onSucces(int tag, String result) {
            		Message msg = Message.obtain();
            		msg.obj = result;
            		msg.what = ALBUM;
            		mHandler.sendMessage(msg);
            	}
            	@Override
                public void hasChanges(int tag, boolean hasChanges) {}
            	@Override
                public void onFailed() {}
            }, CustomHomePageAbilitys.RESPONSE_TYPE_VIDEO_ALBUM);
			abilityAlbum.execute((Void) null);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new FilmTvBean();
		CustomHomePageAbilitys abilityHot = new CustomHomePageAbilitys(mContext, new RequestCallBack() {
        	@Override
        	public void onSucces(int tag, String result) {
        		Message msg = Message.obtain();
        		msg.obj = result;
        		msg.what = HOT;
        		mHandler.sendMessage(msg);
        	}
        	@Override
            public void hasChanges(int tag, boolean hasChanges) {}
        	@Override
            public void onFailed() {}
        }, CustomHomePageAbilitys.RESPONSE_TYPE_VIDEO_HOT);
		abilityHot.execute((Void) null);
		
		CustomHomePageAbilitys abilityCategory = new CustomHomePageAbilitys(mContext, new RequestCallBack() {
        	@Override
        	public void onSucces(int tag, String result) {
        		Message msg = Message.obtain();
        		msg.obj = result;
        		msg.what = CATEGORY;
        		mHandler.sendMessage(msg);
        	}
        	@Override
            public void hasChanges(int tag, boolean hasChanges) {}
        	@Override
            public void onFailed() {}
        }, CustomHomePageAbilitys.RESPONSE_TYPE_VIDEO_LIST);
		abilityCategory.execute((Void) null);
	}
	
	/**
	 * Inflates the layout and wires click, focus and edge-key listeners. It also reads the live
	 * tile label from preferences and collects the hot tiles for setDataForHot.
	 */
	private View initView() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.film_tv, null);
		RelativeLayout root = (RelativeLayout)view.findViewById(R.id.film_tv_root);
		mSpecial = (FilmTvSpecialView)view.findViewById(R.id.special);
		mSpecial.setTag("mSpecial");
		mSpecial.setOnClickListener(this);
		mSpecial.setFocusChangeListener(focusChangeListener);
		
		FilmTvLiveCategoryView mLive = (FilmTvLiveCategoryView)view.findViewById(R.id.live);
		FilmTvLiveCategoryView mCategory = (FilmTvLiveCategoryView)view.findViewById(R.id.category);
		mLive.setOnClickListener(this);
		mLive.setFocusChangeListener(focusChangeListener);

		mCategory.setOnClickListener(this);
		mCategory.setFocusChangeListener(focusChangeListener);
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
		// If live TV is disabled in preferences, the tile shows the stored name_shown text and
		// falls back to the built-in live label.
		if(sp.getBoolean("should_start_live", true)){
			mLive.setText(mContext.getResources().getString(R.string.tv_zhibo));
		}else{
			mLive.setText(sp.getString("name_shown", mContext.getResources().getString(R.string.tv_zhibo)));
		}
		FilmTvContentView row00 = (FilmTvContentView)view.findViewById(R.id.row00);
		FilmTvContentView row01 = (FilmTvContentView)view.findViewById(R.id.row01);
		FilmTvContentView row02 = (FilmTvContentView)view.findViewById(R.id.row02);
		FilmTvContentView row03 = (FilmTvContentView)view.findViewById(R.id.row03);
		FilmTvContentView row10 = (FilmTvContentView)view.findViewById(R.id.row10);
		FilmTvContentView row11 = (FilmTvContentView)view.findViewById(R.id.row11);
		FilmTvContentView row12 = (FilmTvContentView)view.findViewById(R.id.row12);
		FilmTvContentView row13 = (FilmTvContentView)view.findViewById(R.id.row13);
		hotList = new ArrayList<FilmTvContentView>();
		hotList.add(row00);
		hotList.add(row01);
		hotList.add(row02);
		hotList.add(row03);
		hotList.add(row10);
		hotList.add(row11);
		hotList.add(row12);
		hotList.add(row13);
		
		setFocusChangeListenerForHot();
		
		mSpecial.setOnTopUpListener(onTopUpListener);
		mLive.setOnBottomDownListener(onBottomDownListener);
		mCategory.setOnBottomDownListener(onBottomDownListener);
		
		// Only FilmTvContentView tiles that are direct children of the root get the edge
		// listeners; the special tile and the two FilmTvLiveCategoryView tiles get theirs just
		// above.
		for(int i=0; i<root.getChildCount(); i++){
			View child = root.getChildAt(i);
			if(child instanceof FilmTvContentView){
				((FilmTvContentView)root.getChildAt(i)).setOnTopUpListener(onTopUpListener);
				((FilmTvContentView)root.getChildAt(i)).setOnBottomDownListener(onBottomDownListener);
			}
		}
		return view;
	}
	
	private void setFocusChangeListenerForHot() {
		for(int i=0; i<hotList.size(); i++){
			hotList.get(i).setFocusChangeListener(focusChangeListener);
		}
	}
	
	/**
	 * Returns early until the HOT list is stored. If the list holds fewer than eight beans, the
	 * get throws, the catch ends the loop, and the remaining tiles keep their defaults.
	 */
	private void setDataForHot() {
		if(dataMap == null || dataMap.get(DATA_TYPE.HOT) == null ) return;
		try {
			for(int i=0; i<hotList.size(); i++){
				FilmTvBean bean = ((List<FilmTvBean>)dataMap.get(DATA_TYPE.HOT)).get(i);
				hotList.get(i).setNameAndScore(bean.title, bean.score);
				// The bean is kept as the tile tag so hotClick can read its URL.
				hotList.get(i).setTag(bean);
				hotList.get(i).setOnClickListener(hotClick);
				ImageDownloadManager2.get(hotList.get(i).getImageView(), bean.imageUrl, R.drawable.hot_default);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private OnClickListener hotClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is present only on tiles that setDataForHot filled, and only those tiles
			// have this listener.
			FilmTvBean bean = (FilmTvBean) v.getTag();
			mController.loadUrl(mController.getCurrentTab(), bean.url);
		}
	};
	
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Gives focus to the special album tile as the entry point into this section.
	 */
	public void setChildRequestFocus() {
		mSpecial.requestFocus();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.special:
				// Ignored until the album request has succeeded.
				if(dataMap == null || dataMap.get(DATA_TYPE.SPECIAL) == null ) return;
				// Opens the album with its first item (index 0) focused.
				showAlbumPopupWindow(v, (List<FilmTvBean>)dataMap.get(DATA_TYPE.SPECIAL), album_bg_url, 0, true);
			break;
			case R.id.live:
				String channel = null;
				try {
					channel = VersionConfigue.getPublishChanel();
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// For one publish channel, live TV starts through Dianshijia. A fixed history
				// entry is recorded unless incognito mode is on; a failed channel lookup leaves
				// channel null and uses the else branch.
				if (channel != null && "DIANSHIJIA_LETV".equals(channel)) {
					Dianshijia.getDianshijiaInstance().startDianshijiaLetv(mContext);

					boolean isIncognito = PreferenceManager
							.getDefaultSharedPreferences(mContext).getBoolean("incognito_mode", false);

					if (!isIncognito) {
						DataController.getInstance(mContext).updateVisitedHistory("zhibo.ifacetv.com");
						DataController.getInstance(mContext).updateHistroyThumbnail(
								BitmapFactory.decodeResource(getResources(), R.drawable.livetv_zhibo), "zhibo.ifacetv.com");
						DataController.getInstance(mContext).updateHistoryTitle("zhibo.ifacetv.com", 
								getResources().getString(R.string.title_guide_livetv));

					}
				} else {
					
					SharedPreferences sf = PreferenceManager.getDefaultSharedPreferences(mContext);
					// Otherwise it either starts LiveTvActivity or loads the should_go URL from
					// preferences in the current tab, after smartUrlFilter normalizes it.
					if(sf.getBoolean("should_start_live", true)){
						mContext.startActivity(new Intent(mContext, LiveTvActivity.class));
					}else{
						String url = UrlUtils.smartUrlFilter(sf.getString("should_go", "www.videoportal.example"));
						mController.loadUrl(mController.getCurrentTab(), url);
					}
				}
			break;
			case R.id.category:
				if(dataMap == null || dataMap.get(DATA_TYPE.CATEGORY) == null ) return;
				// Opens the category popup on the MOVIE label; -1 is passed as the initial item
				// index.
				showCategoryPopupWindow(v, (Map<CATEGORY_LABEL, List<FilmTvBean>>)dataMap.get(DATA_TYPE.CATEGORY), CATEGORY_LABEL.MOVIE, -1, true);
			break;
			default:
			break;
		}
	}
	
	/**
	 * Entry point for callers that choose which album item gets focus. It expects initData to have
	 * run, since it reads dataMap without a null check.
	 */
	public void showVideoAlbum(int childFocusdIndex) {
		showAlbumPopupWindow(findViewById(R.id.special), (List<FilmTvBean>)dataMap.get(DATA_TYPE.SPECIAL), album_bg_url, childFocusdIndex, true);
	}
	
	/**
	 * A new popup is built only while mAlbumPopup is null, so calls while one is showing do
	 * nothing. The animate flag changes only the animation style.
	 */
	private void showAlbumPopupWindow(View anchor, List<FilmTvBean> data, String bg_url, int childFocusedIndex, boolean animate) {
		if (mAlbumPopup == null) {
            mAlbumPopup = new PopupWindow(this);
	        if (animate) {
	        	mAlbumPopup.setAnimationStyle(R.style.popup_anim_style_right_in_left_out);
	        }
	        mAlbumPopup.setBackgroundDrawable(new BitmapDrawable());
	        mAlbumPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
	        mAlbumPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
	        mAlbumPopup.setFocusable(true);
	        mAlbumPopup.setTouchable(true);
	        AlbumView albumView = new AlbumView(mContext, mController, data, bg_url, childFocusedIndex);
	        albumView.setOnAlbumItemClick(new OnAlbmItemClick() {
				@Override
				public void onItemClick() {
					mAlbumPopup.dismiss();
				}
			});
	        albumView.setOnBackListener(new OnBackListener() {
				@Override
				public void onBack() {
					mAlbumPopup.dismiss();
				}
			});
	        mAlbumPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					// Clearing the field on dismiss lets the next call build a fresh popup with
					// the current data.
					mAlbumPopup = null;
				}
			});
	        mAlbumPopup.setContentView(albumView);
	        mAlbumPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		}
	}
	
	/**
	 * Same as the category click, but the caller chooses the label and focused item. It expects
	 * dataMap to exist.
	 */
	public void showVideoCategory(CATEGORY_LABEL label, int initFocusItemIndex) {
		showCategoryPopupWindow(findViewById(R.id.category), (Map<CATEGORY_LABEL, List<FilmTvBean>>)dataMap.get(DATA_TYPE.CATEGORY), label, initFocusItemIndex, true);
	}
	
	/**
	 * Follows the same single-instance rule as the album popup: a new popup is built only while
	 * mCategoryPopup is null, and dismissing it resets the field.
	 */
	public void showCategoryPopupWindow(View anchor, Map<CATEGORY_LABEL, List<FilmTvBean>> data, CATEGORY_LABEL label, int initFocusItemIndex,
			boolean animate) {
		if (mCategoryPopup == null) {
            mCategoryPopup = new PopupWindow(this);

            if (animate) {
            	mCategoryPopup.setAnimationStyle(R.style.popup_anim_style_right_in_left_out);
            }

            mCategoryPopup.setBackgroundDrawable(new BitmapDrawable());
            mCategoryPopup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            mCategoryPopup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mCategoryPopup.setFocusable(true);
            mCategoryPopup.setTouchable(true);
            CategorySuggestView view = new CategorySuggestView(mContext, mController, data, label, initFocusItemIndex);
            view.setOnCategoryItemClick(new OnCategoryItemClick() {
				@Override
				public void onItemClick() {
					mCategoryPopup.dismiss();
				}
			});
            view.setOnCategorySuggestBack(new OnCategorySuggestBack() {
				@Override
				public void onBack() {
					mCategoryPopup.dismiss();
				}
			});
            mCategoryPopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					mCategoryPopup = null;
				}
			});
            mCategoryPopup.setContentView(view);
            mCategoryPopup.showAtLocation(anchor, Gravity.CENTER, 0, 0);
		} 
	}
	
	/**
	 * An up key at the top edge of a tile moves focus to the parent's title bar.
	 */
	private AnimImageView.onTopUpListener onTopUpListener = new AnimImageView.onTopUpListener() {
		@Override
		public void onTopUp() {
			mParent.setTitlbarFocus();
		}
	};
	
	/**
	 * A down key at the bottom edge of a tile moves focus to the parent's switch view.
	 */
	private AnimImageView.onBottomDownListener onBottomDownListener = new AnimImageView.onBottomDownListener() {
		@Override
		public void onBottomDown() {
			mParent.setSwitchViewFocus();
		}
	};
	
	/**
	 * Reports each newly focused tile to the parent; losing focus is ignored.
	 */
	private OnFocusChangeListener focusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if(hasFocus==true){
				mParent.setFocusView(v);
			}
		}
	};
	
	/**
	 * Created with the view, so parsing and tile updates run on the thread that built it, not on
	 * the request callbacks' thread.
	 */
	private Handler mHandler = new Handler() {
		  @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
               switch(msg.what){
               	 case ALBUM:
               		// A null parse result leaves the SPECIAL entry and the background URL
               		// untouched; a missing cover leaves the tile's default title and image.
               		Map<String, Object> data = CustomHomePageAbilitys.parseVideoAlbumJson((String)msg.obj);
               		if(data != null) {
               			album_bg_url = (String) data.get("album_bg");
               			List<FilmTvBean> videos = (List<FilmTvBean>) data.get("videos");
               			dataMap.put(DATA_TYPE.SPECIAL, videos);
               			FilmTvBean cover = (FilmTvBean) data.get("cover");
               			if(cover != null) {
               				mSpecial.setFilmName(cover.title);
               				ImageDownloadManager2.get(mSpecial.getImageView(), cover.imageUrl, R.drawable.album_default);
               			}
               		}
                    break;
                 case HOT:
                	 List<FilmTvBean> hotList = CustomHomePageAbilitys.parseVideoHotJson((String)msg.obj);
                	 // The parsed list is stored even when null or empty, but tiles are refreshed
                	 // only when it has at least one bean.
                	 dataMap.put(DATA_TYPE.HOT, hotList);
                	 if(hotList != null && hotList.size() > 0) {
                		 setDataForHot();
                	 }
                    break;
                 case CATEGORY:
                	 // Category data is only stored here; the popup reads it when opened.
                	 Map<CATEGORY_LABEL, List<FilmTvBean>> categories = CustomHomePageAbilitys.parseVideoCategoryJson((String)msg.obj);
                	 dataMap.put(DATA_TYPE.CATEGORY, categories);
                 default:
                    break;
               }
        }
	};
	
    /**
     * Fills the shared albumBp once, blurring the cached album background image. If no image is
     * cached or blurring fails, it blurs the bundled default background instead.
     */
    private Runnable blurAlbumBg = new Runnable() {
		
		@Override
		public void run() {
			
			try {
				if(albumBp == null) {
					ImageDownloadManager mInstance = ImageDownloadManager.getInstance(getContext());
					Bitmap bm = mInstance.getBitmap(album_bg_url);
					if(bm != null) {
						albumBp = BoxBlurFilter.blur2Bitmap(bm);
					}
					if(albumBp == null) {
						albumBp = BoxBlurFilter.blur2Bitmap(((BitmapDrawable)getResources().getDrawable(R.drawable.album_default_bg)).getBitmap());
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
    
    @Override
    protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
	}
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops the shared blurred bitmap so it is rebuilt the next time the runnable runs.
		albumBp = null;
	}

	/**
	 * Static, so every FilmTvView instance shares one blurred bitmap, and detaching any instance
	 * clears it.
	 */
	public static Bitmap albumBp = null;
}
