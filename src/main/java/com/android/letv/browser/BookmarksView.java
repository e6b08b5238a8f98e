/*
 * Shows the browser's bookmarks as a grid of thumbnails and titles, read off the UI thread by
 * LoadBookmarksTask from the bookmarks provider. Tapping a tile either opens its URL through the
 * UiController or hands it back to the hosting BookmarksActivity, depending on which constructor
 * built the view. The Menu key puts the BookmarkAdapter into edit mode, where a tap offers to
 * delete the bookmark, and Back or Del leaves edit mode. While the view is attached, a
 * ContentObserver restarts the load on provider changes, and each finished load replaces the
 * adapter.
 */
package com.android.letv.browser;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.common.modules.umengLogEventAnalysis.UmengLogEventAnalysisManager;
import com.android.letv.browser.provider.BrowserContract;
import com.android.letv.browser.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BookmarksView extends RelativeLayout implements BookmarkMenuView.onDismissBookmarkMenuListener {
	private GridView mGrid;
	/*mList is store data*/
	private List<BookmarksAdapterItem> mList;
	/**
	 * Null until the first load finishes, then replaced by every later load; the key and message
	 * paths use it.
	 */
	private BookmarkAdapter mAdapter;
	private View mView;
	/**
	 * The most recent load that clearCache and the observer may cancel; loads started from
	 * onDismiss are not stored here.
	 */
	private LoadBookmarksTask mTask;
	private Context mContext;
	/**
	 * Set once by clearCache; after that, LoadBookmarksTask.getBitmap decodes but stores no
	 * rounded thumbnail.
	 */
	private boolean mExit=false;
	private UiController mUiController;
	private RelativeLayout bookMarksLayout;
	/**
	 * Rounded thumbnails keyed by URL, shared with every adapter; clearCache recycles the entries
	 * whose URLs are in mList.
	 */
	private Map<String, Bitmap> mBitmap ;
	/**
	 * Non-null only when built from BookmarksActivity, and in that case mUiController stays null,
	 * so loadUrl branches on this field.
	 */
	private BookmarksActivity mParent;
	private RelativeLayout mNoItemView;
	/**
	 * Message codes handled by mHandler on the UI thread.
	 */
	static final int BOOKMARK_DELETE=1;  
    static final int NOTIFYDATA=2;  
    
    /**
     * With this constructor mParent is null, so chosen URLs open as tabs through the controller.
     */
    public BookmarksView(Context context,UiController controller) {
       	super(context);
    	mContext=context;
    	mUiController=controller;
    	mBitmap=new HashMap<String, Bitmap>();
    	init();
    }
    
    /**
     * With this constructor mUiController is null, so chosen URLs go back to the activity through
     * setUrlResult.
     */
    public BookmarksView(BookmarksActivity parent) {
    	super(parent);
    	mContext=parent;
    	mParent = parent;
    	mBitmap=new HashMap<String, Bitmap>();
    	init();
    }
   
    private void loadUrl(String url) {
    	// Only URLs containing this host path are passed on with the flag set; every other URL,
    	// including null, goes with false. A view made on a controller opens the URL there.
    	if (mParent == null) {
    		mUiController.openTab(url, false, true, url == null || !url.contains("videozaixian.com/"));
    	} else if(url != null && url.contains("videozaixian.com/")){
    		mParent.setUrlResult(url, true);
    	}else{
    		mParent.setUrlResult(url, false);
    	}
    }
    
    /**
     * Builds the layout, wires the grid listeners and starts the first load; focus sits on the
     * empty view until onPostExecute moves it into the grid.
     */
    private void init() {
    	View view=LayoutInflater.from(mContext).inflate(R.layout.bookmarks_view, null);
    	this.addView(view);
    	mNoItemView = (RelativeLayout) view.findViewById(R.id.no_itemt_view);
    	bookMarksLayout=(RelativeLayout) view.findViewById(R.id.bookmarksLayout);
    	mGrid = (GridView) view.findViewById(R.id.grid);
		// The grid's own selector is hidden; the adapter draws the highlight instead, using its
		// stored selection position.
		mGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
    	mView=view.findViewById(R.id.empty);
    	mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,final int position, long arg3) {
                final BookmarksAdapterItem item=(BookmarksAdapterItem) mAdapter.getItem(position);
				// In edit mode a tap offers deletion instead of opening the bookmark.
				if(mAdapter.isEdit()){
                    displayRemoveBookmarkDialog(item, position);
                }else{
                    loadUrl(item.url);
                    UmengLogEventAnalysisManager.logEvent(BookmarksView.this.getContext(),"favorite_open_bookmark",null,null);
                }
				
			}
		});
    	mGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Keeps the adapter's highlighted position equal to the grid selection;
				// setSelection redraws the rows.
				mAdapter.setSelection(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
    	mTask=new LoadBookmarksTask(mContext);
    	// The first load runs on the thread pool, so it can overlap other AsyncTasks, while later
    	// reloads use execute() and the serial default executor.
    	mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	mView.requestFocus();
    }

	/**
	 * Assumes four columns, so the row is pos/4. Example: pos 9 with 20 items gives row 2, and 2 <
	 * 20/4 = 5, so the grid scrolls up one row height and selects 5; rows 0 and 1 never scroll. At
	 * least one child must be laid out for getChildAt(0).
	 */
	private void scrollUp(int pos) {
		int currentLine = pos/4;
		int height = mGrid.getChildAt(0).getHeight();
		if(currentLine >= 2 && currentLine < mGrid.getCount()/4){
			mGrid.smoothScrollBy(-height, 1000);
			mAdapter.setSelection(pos - 4);
		}
	}
	
	/**
	 * Same four-column arithmetic: pos 5 with 20 items is row 1, and 1 <= 20/4 - 1 = 4, so the
	 * grid scrolls down one row and selects 9; row 0 and the last full row do not scroll.
	 */
	private void scrollDown(int pos) {
		int currentLine = pos/4;
		int height = mGrid.getChildAt(0).getHeight();
		if(currentLine > 0 && currentLine <= mGrid.getCount()/4 - 1){
			mGrid.smoothScrollBy(height, 1000);
			mAdapter.setSelection(pos + 4);
		}
	}
	
	/**
	 * Stops loading and frees thumbnail memory when the view is left: sets mExit, cancels a
	 * running load, recycles the cached bitmaps of the current list and requests a GC.
	 */
	public void clearCache(){
		mExit=true;
		boolean exit = false;
		// Only a task in the RUNNING state is cancelled; a PENDING one is just dropped from mTask.
		exit = (mTask != null) && (mTask.getStatus() == AsyncTask.Status.RUNNING);
		if(exit){
			mTask.cancel(true);
		}
		mTask=null;
		if(mBitmap != null && mList != null){
			for(int i = 0; i < mList.size();i++){
				String url=mList.get(i).url;
				if(url != null){
					Bitmap bit= mBitmap.get(url);
					if(bit != null){
						bit.recycle();
					}
				}
			}
		}
		System.gc();
	}
	
	public void notifyFocus(){
		mGrid.requestFocus();
	}
	
	/**
	 * On OK the row is removed from the adapter by list position, and the provider row is deleted
	 * by bookmark id. Any change notification from the provider then reaches mContentObserver,
	 * which reloads the whole list.
	 */
	private void displayRemoveBookmarkDialog(final BookmarksAdapterItem item,final int position) {
        final CustomAlertDialog dialog=new CustomAlertDialog(mContext,R.style.dialog);
        dialog.setTile(mContext.getString(R.string.delete_bookmark_warning));
        dialog.setPositiveClickListener(mContext.getResources().getString(R.string.ok),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAdapter.deleteItem(position);
                final Uri uri = ContentUris.withAppendedId(BrowserContract.Bookmarks.CONTENT_URI,item.id);
                mContext.getContentResolver().delete(uri, null, null);
                dialog.dismiss();
            }
        });
        dialog.setNegativeClickListener(mContext.getResources().getString(R.string.cancel),new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
	
	/**
	 * The Handler is created on the thread that builds the view, so onChange runs there and can
	 * restart the task safely.
	 */
	private ContentObserver mContentObserver = new ContentObserver(
            new Handler()) {
        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            if (mContext != null) {
                // Cancelling makes the old task's onPostExecute return early, so an older result
                // can never replace a newer one.
                if ((mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING)) {
                	mTask.cancel(true);
                }
                mTask = new LoadBookmarksTask(mContext);
                mTask.execute();
            }
        }
    };
	
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
		// In edit mode, Back or Del only leaves edit mode and the event is consumed. Otherwise false
		// lets the parent handle the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_DEL || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				if (mAdapter != null && mAdapter.isEdit()) {
					mAdapter.setEdit(false);
				} else {
					return false;
				}
		} else if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			doMenuKey(mGrid.getSelectedItemPosition());
		} else if (mView.hasFocus() || mGrid.hasFocus()) {
			mGrid.dispatchKeyEvent(event);
		}
		return true;
	}

	private void doMenuKey(int pos) {
		// -1 is the grid's value for no selection; Menu is ignored then, and also when edit mode
		// is already on.
		if (pos!=-1 && !mAdapter.isEdit()) {
			mAdapter.setEdit(true);
			mGrid.setSelection(pos);
		}
	}
	
	/**
	 * Paints an opaque rounded rectangle with a 14-pixel radius on a transparent ARGB_4444 canvas
	 * of the same size, then draws the source with SRC_IN, so only source pixels inside the
	 * rounded shape remain. OutOfMemoryError gives null; any other exception returns the input
	 * unchanged.
	 */
	private Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
		Bitmap output = null;
		if(bitmap == null){
			return null;
		}
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
			
			Canvas canvas = new Canvas(output);
	
			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
			final float roundPx = 14;
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
	
			canvas.drawBitmap(bitmap, src, rect, paint);
		} catch (OutOfMemoryError e) {
			Log.e("Bookmark", "GetRoundedCornerBitmap --OOM " + "return null");
			return null;
		} catch (Exception e) {
			return bitmap;
		} 
		return output;
	}
	
	/**
	 * The list it is given is the view's mList itself, so deleteItem also shrinks mList. The
	 * highlighted position starts at 0.
	 */
	static class BookmarkAdapter extends BaseAdapter {

		LayoutInflater mInflater;
		List<BookmarksAdapterItem> mData;
		Context mContext;
		int seletcion;
		private boolean isEdit = false;
		private Map<String,Bitmap> mBitmap;
		public BookmarkAdapter(Context context,List<BookmarksAdapterItem> data,Map<String,Bitmap> bitmap) {
			mContext = context;
			mData = data;
			mInflater = LayoutInflater.from(context);
			mBitmap = bitmap;
		}

		public void setSelection(int selection) {
			seletcion = selection;
			notifyDataSetChanged();
		}
		
		public void setEdit(boolean isedit){
			isEdit = isedit;
			notifyDataSetChanged();
		}
		
		public boolean isEdit(){
			return isEdit;
		}
		
		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			// -1 is the grid's no-selection position and maps to null.
			if(position == -1){
				return null;
			}else{
				return mData.get(position);
			}
		}

		/**
		 * Reads the thumbnail blob of the first provider row whose url matches. With no match,
		 * moveToFirst fails and getBlob throws; the exception is caught and the method returns
		 * null.
		 */
		private byte[] getThumbnailByUrl(String url){
			byte[] data = null;
			Cursor cursor = null;
			try{
				cursor = mContext.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI,
						new String[]{"_id","url","thumbnail"}, "url=?", new String[]{url}, null);
				cursor.moveToFirst();
				data = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
			}catch(Exception e){
				e.printStackTrace();
			}
			if(cursor != null){
				cursor.close();
			}
			return data;
		}

		/**
		 * Unlike the outer copy, any Exception here gives null; an OutOfMemoryError is left for
		 * getBitmap to catch.
		 */
		private Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
			Bitmap output = null;
			if(bitmap == null){
				return null;
			}
			try {
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
				
				Canvas canvas = new Canvas(output);
		
				final int color = 0xff000000;
				final Paint paint = new Paint();
				final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));
				final float roundPx = 14;
				paint.setAntiAlias(true);
				canvas.drawARGB(0, 0, 0, 0);
				paint.setColor(color);
				canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
				final Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		
				canvas.drawBitmap(bitmap, src, rect, paint);
			} catch (Exception e) {
				return null;
			} 
			return output;
		}
		
		/**
		 * Decodes the blob and rounds it. The decoded bitmap is always recycled in finally,
		 * because the rounded result is a separate bitmap; on OutOfMemoryError the result is null.
		 */
		private  Bitmap getBitmap(byte[] data){
			if(data == null){
				return null;
			}
			
			Bitmap b=null;
			Bitmap newBit = null;
			try{
				b = BitmapFactory.decodeByteArray(data, 0, data.length);
				newBit = GetRoundedCornerBitmap(b);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}finally{
				if(b != null){
					b.recycle();
				}
			}
			
			return newBit;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		public void deleteItem(int position) {
			mData.remove(position);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BookmarksAdapterItem item=mData.get(position);
			if(convertView == null){
				convertView=mInflater.inflate(R.layout.showbookmark_griditem, null);
				convertView.setLayoutParams(new  AbsListView.LayoutParams(
						Controller.convertDipToPx(mContext, mContext.getResources().getInteger(R.integer.bookmark_item_width)),
						Controller.convertDipToPx(mContext, mContext.getResources().getInteger(R.integer.bookmark_item_width))
				));
			}
			convertView.setDuplicateParentStateEnabled(false);
			ImageView thumb=(ImageView) convertView.findViewById(R.id.thumb);
			TextView label=(TextView) convertView.findViewById(R.id.label);
			ImageView delete=(ImageView) convertView.findViewById(R.id.delete);
			View shadow = convertView.findViewById(R.id.shadow);
			View focus = convertView.findViewById(R.id.foucs);
			// The focus frame shows only on the selected tile, the delete mark only on the
			// selected tile in edit mode, and the shadow on every tile in edit mode.
			if (seletcion == position) {
				focus.setVisibility(View.VISIBLE);
				if(isEdit){
					delete.setVisibility(View.VISIBLE);
				}
			} else {
				focus.setVisibility(View.GONE);
				delete.setVisibility(View.GONE);
			}
			
			if(isEdit){
				shadow.setVisibility(View.VISIBLE);
			}else{
				delete.setVisibility(View.GONE);
				shadow.setVisibility(View.GONE);
			}
			
			label.setText(item.title);
			
			String url=item.url;
			byte[] data=getThumbnailByUrl(url);
			Bitmap bit=getBitmap(data);
			// A missing blob, a failed decode or a rounding failure all fall back to the default
			// bookmark image.
			if(bit != null){
				thumb.setBackgroundDrawable(new BitmapDrawable(bit));
			}else{
				thumb.setBackgroundResource(R.drawable.bookmark_default);
			}
			return convertView;
		}
	}
	/*loads the bookmark list in the background*/
	class LoadBookmarksTask extends AsyncTask<Void, Void, List<BookmarksAdapterItem>>{
        Context mContext;

        public LoadBookmarksTask(Context context) {
            mContext = context;
        }

        /**
         * loadRowData reads columns by index (0 _id, 1 url, 2 title), so these first three entries
         * must keep this order.
         */
        String MARKS_PROJECTION[] = new String[] {
                "_id",
                "url",
                "title",
                "favicon",
                "touch_icon",
                "folder",
                "position",
                "parent",

        };

        /**
         * Highest id first.
         */
        private static final String PARENTS_ORDER = "_id DESC";

        @Override
        protected List<BookmarksAdapterItem> doInBackground(
                Void... params) {
            // Runs to completion even after cancel; only onPostExecute checks for cancellation. A
            // null cursor or zero rows gives an empty list.
            final List<BookmarksAdapterItem> ret = new ArrayList<BookmarksAdapterItem>();
            Cursor cursor = mContext.getContentResolver().query(BrowserContract.Bookmarks.CONTENT_URI, MARKS_PROJECTION,
                    null, null, PARENTS_ORDER);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    ret.add(loadRowData(cursor));
                }
            }
            closeCursor(cursor);
            return ret;
        }

        @Override
        protected void onPostExecute(
                List<BookmarksAdapterItem> result) {
            if (isCancelled()) {
                return;
            }
            // An empty result shows the no-item view.
            if (result.size() > 0) {
                mNoItemView.setVisibility(View.GONE);
            } else {
                mNoItemView.setVisibility(View.VISIBLE);
            }
            // Empties the list the previous adapter was bound to before the new adapter takes
            // over.
            if(mList != null){
            	mList.clear();
            }
            mList = listResult(result);
            mAdapter=new BookmarkAdapter(mContext,mList,mBitmap);
            mGrid.setAdapter(mAdapter);
            // Posted so the focus and first selection apply after the grid has taken the new
            // adapter.
            mGrid.post(new Runnable() {
                
                @Override
                public void run() {
                    mGrid.requestFocusFromTouch();
                    mGrid.setSelection(0);
                }
            });
        }

        /**
         * Caches the rounded thumbnail for url unless a bitmap is already stored; a null blob or
         * an OutOfMemoryError stores null, so that URL is tried again next time. A refresh request
         * is always posted to mHandler, even when nothing changed.
         */
        private void getBitmap(String url,byte[] data) {
        	Bitmap b=null;
        	
        	if(mBitmap.get(url) == null){
        		if(data == null){
        			mBitmap.put(url, null);
        		}else{
        			try{
        				b = BitmapFactory.decodeByteArray(data, 0, data.length);
        				if(!mExit){
        					Bitmap newBit = GetRoundedCornerBitmap(b);
        					mBitmap.put(url, newBit);
        				}
        			}catch(OutOfMemoryError e){
        				mBitmap.put(url, null);
        			}catch(Exception e){
        				e.printStackTrace();
        			}finally{
        				if(b != null){
        					b.recycle();
        				}
        			}
        		}
        	}
        	/*ask the UI thread to refresh the grid*/
        	mHandler.sendEmptyMessage(NOTIFYDATA);
        }
        
        /**
         * Copies src into a new list, so clearing mList later leaves the task's result untouched.
         */
        private List<BookmarksAdapterItem> listResult(List<BookmarksAdapterItem> src){
        	List<BookmarksAdapterItem> result = new ArrayList<BookmarksView.BookmarksAdapterItem>();
			for(int i=0; i<src.size(); i++){
				result.add(src.get(i));
			}
        	return result;
        }
        
        /**
         * Fills only title, url and id; the other fields of BookmarksAdapterItem keep their
         * defaults.
         */
        private BookmarksAdapterItem loadRowData(Cursor cursor){
        	BookmarksAdapterItem data=new BookmarksAdapterItem();
        	data.title=getTitle(cursor);
        	data.url=cursor.getString(1);
        	data.id=cursor.getInt(0);
        	return data;
        }
        
        /**
         * Tolerates a null or already closed cursor and only logs a failure to close.
         */
        private void closeCursor(Cursor cursor){
        	try{
	            if (cursor != null && !cursor.isClosed()) {
	            	try{
	            		cursor.close();
	            	}catch(Exception e){
	            		e.printStackTrace();
	            	}finally{
	            		
	            	}
	            }
        	}finally{
        		
        	}
        }

        private CharSequence getTitle(Cursor cursor) {
            return cursor.getString(2);
        }
	}

    private static class AccountItem {
        String name;
        String type;
    }

    /**
     * Only url, title and id are set by loadRowData.
     */
    private static class BookmarksAdapterItem {
        public String url;
        public boolean is_folder;
        public boolean has_thumbnail;
        public byte[] data;
        public CharSequence title;
        int id;
    }

    /**
     * Handles item deletion and refresh messages on the UI thread.
     */
    private Handler mHandler = new Handler() {

		// Both cases assume the adapter exists, which is true only after the first load has
		// finished.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BOOKMARK_DELETE:
				int index = msg.arg1;
				mAdapter.deleteItem(index);
				break;
			case NOTIFYDATA:
				mAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}

	};

	@Override
	public void onDismiss(boolean isMenuSelected, boolean willNotify) {
		if (willNotify) {
			new LoadBookmarksTask(mContext).execute();
			mView.requestFocus();
		}
		if (!isMenuSelected) {
			bookMarksLayout.setVisibility(View.VISIBLE);
			mGrid.requestFocus();
		}

	}

	@Override
	protected void onAttachedToWindow() {
		// Descendant URIs are watched too, so a change to a single bookmark's URI also triggers a
		// reload.
		super.onAttachedToWindow();
		/*watch the bookmarks provider for changes*/
		mContext.getContentResolver().registerContentObserver(
				BrowserContract.Bookmarks.CONTENT_URI, true, mContentObserver);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Unregistered before detaching so that no reload starts for a view that is off screen.
		mContext.getContentResolver().unregisterContentObserver(mContentObserver);
		super.onDetachedFromWindow();
	}

	@Override
	public void onGetUrlData(String url, boolean isOpenInNewTabs) {
		if(!isOpenInNewTabs){
			loadUrl(url);
		}else if (mParent == null) {
			mUiController.openTab(url, false, true, false);
		}else{
			mParent.setUrlResult(url, isOpenInNewTabs);
		}
	}

}
