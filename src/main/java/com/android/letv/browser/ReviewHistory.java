/*
 * Shows browsing history as a focusable list split into today, yesterday and earlier sections,
 * driven by a remote's left/right and up/down keys. loadThreeDays runs a background query for
 * visited entries, newest first. On the UI thread, setupData turns the cursor into HistoryData
 * rows and marks the first row of each day group as a section header, and a fresh HistoryAdapter
 * is bound. Selection callbacks and mHandler messages from the list move the highlight between the
 * open side and the delete side of a row. Opening hands the URL to the ILoadHistory listener;
 * deleting removes the entry from the provider and the adapter, then updates the empty tips and
 * the clear button.
 */
package com.android.letv.browser;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.common.modules.umengLogEventAnalysis.UmengLogEventAnalysisManager;
import com.android.letv.browser.provider.BrowserContract;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReviewHistory extends RelativeLayout {
	private MessageListView mChildList;
	private HistoryAdapter mAdapter;
	private Controller mController;
	private RelativeLayout mTipsLayout;
	/**
	 * Backing list for the adapter, which reads this outer field on every call; it stays null
	 * until the first load finishes.
	 */
	private List<HistoryData> mDatas;
	/**
	 * Receives the URL of an entry opened from the left side, so it must be set before any item
	 * can be clicked.
	 */
	private ILoadHistory mLoadListener;
	static final int LOADER_HISTORY = 1;
	static final int LOADER_MOST_VISITED = 2;
	private static final int LOAD_TODAY = 1;
	private static final int LOAD_YESTERDAY = 2;
	private static final int LOAD_EARLIER = 3;
	/**
	 * Value stored in HistoryData.sort for a row that starts a section and shows its header text;
	 * LOAD_TODAY to LOAD_EARLIER mark plain rows.
	 */
	private static final int CATEGORY_TITLE = 4;
	public static final long ONEDAY = 86400000;
	/**
	 * One week in milliseconds, 604800000, which still fits the int multiplication it is computed
	 * with.
	 */
	public static final long LASTWEEK = 7 * 86400000;
	private OnAllDeleteListener mListener;
    /**
     * Told whether to show the clear button each time setTipsLayoutVisible runs.
     */
    private HistoryView mParent;
	private Context mContext;
	/**
	 * Last position selected while the list had focus, -1 until then; message 11 in mHandler steps
	 * the highlight from here.
	 */
	private int pos = -1;
	
	public ReviewHistory(Context context, Controller mController) {
		super(context);
		this.mContext = context;
		this.mController = mController;
		init();
	}

	public ReviewHistory(Context context) {
		super(context);
		this.mContext = context;
		init();
	}
	
	public ReviewHistory(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	 /**
	  * Swaps in an empty list; because the adapter reads mDatas on each call, the list shows no
	  * rows the next time it asks the adapter.
	  */
	 public void reinitData() {
		 mDatas = new ArrayList<ReviewHistory.HistoryData>();
	 }
	
	 /**
	  * Formats with a time part, then keeps the text before the first '-', so only the day in
	  * dd.MM.yyyy form is returned.
	  */
	 private String getDateText(long itemDate) {
		 SimpleDateFormat headFormat = new SimpleDateFormat("dd.MM.yyyy-HH:mm:ss");
		 Date mDate = new Date(itemDate);
		 String current = headFormat.format(mDate).split("-")[0];
		 return current;
	 }
     
	 /**
	  * Results are bound later, on the UI thread, by LoadHistoryDataTask.onPostExecute.
	  */
	 public void loadThreeDays() {
         new LoadHistoryDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, LOAD_TODAY);
	 }
	 
	 public void setLoadListener(ILoadHistory listener) {
		 this.mLoadListener = listener;
	 }
	 
	 public void setParentView(HistoryView mParent) {
		 this.mParent = mParent;
	 }
	 
	 /**
	  * Counts the list's child views, the rows currently laid out, not the number of history
	  * entries.
	  */
	 public int getListCount() {
		 return mChildList != null ? mChildList.getChildCount() : 0;
	 }
     
     /**
      * mHandler is a field initializer, so it already exists when the constructors call this
      * method.
      */
     public void init() {
         View view = LayoutInflater.from(mContext).inflate(R.layout.review_history, null);
	     addView(view);
	     
	     mChildList = (MessageListView) view.findViewById(R.id.mHistory);
	     mTipsLayout = (RelativeLayout) view.findViewById(R.id.tipLayout);
	     mChildList.setClickable(true);
	     mChildList.setFocusable(true);
	     mChildList.setDivider(null);
	     mChildList.setDividerHeight(0);
         // Hands mHandler to the list; the messages it handles are described at the handler.
         mChildList.setmHandler(mHandler);
	     // Transparent selector, so a row's highlight comes only from the colors and focus frames
	     // the adapter draws.
	     mChildList.setSelector(new ColorDrawable(0));
	     mChildList.setVerticalScrollBarEnabled(false);
	     mChildList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Selection changes while the list lacks focus leave pos and the highlight alone.
				if (mChildList.hasFocus()) {
					pos = position;
					// LEFT is the side whose click opens the URL; RIGHT is the side
					// whose click deletes the entry.
					if (mChildList.getListItem().getSelectDerection() == ListItem.LEFT) {
				         mAdapter.setLeftSelected(true, position);
				    } else if (mChildList.getListItem().getSelectDerection() == ListItem.RIGHT) {
				    	 mAdapter.setLeftSelected(false, position);
				    }
					mAdapter.setSelectPosition(position);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
	     mChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    // The action depends on the side the list reports: the left side opens the entry,
			    // the right side deletes it, and each logs its own analytics event.
			    if (mChildList.getListItem().getSelectDerection() == ListItem.LEFT) {
					openUrl(position);
					UmengLogEventAnalysisManager.logEvent(getContext(), "history_open_one_history", null, null);
		        } else if (mChildList.getListItem().getSelectDerection() == ListItem.RIGHT) {
					deleteHistory(position);
					UmengLogEventAnalysisManager.logEvent(getContext(), "history_delete_one_history", null, null);
			    } 
			}});
	     mChildList.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				   // Gaining focus turns the highlight on and selects position 1; losing focus
				   // sets the select position to -1, which matches no row, so no row stays lit.
				   if (hasFocus) {
					   mAdapter.setFocused(true);
					   mChildList.setSelection(1);
				   } else {
					   mAdapter.setFocused(false);
				 	   mAdapter.setSelectPosition(-1);
				   }
			}});
	 }
     
     /**
      * 10 changes the highlighted side and keeps focusedPosition, because -1 is passed. 11 moves
      * the highlight up or down. 12 only redraws.
      */
     public Handler mHandler = new Handler() {
       @Override
        public void handleMessage(Message msg) {
           switch (msg.what) {
               case 10:
                 if (mChildList.getListItem().getSelectDerection() == ListItem.LEFT) {
		            mAdapter.setLeftSelected(true, -1);
		         } else if (mChildList.getListItem().getSelectDerection() == ListItem.RIGHT) {
		        	mAdapter.setLeftSelected(false, -1);
			     }
                 break;
               case 11:
            	 // Moves the highlight up from pos, stopping at row 0; when the list's own
            	 // selection is row 0, it also scrolls up by one row height over 800 ms, taking
            	 // the height from the first child.
            	 if (mChildList.getListItem().getUpDown() == ListItem.UP) {
            		if (pos > 0) {
            			mAdapter.setSelectPosition(pos - 1);
            		}
            	    int lastSelect = mChildList.getSelectedItemPosition();
					int mContentHeight = mChildList.getChildAt(0).getHeight();
					if (lastSelect == 0) {
						mChildList.smoothScrollBy(-mContentHeight, 800);
					}
            	 } else if (mChildList.getListItem().getUpDown() == ListItem.DOWN) {
            		// Mirror of the up case: stops at the last row, and scrolls down one row when
            		// the list's selection is its last position.
            		if (pos < mAdapter.getCount() - 1) {
            			mAdapter.setSelectPosition(pos + 1);
            		}
            		int lastSelect = mChildList.getSelectedItemPosition();
 					int mContentHeight = mChildList.getChildAt(0).getHeight();
 					if (lastSelect == mChildList.getCount() - 1) {
						mChildList.smoothScrollBy(mContentHeight, 800);
					}
            	 }
            	 break;
               case 12:
                  mAdapter.notifyDataSetChanged();
                  break;
           }
            
        }
     };
     
     public void setController(Controller mController) {
		this.mController = mController;
	 }
     
     public void setOnAllDeleteListener(OnAllDeleteListener mListener) {
		this.mListener = mListener;
	 }
     
     /**
      * Runs after every load, clear and delete. A non-empty adapter shows the clear button and
      * hides the tips; an empty one hides the button, shows the tips and calls mListener, so
      * setParentView and setOnAllDeleteListener must be called before the first load completes.
      */
     private void setTipsLayoutVisible() {
    	 if (mAdapter.getCount() != 0) {
    		mParent.setClearBtnVisibility(true);
    		mTipsLayout.setVisibility(View.INVISIBLE);
    	 } else {
    		mParent.setClearBtnVisibility(false);
    		mTipsLayout.setVisibility(View.VISIBLE);
    	    mListener.onAllDelete();
    	 }
     }
     
    public boolean isLeftSelected() {
		return mAdapter.isLeftSelected();
	}
    
    public boolean isListHasFocus() {
    	return mChildList.hasFocus();
    }
    
    public int getCurrentSelection() {
    	return mChildList.getSelectedItemPosition();
    }
    
    public boolean setListDispatchKeyEvent(KeyEvent event) {
    	return mChildList.dispatchKeyEvent(event);
    }
    
    /**
     * Does nothing until the list has laid out at least one row; otherwise it focuses the list and
     * selects and highlights row 0.
     */
    public void notifyFocus() {
    	if (mChildList.getChildCount() != 0) {
    	   mChildList.requestFocus();
	       mChildList.setSelection(0);
    	   mAdapter.setSelectPosition(0);
    	   mChildList.requestFocusFromTouch();
    	   mAdapter.setFocused(true);
    	}
    }
     
	 /**
	  * Empties only the in-memory list, leaving the provider untouched; before the first load
	  * mDatas is null and nothing happens.
	  */
	 public void clearHistory() {
		 if (mDatas != null) {
		    mDatas.clear();
		    mAdapter.notifyDataSetChanged();
		    setTipsLayoutVisible();
		 }
	 }
    
    private void openUrl(int position) {
        HistoryData data = (HistoryData) mAdapter.getItem(position);
        mLoadListener.getHistoryData(data.url);
    }
    
    /**
     * Walks the cursor in the query's date-descending order. lastSort keeps the raw group of the
     * previous row, not the 4 written into header rows, so a header appears only when the group
     * really changes. The header text is the group name plus the day the group starts; for sort 3
     * that is midnight today minus 2 * ONEDAY, 172800000 ms earlier. The cursor is closed at the
     * end.
     */
    private void setupData(Cursor c) {
   	  mDatas = new ArrayList<ReviewHistory.HistoryData>();
      int lastSort = 0;
      while (c.moveToNext()) {
         HistoryData data = new HistoryData();
         long lastDate = c.getLong(HistoryQuery.INDEX_DATE_LAST_VISITED);
         data.name = c.getString(HistoryQuery.INDEX_TITE);
         data.url = c.getString(HistoryQuery.INDEX_URL);
         data.data = c.getBlob(HistoryQuery.INDEX_FAVICON);
         data.sort = sortByDate(lastDate);
         data.titleHead = getTitleHead(data.sort);
         // the first entry and every change of day group start a new section header
         if (lastSort > 0) {
             if (lastSort != data.sort) {
                	data.titleHead = data.titleHead + " " 
                        + getDateText(getToday() - ((data.sort - 1) * ONEDAY));
                    data.sort = 4;
              }
         }  else {
             data.titleHead = data.titleHead + " " 
                 + getDateText(getToday() - ((data.sort - 1) * ONEDAY));
             data.sort = 4;
         }
         
         mDatas.add(data);
         lastSort = sortByDate(lastDate);
       }
       c.close();
    }
    
    /**
     * Returns an empty string for any sort outside 1 to 3, such as CATEGORY_TITLE.
     */
    private String getTitleHead(int sort) {
    	String titleHead = "";
    	switch(sort) {
    	case LOAD_TODAY:
    		  titleHead = mContext.getResources().getString(R.string.history_today);
    		  break;
    	case LOAD_YESTERDAY:
    		  titleHead = mContext.getResources().getString(R.string.history_yesterday);
    		  break;
    	case LOAD_EARLIER:
    		  titleHead = mContext.getResources().getString(R.string.history_more);
    		  break;
    	}
    	return titleHead;
    }
    
    /**
     * Compares with local midnight: later than midnight is today, and later than midnight minus
     * ONEDAY is yesterday. A time exactly at midnight counts as yesterday, and anything else is
     * earlier.
     */
    private int sortByDate(long itemDate) {
    	long today = getToday();
        int sort;
    	if (itemDate > today) {
    		 sort = LOAD_TODAY;
    	} else if (itemDate > (today - ONEDAY)) {
    		 sort = LOAD_YESTERDAY;
    	} else {
    		 sort = LOAD_EARLIER;
    	}
    	return sort;
    }
    
    /**
     * Finds local midnight by formatting now as yyyy.MM.dd, appending -00:00:00 and parsing the
     * result with the same pattern; if parsing fails, the current time is returned instead.
     */
    private long getToday() {
    	 SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
  		 Date nowDate = new Date(System.currentTimeMillis());
  		 String todayStr = format.format(nowDate).split("-")[0];
   		 todayStr = todayStr + "-00:00:00";
   		 long today = System.currentTimeMillis();
   		 try {
   		 today = format.parse(todayStr).getTime();
   		 } catch (Exception e) {
   			e.printStackTrace();
   		 }
   		 return today;
    }
    
    /**
     * Positions outside mDatas are ignored. Otherwise the entry is deleted by URL through the
     * browser provider, then from the adapter, and the empty state is refreshed.
     */
    private void deleteHistory(int position) {
    	if (position < mDatas.size()) {
    		final HistoryData data = mDatas.get(position);
            com.android.letv.browser.provider.Browser.deleteFromHistory(mContext.getContentResolver(), data.url);
    	    if (position < mAdapter.getCount()) {
    	       mAdapter.deleteItem(position);
    	    }
    	    
    	    setTipsLayoutVisible();
    	}
    }
    
     /**
      * Draws rows from the outer mDatas and keeps the highlight state: the selected row, the lit
      * side and whether the list has focus. Each setter calls notifyDataSetChanged so the list
      * redraws at once.
      */
     class HistoryAdapter extends BaseAdapter {
         private Context mContext;
         private boolean isLeftSelected = true;
         private int selectPosition = -1;
         private int focusedPosition = 0;
         private boolean hasFocus = false;
         public HistoryAdapter(Context context) {
            this.mContext = context;
         }
         
         /**
          * When a header row is removed and the next row belongs to the same group, the header
          * text and CATEGORY_TITLE move onto that next row. Afterwards a position above 0 is
          * selected again, and it now holds the row that moved up.
          */
         public void deleteItem(int position) {
        	 if (position >= 0 && position < mDatas.size()) {
        	    // keep the section header when its first entry is removed
        	    if (mDatas.get(position).sort == CATEGORY_TITLE 
        	    		&& mDatas.size() > position + 1 && mDatas.get(position + 1).sort != CATEGORY_TITLE) {
        	    	mDatas.get(position + 1).titleHead = mDatas.get(position).titleHead;
        	    	mDatas.get(position + 1).sort = CATEGORY_TITLE;
        	    }
        	    mDatas.remove(position);
        	    notifyDataSetChanged();
        	    if (position > 0) {
        	       setSelectPosition(position);
        	    }
        	 }
         }
         
         public boolean isLeftSelected() {
	    	return isLeftSelected;
	      }

	      public void setLeftSelected(boolean isLeftSelected, int position) {
		     this.isLeftSelected = isLeftSelected;
		     if (position >= 0) {
		       this.focusedPosition = position;
		     }
		     notifyDataSetChanged();
	      }
	      
	      public void setSelectPosition(int position) {
	    	 this.selectPosition = position;
	    	 notifyDataSetChanged();
	      }
	      
	      public void setFocused(boolean focused) {
	    	  this.hasFocus = focused;
	    	  notifyDataSetChanged();
	      }
	      

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			 ViewHolder holder;
			 HistoryData data = mDatas.get(position);
			 if (convertView == null) {
				 convertView = LayoutInflater.from(mContext).inflate(R.layout.list_content, null);
				 holder = new ViewHolder();
				 holder.leftLayout = convertView.findViewById(R.id.leftLayout);
				 holder.disLayout = (RelativeLayout) convertView.findViewById(R.id.mDis);
				 holder.msgTitle = (TextView) convertView.findViewById(R.id.msg_title);
				 holder.msgUrl = (TextView) convertView.findViewById(R.id.msg_url);
				 holder.rightLayout = (RelativeLayout) convertView.findViewById(R.id.rightLayout);
				 holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.button_delete);
				 holder.leftFocus = convertView.findViewById(R.id.left_focus);
				 holder.rightFocus = convertView.findViewById(R.id.right_focus);
				 holder.date = (TextView) convertView.findViewById(R.id.category_date);
				 holder.titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
				 if (data.sort == CATEGORY_TITLE) {
					 holder.date.setText(data.titleHead);
					 holder.titleLayout.setVisibility(View.VISIBLE);
				 } else {
					 holder.titleLayout.setVisibility(View.GONE);
				 }
				 convertView.setTag(holder);
				 holder = (ViewHolder) convertView.getTag();
			 } else {
				 holder = (ViewHolder) convertView.getTag();
				 // Only the selected row of a focused list is lit, white text with the left frame,
				 // or the lit delete icon with the right frame; every other row goes back to
				 // default colors, since a reused view may still show an earlier highlight.
				 if (selectPosition == position && hasFocus) {
				     if (isLeftSelected) {
				    	holder.msgTitle.setTextColor(Color.WHITE);
					    holder.msgUrl.setTextColor(Color.WHITE);
	    				holder.deleteBtn.setBackgroundResource(R.drawable.set_delete_default);
	    				holder.leftFocus.setVisibility(View.VISIBLE);
	    				holder.rightFocus.setVisibility(View.INVISIBLE);
				    } else {
				    	holder.deleteBtn.setBackgroundResource(R.drawable.icon_delete_current);
				        holder.msgUrl.setTextColor(mContext.getResources().getColor(R.color.input_color));
					    holder.msgTitle.setTextColor(Color.BLACK);
	    				holder.leftFocus.setVisibility(View.INVISIBLE);
	    				holder.rightFocus.setVisibility(View.VISIBLE);
				    }
	    		 }  else {
	    			 holder.deleteBtn.setBackgroundResource(R.drawable.set_delete_default);
			    	 holder.msgUrl.setTextColor(mContext.getResources().getColor(R.color.input_color));
				     holder.msgTitle.setTextColor(Color.BLACK);
	    			 holder.leftFocus.setVisibility(View.INVISIBLE);
	    			 holder.rightFocus.setVisibility(View.INVISIBLE);
	    		 }
				 // Header visibility follows data.sort on every bind, because a reused view may
				 // have come from a header row or a plain row.
				 if (data.sort == CATEGORY_TITLE) {
					 holder.date.setText(data.titleHead);
					 holder.titleLayout.setVisibility(View.VISIBLE);
				 } else {
					 holder.titleLayout.setVisibility(View.GONE);
				 }
			 }
			 
    		// Measures the title at text size 15; a title 350 pixels or wider fixes the text area
    		// at 800 wide, and a shorter one wraps its content.
    		Paint paint = new Paint();
		    paint.setTextSize(15);
		    float size = paint.measureText(data.name != null ? data.name : "");
		    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.disLayout.getLayoutParams();
			if (size >= 350) {
				lp.width = 800;
			} else {
				lp.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
			}
			
    		holder.msgTitle.setText(data.name);
    		holder.msgUrl.setText(data.url);
			
			holder.deleteBtn.setVisibility(View.VISIBLE);

			// The delete button deletes at once, whichever side is lit.
			holder.deleteBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					deleteHistory(position);
				}});
			return convertView;
		  }
    }
     
     /**
      * One list row. titleHead is shown only when sort is CATEGORY_TITLE; otherwise sort is the
      * day group, 1 to 3. data holds the favicon bytes and name holds the page title.
      */
     static class HistoryData {
    	String titleHead;
    	int sort;
    	byte[] data;
		String name;
		String url;
     }
     
     static class ViewHolder {
    	View leftLayout;
    	RelativeLayout disLayout;
    	RelativeLayout rightLayout;
    	RelativeLayout titleLayout;
    	View leftFocus;
    	View rightFocus;
    	TextView date;
    	TextView msgTitle;
		TextView msgUrl;
		ImageButton deleteBtn;
     }
     
     /**
      * The INDEX_ constants must follow the order of PROJECTION, because setupData reads cursor
      * columns by these positions.
      */
     interface HistoryQuery {
  		String[] PROJECTION = new String[] { 
  				   "_id", // 0
                   "date", // 1
                   "title", // 2
                   "url", // 3
                   "favicon", // 4
                   "visits", // 5
                   "bookmark", // 6
          };

      	int INDEX_ID = 0;
        int INDEX_DATE_LAST_VISITED = 1;
        int INDEX_TITE = 2;
        int INDEX_URL = 3;
        int INDEX_FAVICON = 4;
        int INDEX_VISITS = 5;
        int INDEX_IS_BOOKMARK = 6;

      }
     
     /**
      * Queries the provider's combined content URI for entries with at least one visit, newest
      * first, off the UI thread.
      */
     class LoadHistoryDataTask extends AsyncTask<Integer, Void, Cursor> {
   	   @Override
  		protected Cursor doInBackground(Integer... params) {
  			Uri.Builder buidler = BrowserContract.Combined.CONTENT_URI.buildUpon();
  			String sort = "date DESC";
  			String where = "visits > 0";
  			
  			Cursor cursor = mContext.getContentResolver().query(buidler.build(), 
  					HistoryQuery.PROJECTION, where,
  					null, sort);
  			return cursor;
  		}
  		
  		private long getToday() {
     	  	 SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
     		 Date nowDate = new Date(System.currentTimeMillis());
     		 String todayStr = format.format(nowDate).split("-")[0];
      		 todayStr = todayStr + "-00:00:00";
      		 long today = System.currentTimeMillis();
      		 try {
      		 today = format.parse(todayStr).getTime();
      		 } catch (Exception e) {
      			e.printStackTrace();
      		 }
      		 return today;
      	}
  		
  		@Override
  		protected void onPostExecute(final Cursor cursor) {
  			// A null cursor leaves the current list and adapter unchanged. Otherwise a new adapter
  			// replaces any earlier one, and notifyFocus runs 500 ms later, once the list has had
  			// time to lay out rows, since it does nothing while there are no child views.
  			if (cursor != null) {
  			   setupData(cursor);
  			   mAdapter = new HistoryAdapter(mContext);
  			   mChildList.setAdapter(mAdapter);
  			   setTipsLayoutVisible();
  			   new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
				         notifyFocus();
					}}, 500);
  			}
  		}
     }
     
     /**
      * Callback that receives the URL of the entry chosen for opening.
      */
     interface ILoadHistory {
    	 void getHistoryData(String url);
     }
}
