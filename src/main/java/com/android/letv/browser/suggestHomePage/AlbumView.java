/*
 * Shows a full-screen album page: a horizontal row of tiles, one per FilmTvBean, over a background
 * taken from FilmTvView's static album bitmap or a default image. The constructor stores its
 * arguments and then builds the whole tree in initView, giving focus to the tile at the requested
 * index. A tile click loads that bean's url in the controller's current tab, records static
 * navigation state on Controller, and notifies the item-click listener. The back view notifies the
 * back listener; both listeners are set after construction.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.Controller;
import com.android.letv.browser.R;
import com.android.letv.browser.util.BoxBlurFilter;
import com.android.letv.browser.util.ImageDownloadManager;
import com.android.letv.browser.view.MyHorizontalScrollView;

import java.util.List;

/**
 *专辑界面
 *
 */

public class AlbumView extends FrameLayout implements View.OnClickListener {
	SpecialTopicGroupView itemGroup;
	View root;
	Drawable drawable;
	OnBackListener onBackListener;
	OnAlbmItemClick onAlbmItemClick;
	Controller mController;
	List<FilmTvBean> data;
	String album_bg_url;

	/**
	 * data must be non-null, and childFocusdIndex must lie in 0..data.size()-1, because initView
	 * calls requestFocus on the child at that index.
	 */
	public AlbumView(Context context, Controller controller,
			List<FilmTvBean> data, String album_bg_url, int childFocusdIndex) {
		super(context);
		this.mController = controller;
		this.data = data;
		this.album_bg_url = album_bg_url;
		initView(childFocusdIndex);
	}

	private void initView(int childFocusdIndex) {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.special_topic, null);
		root = view.findViewById(R.id.root);
		View back = view.findViewById(R.id.back);
		TextView mTitle = (TextView) view.findViewById(R.id.title);
		TextView mDetail = (TextView) view.findViewById(R.id.detail);
		MyHorizontalScrollView mScroll = (MyHorizontalScrollView) view
				.findViewById(R.id.myscroll);
		itemGroup = (SpecialTopicGroupView) view.findViewById(R.id.itemGroup);
		Bitmap album_bg_bm = FilmTvView.albumBp;
		if (album_bg_bm != null) {
			root.setBackgroundDrawable(new BitmapDrawable(album_bg_bm));
		} else {
			root.setBackgroundResource(R.drawable.album_default_bg);
		}
		int size = data.size();
		// The scroll view is told the column count up front, one column per bean.
		mScroll.setColumnCount(size);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Each tile gets a 24-pixel left margin; the same params object is shared by every tile.
		lp.setMargins(24, 0, 0, 0);
		for (int i = 0; i < size; i++) {
			SpecialTopicItem item = new SpecialTopicItem(getContext());
			item.setData(data.get(i));
			// The bean is stored as the tile's tag so the shared onClick listener can recover it
			// without keeping a separate position map.
			item.setTag(data.get(i));
			item.setContainer(itemGroup);
			item.setOnClickListener(onClick);
			itemGroup.addView(item, lp);
		}
		back.setOnClickListener(this);
		itemGroup.setTextView(mTitle, mDetail);
		LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		addView(view, lp2);
		// Focus is requested only after the inflated tree has been added to this view.
		itemGroup.getChildAt(childFocusdIndex).requestFocus();
	}

	public void setOnAlbumItemClick(OnAlbmItemClick onAlbmItemClick) {
		this.onAlbmItemClick = onAlbmItemClick;
	}

	interface OnAlbmItemClick {
		void onItemClick();
	}

	/**
	 * Polls every 50 ms, reposting itself on root until drawable has been filled in, then applies
	 * it as the background.
	 */
	Runnable setBgTask = new Runnable() {
                
                @Override
                public void run() {
                    if(drawable == null){
                        root.postDelayed(setBgTask, 50);
                    }else{
                        root.setBackgroundDrawable(drawable);
                    }
                }
            };
	
	/**
	 * Fills drawable with a blurred copy of the album background bitmap, or a blurred copy of the
	 * default background when no bitmap is available; exceptions are only printed, so drawable can
	 * stay null.
	 */
	private Runnable blurAlbumBg = new Runnable() {

		@Override
		public void run() {
			try {
				ImageDownloadManager mgr = ImageDownloadManager.getInstance(getContext());
                Bitmap bm = mgr.getBitmap(album_bg_url);
                if(bm!= null){
                    drawable = BoxBlurFilter.boxBlurFilter(bm);
                }
                
                if(drawable == null){
                    drawable = BoxBlurFilter.boxBlurFilter(((BitmapDrawable)getResources().getDrawable(R.drawable.album_default_bg)).getBitmap() );
                }
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private OnClickListener onClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			FilmTvBean bean = (FilmTvBean) v.getTag();
			mController.loadUrl(mController.getCurrentTab(), bean.url);
			Controller.needBackToVideoAlbum = true;

			/***
			 * 记录子Item焦点位置
			 */
			Controller.videoAlbumChildFocusedIndex = itemGroup
					.indexOfChild(v);
			if (onAlbmItemClick != null) {
				onAlbmItemClick.onItemClick();
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Only the back view is handled; clicks with any other id do nothing.
		switch (v.getId()) {
		case R.id.back:
			if (onBackListener != null) {
				onBackListener.onBack();
			}
			break;
		default:
			break;
		}

	}

	public void setOnBackListener(OnBackListener onBackListener) {
		this.onBackListener = onBackListener;

	}

	interface OnBackListener {
		void onBack();
	}
}
