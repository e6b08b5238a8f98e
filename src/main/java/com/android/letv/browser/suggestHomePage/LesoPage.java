/*
 * Shows a video search page: an input box and search button that send queries to Baidu video
 * search, and a grid of up to ten suggested videos for one category taken from a JSON feed. The
 * feed arrives through onSucces; notifyUI parses it, builds the grid adapter and starts a
 * background thread that loads each thumbnail, rounds its corners and hands it to mHandler, which
 * stores it and refreshes the grid. A watcher thread started in each constructor marks the feed as
 * timed out after four seconds, and results that come later are dropped. setController and
 * setActivity must be called before searches, clicks or pointer scrolling are used.
 */
package com.android.letv.browser.suggestHomePage;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.Controller;
import com.android.letv.browser.MarqueeText;
import com.android.letv.browser.R;
import com.android.letv.browser.UrlUtils;
import com.android.letv.browser.common.utils.DevicesInfo;
import com.android.letv.browser.liveTV.logpost.LogPostExecutor;
import com.android.letv.browser.mouseController.MouseControlDataDao;

import java.io.File;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LesoPage extends RelativeLayout implements CustomHomePageAbilitys.RequestCallBack, View.OnFocusChangeListener{
	
	private static final String FROM = "&from=play";
	public static final String FEISHI_FLAG = "&from=feishibrowser";
	private static final String TRADEID = "&tn=90035150_dg";
	private static final String BAIDUSEARCH = "http://www.baidu.com/s?&word=";
	private static final String LESO_URL = "http://so.letv.com/s?wd=";
	/**
	 * Caps how many cells getCount reports, even when the category holds more entries.
	 */
	private static final int MAX_SUGGEST_COUNT = 10;
	private static final int NOTIFY_UI = 0;
	private static final int GET_LOCAL_DATA = 1;
	/**
	 * Set through hasChanges for type 1; when false, notifyUI reads thumbnails from the local
	 * cache before the network.
	 */
	private boolean hasChanges = false;
	/**
	 * isTimeOut and isSuccess are only touched under the lock on this page, so just one of the
	 * watcher and onSucces decides whether the feed is used.
	 */
	private boolean isTimeOut = false;
	private boolean isSuccess = false;
	private RelativeLayout mInputLayout;
	private CustomHomePageInput mInput;
	private ImageButton mSearch;
	private SuggestGrid mGrid;
	private String mVideo_json;
	private Context mContext;
	private SuggestAdapter mAdapter;
	private List<VideoSuggest> mSuggestList;
	/**
	 * Grid entries are keyed from 1, so grid position p reads key p+1.
	 */
	private Map<Integer, VideoSuggestItem> mGridDataList;
	/**
	 * Rounded thumbnails keyed by 0-based grid position, filled on mHandler's thread by posts from
	 * getImageIcon.
	 */
	private Map<Integer,Bitmap> mBitmap;
	private CustomScrollView mMain;
	private View mFocus;
	private View mInputFocus;
	private MarqueeText mTitle;
	private TextView mSource; 
	private ImageButton mMovie;
	private ImageButton mTvplay;
	private ImageButton mVariety;
	private ImageButton mCartoon;
	/**
	 * Focus frame of the cell last touched; the grid's touch listener hides it on any event other
	 * than a press.
	 */
	private View mCurrentFocus;
	private Controller mController;
	private View mEmpty;
	private int mScreenHeight;
	/**
	 * Last position passed to dispatchGenericMotion, used to tell which way the pointer is moving.
	 */
	private float mCurrentY;
	private Activity mActivity;
	private InputMethodManager mInputManager;
	
	public LesoPage(Context context) {
		super(context);
		mContext = context;
		timeOutWatcher();
		initUI();
	}

	
	
	public LesoPage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		timeOutWatcher();
		initUI();
	}
	private String getLesoUrl(String word){
		return LESO_URL+word+FROM;
	}
	public void setController(Controller mController) {
		this.mController = mController;
		mInput.setController(mController);
	}
	public void setActivity(Activity activity){
		this.mActivity = activity;
		// Index 1 of the array receives the screen height; only the height is kept, as the bound
		// for dispatchGenericMotion.
		int[] mScreenSize = new int[2];
		MouseControlDataDao.getInstance().getScreenWidthAndHeightPixels(mScreenSize);
		this.mScreenHeight = mScreenSize[1];
	}
	
	public void hideIME(){
		if(mInput != null){
			mInput.hideIME();
		}
	}
	
	
	private void initUI(){
		mInputManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		mBitmap = new HashMap<Integer, Bitmap>();
		View v = LayoutInflater.from(mContext).inflate(R.layout.leso_page, null);
		mEmpty = v.findViewById(R.id.mEmpty);
		mMain = (CustomScrollView) v.findViewById(R.id.mLesoMain);
		mInputFocus = v.findViewById(R.id.mInputFocus);
		mInputLayout = (RelativeLayout) v.findViewById(R.id.mInputLayout);
		mInputLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping anywhere in the input row moves focus to the input and opens the soft
				// keyboard.
				mInput.requestFocus();
				mInputManager.showSoftInput(mInput, 0);
			}
		});
		mMovie = (ImageButton) v.findViewById(R.id.movie_btn);
		mTvplay = (ImageButton) v.findViewById(R.id.tvplay_btn);
		mVariety = (ImageButton) v.findViewById(R.id.variety_btn);
		mCartoon = (ImageButton) v.findViewById(R.id.cartoon_btn);
		mMovie.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDrawable((ImageButton)v);
			}
		});
		mTvplay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDrawable((ImageButton)v);
			}
		});
		mVariety.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDrawable((ImageButton)v);
			}
		});
		mCartoon.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				updateDrawable((ImageButton)v);
			}
		});
		mSearch = (ImageButton) v.findViewById(R.id.mSearch);
		mGrid = (SuggestGrid) v.findViewById(R.id.mLesoGrid);
		mInput = (CustomHomePageInput) v.findViewById(R.id.mInput);
		mInput.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mInputManager.showSoftInput(mInput, 0);
			}
		});
		mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Go action starts a search, but true is returned for every action so
				// none reach the default handling.
				switch(actionId){
				case EditorInfo.IME_ACTION_GO:
					searcth(mInput.getText().toString());
					break;
				}
				return true;
			}
		});
		// A fully transparent selector hides the grid's own highlight; cells draw their own focus
		// frame instead.
		mGrid.setSelector(new ColorDrawable(0));
		mGrid.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any event other than a press hides the last touched cell's frame; returning
				// false lets the grid still handle scrolling and clicks.
				if(event.getAction() != MotionEvent.ACTION_DOWN){
					if(mCurrentFocus !=null){
						mCurrentFocus.setVisibility(View.INVISIBLE);
					}
				}
				return false;
			}
		});
		mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Grid data keys start at 1, so position 0 opens the entry under key 1.
				loadUrl(mGridDataList.get(position+1).getUrl());
				LogPostExecutor.getInstance().navRecordInformation(mGridDataList.get(position+1).getUrl());
			}
		});
		mSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				searcth(mInput.getText().toString());
			}
		});
		addView(v);
	}
	
	/**
	 * Runs once per page on its own thread; if no result has come after 4000 ms it flags a timeout
	 * and clears hasChanges.
	 */
	private void timeOutWatcher(){
		new Thread(){
			public void run() {
				try {
					sleep(4000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (LesoPage.this) {
					if(!isSuccess){
						isTimeOut = true;
						hasChanges = false;
					}
				}
			};
		}.start();
	}
	
	/**
	 * Rebuilds the grid from mVideo_json for the category named by R.string.move. Thumbnail
	 * loading is posted to the grid so it starts after the new adapter is attached; it reads the
	 * local cache when hasChanges is false, otherwise fetches every image again.
	 */
	public void notifyUI(){
		mSuggestList = CustomHomePageAbilitys.parseVideoJson(mVideo_json);
		mGridDataList = getSuggestContent(mContext.getString(R.string.move));
		mAdapter = new SuggestAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.post(new Runnable() {
			@Override
			public void run() {
				getImageIcon(!hasChanges);
			}
		});
	}	
	public void handlerSearch(String text) {
		// URLEncoder.encode(String) uses the platform default charset. Nothing loads when the
		// controller has no current tab.
		String searchUrl = BAIDUSEARCH+URLEncoder.encode(text);
		if(mController.getCurrentTab() != null) {
            mController.loadUrl(mController.getCurrentTab(), searchUrl);
        }
	}
	private void getLocalData() {
		// Reads the cached feed from files/json/video.json into mVideo_json; run through the
		// GET_LOCAL_DATA message.
		File root = new File(mContext.getFilesDir().getAbsolutePath()+"/json/video.json");
		mVideo_json = CustomHomePageAbilitys.readFromFile(root);
	}
	private void recycleBitmaps(){
		// Recycles bitmaps under keys 0 to size-1, matching how getImageIcon stores them, then
		// replaces the map with an empty one.
		for(int i=0;i<mBitmap.keySet().size();i++){
			if(mBitmap.get(i) != null){
				mBitmap.get(i).recycle();
			}
		}
		mBitmap = null;
		mBitmap = new HashMap<Integer, Bitmap>();
	}
	/**
	 * Bound to the looper of the thread that creates the page. NOTIFY_UI redraws the grid so newly
	 * stored thumbnails appear.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case NOTIFY_UI:
				mAdapter.notifyDataSetChanged();
				break;
			case GET_LOCAL_DATA:
				getLocalData();
				break;
			}
		}
	};
	private void searcth(String content){
		// The query is URL-encoded into a Baidu video search URL with the trade id; results on
		// videozaixian.com open in a new tab, others replace the current tab. Without a controller
		// nothing loads and nothing is logged.
		String baseUrl = "http://v.baidu.com/v?word="+ URLEncoder.encode(content)+TRADEID+"&ie=utf-8";
		baseUrl = UrlUtils.smartUrlFilter(baseUrl, false);
		if(mController!=null){
			if(baseUrl != null && baseUrl.contains("videozaixian.com/")){
				mController.openTab(baseUrl, false, true, false);
			}else{
				mController.loadUrl(mController.getCurrentTab(), baseUrl);
			}
			LogPostExecutor.getInstance().baiduVideoRecordInformation();
		}
	}
	
	private void loadUrl(String url){
		url = UrlUtils.smartUrlFilter(url, false);
		if(mController!=null){
			// Suggestion links on videozaixian.com open in a new tab, with FEISHI_FLAG appended
			// first on non-Letv devices; other links load in the current tab.
			if(url != null && url.contains("www.videozaixian.com/")){
				if(!DevicesInfo.isLetvDevice() && url.contains("www.videozaixian.com/")){
					url += FEISHI_FLAG;
				}
				mController.openTab(url, false, true, false);
			}else{
				mController.loadUrl(mController.getCurrentTab(), url);
			}
		}
	}
	/**
	 * Returns a copy of the bitmap clipped to a rectangle with an 8 px corner radius, or the input
	 * itself if drawing throws; null gives null. The input bitmap is not recycled here.
	 */
	private Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        Bitmap output = null;
        if(bitmap == null){
            return null;
        }
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(output);
     
            final int color = 0xff000000;
            final Paint paint = new Paint();
            final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
                    bitmap.getHeight()));
            final float roundPx = 8;
           
            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            // The black rounded rectangle is drawn first as a mask; SRC_IN then keeps bitmap
            // pixels only where the mask is opaque, so the corners stay transparent.
            canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
     
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            canvas.drawBitmap(bitmap, src, rect, paint);
        } catch (Exception e) {
            output = bitmap;
        }  
        return output;
    }
	class SuggestAdapter extends BaseAdapter{
		/**
		 * -1 means no cell is highlighted; setSelection redraws the grid with the chosen cell's
		 * frame shown.
		 */
		private int mSelection = -1;
		@Override
		public int getCount() {
			// 0 before any data, otherwise the number of entries capped at MAX_SUGGEST_COUNT; with
			// 14 entries the grid shows 10.
			int count = mGridDataList ==null?0:mGridDataList.keySet().size()>MAX_SUGGEST_COUNT?MAX_SUGGEST_COUNT:mGridDataList.keySet().size();
			return count;
		}
		public void setSelection(int i){
			this.mSelection = i;
			notifyDataSetChanged();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A fresh view is inflated on each call; convertView is not reused.
			View v = LayoutInflater.from(mContext).inflate(R.layout.leso_grid_item, null);
			final ImageView icon = (ImageView)v.findViewById(R.id.suggestIcon);
			final MarqueeText title = (MarqueeText)v.findViewById(R.id.suggestTitle);
			final View foucs = v.findViewById(R.id.focused);
			final TextView source = (TextView) v.findViewById(R.id.source);
			final VideoSuggestItem item = mGridDataList.get(position+1);
			// Thumbnail slots are 0-based while data keys start at 1; the default image shows
			// until getImageIcon stores a bitmap for this position.
			if(mBitmap.get(position)!=null){
				icon.setImageBitmap(mBitmap.get(position));
			}else{
				icon.setImageResource(R.drawable.browse_default_img2);
			}
			if(item.getTitle()!=null){
				title.setText(item.getTitle());
			}else{
				title.setText(mContext.getText(R.string.title_null));
			}
			if(item.getSource()!=null){
				source.setText(item.getSource());
			}
			icon.setOnHoverListener(new OnHoverListener() {
				@Override
				public boolean onHover(View v, MotionEvent event) {
					int what = event.getAction();
					switch (what) {
					// On hover entry the previously hovered cell's scrolling title, source and
					// frame are reset through the shared mTitle, mSource and mFocus before this
					// cell takes them over.
					case MotionEvent.ACTION_HOVER_ENTER:
						if(mTitle != null){
							mTitle.stopScroll();
						}
						if(mSource != null){
							mSource.setVisibility(View.INVISIBLE);
						}
						if(mFocus != null){
							mFocus.setVisibility(View.INVISIBLE);
						}
						title.startScroll();
						if(item.getSource()!=null&&!item.getSource().equals("")){
							source.setVisibility(View.VISIBLE);
							source.setAlpha(10);
						}
						foucs.setVisibility(View.VISIBLE);
						mSource = source;
						mFocus = foucs;
						mTitle = title;
						break;
					case MotionEvent.ACTION_HOVER_EXIT:
						title.stopScroll();
						source.setVisibility(View.INVISIBLE);
						foucs.setVisibility(View.INVISIBLE);
						break;
					default:
						break;
					}
					return false;
				}
			});
			if(mSelection == position){
				foucs.setVisibility(View.VISIBLE);
			}else{
				foucs.setVisibility(View.INVISIBLE);
			}
			v.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// A press shows the cell's frame and any other event hides it; the cell is
					// remembered so the grid's listener can hide it later, and returning false
					// leaves click handling to the grid.
					if(event.getAction()==MotionEvent.ACTION_DOWN){
						foucs.setVisibility(View.VISIBLE);
					}else{
						foucs.setVisibility(View.INVISIBLE);
					}
					mCurrentFocus = foucs;
					return false;
				}
			});
			return v;
		}
	}
	
	/**
	 * Scans the parsed feed for entries whose category equals the argument; if several match, the
	 * last one wins. A null entry ends the scan early, and with no match or no feed an empty map
	 * is returned.
	 */
	public Map<Integer, VideoSuggestItem> getSuggestContent(String category) {
		Map<Integer, VideoSuggestItem> content = new HashMap<Integer, VideoSuggestItem>();
		if(mSuggestList != null) {
			for (int i = 0; i < mSuggestList.size(); i++) {
				VideoSuggest item = mSuggestList.get(i);
				if(item == null) {
					break;
				}
				if(item.getCategory().equals(category)) {
					content = item.getVideoList();
				}
			}
		}
		
		return content;	
	}
	public void requestFocusFromKey(){
		mEmpty.requestFocus();
	}
	public boolean isTopViewHasFocus() {
		return mInput.hasFocus()||mSearch.hasFocus();
	}
	/**
	 * Loads one thumbnail per entry on a background thread. With isLocal, a cached
	 * files/icon/videos/<id>.jpg is decoded if present, otherwise the image is fetched and also
	 * saved to that folder. Each result, or null after an error, is posted to mHandler under index
	 * i, and a redraw is scheduled 800 ms later.
	 */
	private void getImageIcon(final boolean isLocal){
		new Thread(){
			@Override
			public void run() {
				if(mGridDataList != null){
					// Loops over every entry, not only the ten the grid shows, reading keys as
					// i+1.
					for(int i=0;i<mGridDataList.keySet().size();i++){
						Bitmap bit = null;
						try {
							if(isLocal){
								String path = mContext.getFilesDir().getAbsolutePath()+"/icon/videos/"+mGridDataList.get(i+1).getId()+".jpg";
								File indexFile = new File(path);
								if(indexFile.exists()){
									bit = BitmapFactory.decodeFile(path);
								}else{
									bit = CustomHomePageAbilitys.getBitmap(mGridDataList.get(i+1).getImageUrl());
									CustomHomePageAbilitys.downloadImageIcon(mGridDataList.get(i+1).getId(), mGridDataList.get(i+1).getImageUrl(), mContext.getFilesDir().getAbsolutePath()+"/icon/videos/");
								}
							}else{
								bit = CustomHomePageAbilitys.getBitmap(mGridDataList.get(i+1).getImageUrl());
							}
							if(bit != null){
								bit = GetRoundedCornerBitmap(bit);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						final int index = i;
						final Bitmap icon = bit;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mBitmap.put(index, icon);
							}
						});
						mHandler.sendEmptyMessageDelayed(NOTIFY_UI,800);
					}
				}
			}
		}.start();
	}
	
	@Override
	public void onSucces(int type, final String result) {
		boolean timedOut;
		synchronized (this) {
			isSuccess = true;
			timedOut = isTimeOut;
		}
		if(!timedOut){
			switch (type) {
			case 1:
				mVideo_json = result;
				notifyUI();
				break;
			}
		}
	}
	@Override
	public void onFailed() {
	}
	@Override
	public void hasChanges(int type, boolean hasChanges) {
		switch (type) {
		case 1:
			this.hasChanges = hasChanges;
			break;
		}
	}
	private void updateDrawable(ImageButton btn){
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
	}
	/**
	 * Scrolls the page when the pointer reaches the top or bottom edge and keeps moving toward it,
	 * only when the content is taller than the screen. For a 1080 px screen where 7 converts to 10
	 * px, positions above 1070 that did not decrease scroll down by the converted 20, and
	 * positions at or below 10 that did not increase scroll up. Always returns true.
	 */
	public boolean dispatchGenericMotion(float xPosition){
		int totalY = mMain.getTotalVerticalScrollRange();
		if(totalY > mScreenHeight){
			if((xPosition > (mScreenHeight-Controller.convertDipToPx(mActivity,7)))&& xPosition >= mCurrentY){
				mMain.scrollBy(0, Controller.convertDipToPx(mActivity,20));
			}else if((xPosition <= Controller.convertDipToPx(mActivity,7))&& xPosition <= mCurrentY){
				mMain.scrollBy(0, -Controller.convertDipToPx(mActivity,20));
			}
			mCurrentY = xPosition;
		}
		return true;
	}
}
