/*
 * Shows up to six of the most-visited history entries as a horizontal row of items, or an
 * empty-state text when there are none. Attaching the view starts a background query of the
 * browser history provider, which fills dataList and posts INIT_UI to build one item per entry.
 * onPostExecute then decodes each thumbnail into a rounded bitmap on the main thread and posts
 * UPDATE_THUMB, which hands bean i to child i. Both messages go through the same handler in the
 * order they are sent. The page-go listener must be set before attachment, because initUI passes
 * it to every item and click handler.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.provider.BrowserContract;
import com.android.letv.browser.view.MyLinearLayout;
import com.android.letv.browser.view.VistedMostHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class VisitedMostView extends FrameLayout {
	List<FilmTvBean> dataList;
	Context mContext;
	MyLinearLayout mItemGroup;
	VisitedMostItem.OnPageGoListener listener;
	private static final int INIT_UI = 1;
	private static final int UPDATE_THUMB = 2;
	/**
	 * One flag per item, shared by reference with every item through setVisibleViews; each slot is
	 * set true when its item is created.
	 */
	boolean[] visibleViews;
	/**
	 * Delete-mode flag that the items read and write through the show-none callbacks; setIsDelete
	 * raises it and startAnim clears it.
	 */
	private boolean isDeltete = false;

	/**
	 * Created when the view is constructed, so both messages run on that thread's looper rather
	 * than on the AsyncTask worker.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case INIT_UI: {
				initUI(getContext());

			}
				break;

			case UPDATE_THUMB: {
				updateThumb();
			}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Relies on child i having been created for dataList entry i in initUI; if the empty state was
	 * shown, mItemGroup is still null and nothing is updated.
	 */
	private void updateThumb() {
		if (mItemGroup != null) {
			for (int i = 0; i < mItemGroup.getChildCount(); i++) {
				VisitedMostItem item = (VisitedMostItem) mItemGroup
						.getChildAt(i);
				if (item != null) {
					item.setBean(dataList.get(i));
				}
			}
		}
	}

	public VisitedMostView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		initData();

	}

	private void initData() {
		LoadMostVisitedHistoryTask historyTask = new LoadMostVisitedHistoryTask();
		historyTask.execute();
	}

	class LoadMostVisitedHistoryTask extends AsyncTask<Void, Void, Cursor> {

		@Override
		protected Cursor doInBackground(Void... params) {
			long start = System.currentTimeMillis();
			ContentResolver cr = mContext.getContentResolver();
			Cursor cursor = null;
			// The list is replaced at the start of each query and read later on the main thread by
			// initUI and onPostExecute.
			dataList = new ArrayList<FilmTvBean>();
			try {

				// The sort order carries a LIMIT, so at most six rows come back, highest visit
				// count first.
				cursor = cr.query(BrowserContract.History.CONTENT_URI,
						new String[] { "url",
								"title",
								"thumbnail" }, null,
						null, "visits DESC LIMIT 6");

				// A null or empty cursor still sends INIT_UI, so the empty text is shown instead
				// of leaving the view blank.
				if (cursor != null && cursor.getCount() != 0) {
					while (cursor.moveToNext()) {
						FilmTvBean bean = new FilmTvBean();
						String url = cursor.getString(cursor
								.getColumnIndex("url"));
						String title = cursor
								.getString(cursor
										.getColumnIndex("title"));
						byte[] thumb = cursor
								.getBlob(cursor
										.getColumnIndex("thumbnail"));
						bean.url = url;
						bean.title = title;
						bean.thumb = thumb;
						dataList.add(bean);
					}
					Message msg = handler.obtainMessage(INIT_UI);
					msg.sendToTarget();
				} else {
					Message msg = handler.obtainMessage(INIT_UI);
					if (msg != null) {
						msg.sendToTarget();
					}
					return null;
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			return cursor;
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// Runs after INIT_UI has been queued; beans without a thumbnail blob get a null bitmap
			// rather than a decoded one.
			for (int i = 0; i < dataList.size(); i++) {
				FilmTvBean bean = dataList.get(i);
				if (bean.thumb != null) {
					bean.thumbBm = createThumbBitmap(bean.thumb);
				} else {
					bean.thumbBm = null;
				}

			}
			Message msgThumb = handler.obtainMessage(UPDATE_THUMB);
			msgThumb.sendToTarget();
			super.onPostExecute(result);
		}

	}

	/**
	 * Decodes the stored blob and trims its corners with an 8-pixel radius.
	 */
	Bitmap createThumbBitmap(byte[] thumb) {
		Bitmap bm = BitmapFactory.decodeByteArray(thumb, 0, thumb.length);
		return getRoundedCornerBitmap(bm, 8.0f);
	}

	/**
	 * Chooses between the empty text and a scroll row whose column count equals the number of
	 * entries, for example four entries give four columns and a four-slot visibleViews array.
	 */
	@SuppressWarnings("deprecation")
	private void initUI(Context context) {
		mContext = context;
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.visited_most, null);
		final TextView empty = (TextView) view.findViewById(R.id.emptyTv);
		if (dataList == null || dataList.size() == 0) {
			empty.setVisibility(VISIBLE);
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			addView(view, lp);
		} else {
			VistedMostHorizontalScrollView mScroll = (VistedMostHorizontalScrollView) view
					.findViewById(R.id.myscroll);
			mItemGroup = (MyLinearLayout) view.findViewById(R.id.itemGroup);
			int size = dataList.size();
			mScroll.setColumnCount(size);
			visibleViews = new boolean[size];
			long start = System.currentTimeMillis();
			for (int i = 0; i < size; i++) {
				final VisitedMostItem item = new VisitedMostItem(mContext);
				item.setContainer(mItemGroup);
				item.addOnPageGoListener(listener);
				item.setOnItemShowNoneListener(new VisitedMostItem.OnItemShowNoneListener() {
					@Override
					public void onItemShowNone() {
						if (empty != null) {
							empty.setVisibility(VISIBLE);
						}

					}

					@Override
					public void startAnim() {
						// Does nothing while the empty text is showing; otherwise the focused item
						// is enlarged and the delete flag is cleared.
						if (empty == null || empty.getVisibility() == VISIBLE) {
						} else {
							VisitedMostItem focusItem = (VisitedMostItem) mItemGroup
									.getFocusedChild();
							if (focusItem != null) {
								focusItem.enlargeIcon();
								isDeltete = false;
							}
						}

					}

					@Override
					public void setIsDelete() {
						isDeltete = true;
					}

					@Override
					public boolean getIsDelete() {
						return isDeltete;
					};
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
						android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
				int mLeft = (int) mContext.getResources().getDimension(
						R.dimen.visited_most_item_margin_left);
				lp.setMargins(mLeft, 0, 0, 0);
				mItemGroup.addView(item, lp);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onPageGo(item.getUrl());
					}
				});
				item.setVisibleViews(visibleViews);
				visibleViews[i] = true;
			}
			LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			addView(view, lp);
			setClipChildren(false);
			// This branch has at least one entry, so child 0 exists when focus is requested half a
			// second later.
			Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mItemGroup.getChildAt(0).requestFocus();
				}
			}, 500);
		}
		
	}

	public void setOnPageGoListener(VisitedMostItem.OnPageGoListener listener) {
		this.listener = listener;
	}

	/**
	 * Draws a round rectangle the size of the bitmap as a mask, then draws the bitmap with SRC_IN
	 * so only pixels inside the rectangle survive; a 100x60 input with radius 8 yields a 100x60
	 * output with 8-pixel transparent corners.
	 */
	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, w, h);
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true); // 设置画笔无锯齿

		canvas.drawARGB(0, 0, 0, 0); // 填充整个Canvas

		paint.setColor(-0xbdbdbe);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);// 画圆角矩形，第一个参数为图形显示区域，第二个参数和第三个参数分别是水平圆角半径和垂直圆角半径。

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));// 设置两张图片相交时的模式
		canvas.drawBitmap(bitmap, rect, rect, paint); // 以Mode.SRC_IN模式合并bitmap和已经draw了的圆角矩形

		return output;
	}
}
