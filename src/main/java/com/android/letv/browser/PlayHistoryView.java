/*
 * Shows the play history for one date category in a MessageListView. A LoadPlayHistoryDataTask
 * reads items from PlayHistoryDBTools off the UI thread, then builds a fresh HistoryAdapter over
 * mData and shows or hides the empty tip. Arrow keys come back as Handler messages 10 and 11,
 * which move the adapter's left/right highlight and its highlighted row. A click then plays the
 * item through IPlayHistory or deletes it from both the database and the list. Screenshots are
 * rounded and cached per URL as soft references. mAdapter stays null until the first load
 * finishes, so the handler, click and focus paths need a load first.
 */
package com.android.letv.browser;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.playhistory.data.PlayHistoryDBTools;
import com.android.letv.browser.playhistory.data.PlayHistoryItem;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class PlayHistoryView extends RelativeLayout {
    private HistoryAdapter mAdapter;
    private MessageListView mChildList;

    /**
     * Category codes passed to getAllPlayHistory and getDateText; mNullCat is also compared
     * against LOAD_EARLIER.
     */
    private static final int LOAD_TODAY = 1;
    private static final int LOAD_YESTERDAY = 2;
    private static final int LOAD_EARLIER = 3;
    /**
     * Rounded screenshots keyed by item URL; soft references let the runtime drop them under
     * memory pressure, and getView reloads any that were cleared.
     */
    private HashMap<String, SoftReference<Bitmap>> mBitmap;
    /**
     * Counts loads that came back empty while auto-display was on; onPostExecute stops counting
     * once it reaches LOAD_EARLIER (3).
     */
    private int mNullCat = 0;
    private int mLoadedCat = -1;
    /**
     * Reset to true after every load, so setAutoDisplay(false) affects only the next load.
     */
    private boolean mAutoDisplay = true;
    private Context mContext;
    private Controller mController;
    private IPlayHistory mPlyaListener;
    private HistoryView mParent;
    private PlayHistoryDBTools mDBTools;
    private ArrayList<PlayHistoryItem> mData;
    private LoadPlayHistoryDataTask mTask;
    private StringBuilder mFormatBuilder;
    private Formatter mFormatter;
    public static final int PER_PAGE_COUNT = 5;
    private RelativeLayout mTipsLayout;
    private OnAllDeleteListener mListener;

    /**
     * Last row reported by onItemSelected while the list had focus; -1 until then. Up/down moves
     * the highlight one step from here.
     */
    private int pos = -1;

    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // left / right selection changed
                case 10:
                    // -1 keeps the adapter's focusedPosition and only switches which half of the
                    // row is highlighted.
                    if (mChildList.getListItem().getSelectDerection() == ListItem.LEFT) {
                        mAdapter.setLeftSelected(true, -1);
                    } else if (mChildList.getListItem().getSelectDerection() == ListItem.RIGHT) {
                        mAdapter.setLeftSelected(false, -1);
                    }
                    break;

                // up / down key pressed
                case 11:
                    // Moves the highlight one row from pos, clamped to the range: with pos 3, up
                    // highlights row 2; with pos 0, it stays on row 0.
                    if (mChildList.getListItem().getUpDown() == ListItem.UP) {
                        if (pos > 0) {
                            mAdapter.setSelectPosition(pos - 1);
                        }
                        int lastSelect =mChildList.getSelectedItemPosition();
                        // getChildAt(0) needs at least one visible row; its height is used as the
                        // scroll step.
                        int lineHeight = mChildList.getChildAt(0).getHeight();
                        // At the first row, the list is scrolled up by one row over 800 ms so the
                        // row above comes into view.
                        if (lastSelect == 0) {
                            mChildList.smoothScrollBy(-lineHeight, 800);
                        }
                    } else if (mChildList.getListItem().getUpDown() == ListItem.DOWN) {
                        if (pos < mAdapter.getCount() -1) {
                            mAdapter.setSelectPosition(pos + 1);
                        }
                        int lastSelect =mChildList.getSelectedItemPosition();
                        int lineHeight = mChildList.getChildAt(0).getHeight();
                        // The same at the last row, scrolling down by one row height.
                        if (lastSelect == mChildList.getCount()-1) {
                            mChildList.smoothScrollBy(lineHeight, 800);
                        }
                    }
                    break;

                case 12:
                    mAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    public PlayHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public PlayHistoryView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PlayHistoryView(Context context, Controller controller) {
        super(context);
        mContext = context;
        mController = controller;
        init();
    }

    public void reinitData() {
        mData = new ArrayList<PlayHistoryItem>();
    }

    /**
     * The pattern joins date and time with a hyphen, and split keeps only the date part. Yesterday
     * is now minus 86,400,000 ms (24 hours). LOAD_EARLIER and any unknown code give the localized
     * "before" text followed by yesterday's date.
     */
    private String getDateText(int category) {
        SimpleDateFormat headFormat =
                new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
        Date mDate = new Date(System.currentTimeMillis());
        String current = headFormat.format(mDate).split("-")[0];
        mDate = new Date(System.currentTimeMillis() - 86400000L);
        String yesterday = headFormat.format(mDate).split("-")[0];
        switch (category) {
            case LOAD_TODAY:
                break;
            case LOAD_YESTERDAY:
                current = yesterday;
                break;
            case LOAD_EARLIER:
            default:
                current = mContext.getResources().getString(R.string.history_date_before) + " " + yesterday;
                break;
        }
        return current;
    }

    public void resetNullCat() {
        mNullCat = 0;
    }

    public void setAutoDisplay(boolean display) {
        mAutoDisplay = display;
    }


    private void setParentDate() {
        if ((mParent != null) && (mLoadedCat > 0)) {
            switch (mLoadedCat) {
                case LOAD_TODAY:
                    break;
                case LOAD_YESTERDAY:
                    break;
                case LOAD_EARLIER:
                default:
                    break;
            }
        }
    }

    /**
     * The three load methods differ only in the category code. Each replaces mData and the bitmap
     * map at once, then starts a new task; mLoadedCat is set before the task finishes.
     */
    public void loadThreeDays() {
        mData = new ArrayList<PlayHistoryItem>();
        mBitmap = new HashMap<String, SoftReference<Bitmap>>(10);
        mTask = new LoadPlayHistoryDataTask();
        mTask.execute(LOAD_TODAY);
        mLoadedCat = LOAD_TODAY;
    }

    public void loadLastWeek() {
        mData = new ArrayList<PlayHistoryItem>();
        mBitmap = new HashMap<String, SoftReference<Bitmap>>(10);
        mTask = new LoadPlayHistoryDataTask();
        mTask.execute(LOAD_YESTERDAY);
        mLoadedCat = LOAD_YESTERDAY;
    }

    public void loadEarlier() {
        mData = new ArrayList<PlayHistoryItem>();
        mBitmap = new HashMap<String, SoftReference<Bitmap>>(10);
        mTask = new LoadPlayHistoryDataTask();
        mTask.execute(LOAD_EARLIER);
        mLoadedCat = LOAD_EARLIER;
    }


    public void setPlayListener(IPlayHistory lis) {
        mPlyaListener = lis;
    }

    public void setParentView(HistoryView view) {
        mParent = view;
    }

    public void setController(Controller controller) {
        mController = controller;
    }


    public void setOnAllDeleteListener(OnAllDeleteListener lis) {
        mListener = lis;
    }

    private void init() {
        // The inflated layout must contain a MessageListView with id mHistory and a RelativeLayout
        // with id tipLayout.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.play_history_layout, null);
        addView(mView);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
        mDBTools = new PlayHistoryDBTools(mContext);
        mChildList = (MessageListView)mView.findViewById(R.id.mHistory);
        mTipsLayout = (RelativeLayout) mView.findViewById(R.id.tipLayout);
        mChildList.setClickable(true);
        mChildList.setFocusable(true);
        mChildList.setDivider(null);
        mChildList.setDividerHeight(0);
        // Links the list's key handling to this view's Handler; without it, any arrow key in
        // MessageListView fails.
        mChildList.setmHandler(mHandler);
        // A transparent selector hides the list's own highlight, so only the row's
        // leftFocus/rightFocus views show the selection.
        mChildList.setSelector(new ColorDrawable(0));
        mChildList.setVerticalScrollBarEnabled(false);
        mChildList.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus highlights row 0. Losing it sets -1, which matches no row in
                // getView.
                if (hasFocus) {
                    mAdapter.setFocused(true);
                    mAdapter.setSelectPosition(0);
                } else {
                    mAdapter.setFocused(false);
                    mAdapter.setSelectPosition(-1);
                }
            }

        });
        mChildList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // A click acts on the side last picked with left or right: LEFT plays the item,
                // RIGHT deletes it.
                if (mChildList.getListItem().getSelectDerection() == ListItem.LEFT) {
                    openUrl(position);
                } else if (mChildList.getListItem().getSelectDerection() == ListItem.RIGHT) {
                    deleteHistory(position);
                }
            }

        });
    }

    /**
     * The item is removed from the database first, then from mData through the adapter. If this
     * removes the last item, setTipsLayoutVisible shows the tip and fires onAllDelete.
     */
    private void deleteHistory(int position) {
        if (position < mData.size()) {
            PlayHistoryItem item = mData.get(position);
            mDBTools.deletePlayHistory(item);
            if (position < mAdapter.getCount()) {
                mAdapter.deleteItem(position);
            }
            setTipsLayoutVisible();
        }
    }

    /**
     * Passes the current part time as currentTime and the previous total time as seekTime, in that
     * order, to the listener.
     */
    private void openUrl(int position) {
        PlayHistoryItem item = (PlayHistoryItem)mAdapter.getItem(position);
        mPlyaListener.getPlayData(item.getUrl(), item.getCurrentPart(), item.getCurrentPartTime(),
                item.getPrevTotalTime());
    }

    /**
     * Recycles every bitmap its soft reference still holds and skips cleared ones; the map entries
     * themselves are kept.
     */
    public void recycleAllBitmap() {
        if (mBitmap != null) {
            for (SoftReference<Bitmap> softBitmap : mBitmap.values()) {
                if (softBitmap != null) {
                    Bitmap bit = softBitmap.get();
                    if (bit != null) {
                        bit.recycle();
                    }
                }
            }
        }
    }

    /**
     * mListener must be set before any load or delete can leave the list empty, since it is called
     * without a null check.
     */
    private void setTipsLayoutVisible() {
        if (mAdapter.getCount() != 0) {
            mTipsLayout.setVisibility(View.INVISIBLE);
        } else {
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
     * Counts child views currently laid out, not adapter items, so it can be smaller than the data
     * size or 0 before layout.
     */
    public int getListCount() {
        return mChildList != null ? mChildList.getChildCount() : 0;
    }

    /**
     * Does nothing until the list has laid out rows. Posting defers the work until after pending
     * layout. Each call installs a new selection listener in place of the previous one and starts
     * at row 0.
     */
    public void notifyFocus(boolean requestFocus) {
        if (mChildList.getChildCount() != 0) {
            mChildList.setFocusableInTouchMode(true);
            if (requestFocus) {
                mChildList.requestFocus();
                mChildList.requestFocusFromTouch();
            }
            mChildList.post(new Runnable() {
                public void run() {
                    mAdapter.setFocused(true);
                    mChildList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                            // Selection changes made while the list lacks focus are ignored, so
                            // pos and the highlight follow only keyed movement.
                            if (mChildList.hasFocus()) {
                                pos = position;
                                if (mChildList.getListItem().getSelectDerection() == ListItem.LEFT) {
                                    mAdapter.setLeftSelected(true, position);
                                } else if (mChildList.getListItem().getSelectDerection() == ListItem.RIGHT) {
                                    mAdapter.setLeftSelected(false, position);
                                }
                                mAdapter.setSelectPosition(position);
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });
                    mChildList.setSelection(0);
                }
            });
        }
    }

    /**
     * Paints an opaque rounded rectangle with 8-pixel corners, then draws the bitmap with SRC_IN,
     * which keeps only pixels inside that shape. Output is ARGB_4444. A null input gives null, and
     * any Exception falls back to the unrounded source.
     */
    private Bitmap GetRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap output = null;
        try {
            output = Bitmap.createBitmap(bitmap.getWidth(),
                    bitmap.getHeight(), Bitmap.Config.ARGB_4444);
            Canvas canvas = new Canvas(output);

            final int color = 0xff000000;
            final Paint paint = new Paint();

            final Rect fromRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final Rect toRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()));

            paint.setAntiAlias(true);
            canvas.drawARGB(0, 0, 0, 0);
            paint.setColor(color);
            canvas.drawRoundRect(rectF, 8, 8, paint);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, fromRect, toRect, paint);
        } catch (Exception e) {
            output = bitmap;
        }
        return output;
    }

    /**
     * Fills the cache for one item the same way getView does on a miss.
     */
    private void getVideoCapture(PlayHistoryItem item) {
        Bitmap bitmap = mDBTools.getSreenshot(item);
        SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(GetRoundedCornerBitmap(bitmap));
        mBitmap.put(item.getUrl(), softBitmap);
    }

    /**
     * Hours are not wrapped: 3,723,000 ms is 3723 s, giving 01:02:03, and 100 hours gives
     * 100:00:00.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours   = totalSeconds / 3600;

        // mFormatter appends to the shared builder, so it is emptied first; otherwise earlier
        // results would prefix the text.
        mFormatBuilder.setLength(0);
        return mFormatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }

    private String getSaveDate(long saveTime) {
        // Uses the default time zone of the device.
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date date = new Date(saveTime);
        return sdf.format(date);
    }

    /**
     * Holds a row's child views in its tag, so reused rows skip findViewById.
     */
    static class ViewHolder {
        ImageView videoCapture;
        TextView videoTitle;
        TextView currentTime;
        TextView saveTime;
        ImageView playButton;
        View leftFocus;
        View rightFocus;
        ImageButton deleteBtn;
    }

    /**
     * Renders mData directly; deleteItem removes from that same list, so the data and the rows
     * stay in step.
     */
    class HistoryAdapter extends BaseAdapter {

        /**
         * True means the play half is highlighted, false the delete half.
         */
        private boolean isLeftSelected = true;

        /**
         * Row to highlight, or -1 for none.
         */
        private int selectPosition = -1;

        private int focusedPosition = 0;

        private boolean hasFocus = false;

        public boolean isLeftSelected(){
            return isLeftSelected;
        }

        /**
         * A negative position changes only the side. Each setter here redraws the list.
         */
        public void setLeftSelected(boolean leftSelected, int position){
            this.isLeftSelected = leftSelected;
            if (position >= 0) {
                focusedPosition = position;
            }
            notifyDataSetChanged();
        }

        public void setSelectPosition(int selectPosition) {
            this.selectPosition = selectPosition;
            notifyDataSetChanged();
        }

        public void setFocused(boolean focused) {
            hasFocus = focused;
            notifyDataSetChanged();
        }

        /**
         * Later items shift up after removal, so highlighting the same index selects the item that
         * moved in. Deleting row 2 of 5 highlights the former row 3. At row 0, the highlight is
         * left as it was.
         */
        public void deleteItem(int position) {
            if (position >=0 && position < mData.size()) {
                mData.remove(position);
                notifyDataSetChanged();
                if (position > 0) {
                    setSelectPosition(position);
                }
            }
        }

        @Override
        public int getCount() {
            return (mData == null) ? 0 : mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PlayHistoryItem item = mData.get(position);
            final ViewHolder holder;
            // Highlight visibility is only set on a reused row; a newly inflated row keeps what
            // its layout declares.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.play_history_item,null);
                holder = new ViewHolder();
                holder.videoCapture = (ImageView) convertView.findViewById(R.id.videoCapture);
                holder.videoTitle = (TextView) convertView.findViewById(R.id.videoTitle);
                holder.currentTime = (TextView) convertView.findViewById(R.id.currenTime);
                holder.saveTime = (TextView) convertView.findViewById(R.id.saveTime);
                holder.playButton = (ImageView) convertView.findViewById(R.id.playIcon);
                holder.leftFocus = convertView.findViewById(R.id.left_focus);
                holder.rightFocus = convertView.findViewById(R.id.right_focus);
                holder.deleteBtn = (ImageButton) convertView.findViewById(R.id.button_delete);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A row shows a highlight only when it is the selected row and the list has focus.
                // The play icon appears only with the left side.
                if (selectPosition == position && hasFocus) {
                    if (isLeftSelected) {
                        holder.leftFocus.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.rightFocus.setVisibility(View.INVISIBLE);
                    } else {
                        holder.playButton.setVisibility(View.INVISIBLE);
                        holder.leftFocus.setVisibility(View.INVISIBLE);
                        holder.rightFocus.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.playButton.setVisibility(View.INVISIBLE);
                    holder.leftFocus.setVisibility(View.INVISIBLE);
                    holder.rightFocus.setVisibility(View.INVISIBLE);
                }
            }
            holder.deleteBtn.setVisibility(View.VISIBLE);
            // A new listener is bound on each bind, so the delete button always acts on the row's
            // current position.
            holder.deleteBtn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    deleteHistory(position);
                }
            });

            // The cache is checked by URL. A cleared soft reference or a missing entry triggers a
            // fresh read and rounding, which is stored back.
            SoftReference<Bitmap> softBitmap = mBitmap.get(item.getUrl());
            Bitmap bitmap = null;
            if (softBitmap != null) {
                bitmap = softBitmap.get();
                if (bitmap == null) {
                    bitmap = GetRoundedCornerBitmap(mDBTools.getSreenshot(item));
                    softBitmap = new SoftReference<Bitmap>(bitmap);
                    mBitmap.put(item.getUrl(), softBitmap);
                }
            } else {
                bitmap = GetRoundedCornerBitmap(mDBTools.getSreenshot(item));
                softBitmap = new SoftReference<Bitmap>(bitmap);
                mBitmap.put(item.getUrl(), softBitmap);
            }
            // A missing screenshot is replaced by the placeholder drawable, decoded on every bind
            // and not cached.
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.browser_playhistorical_nopic);
            }
            holder.videoCapture.setBackgroundDrawable(new BitmapDrawable(bitmap));
            holder.videoTitle.setText(item.getTitle());
            holder.currentTime.setText(stringForTime(item.getCurrentTime()));
            holder.saveTime.setText(getSaveDate(item.getSaveTime()));
            return convertView;
        }
    }

    /**
     * The single parameter is the category to load. doInBackground reads the data off the UI
     * thread, and onPostExecute assigns it to mData.
     */
    class LoadPlayHistoryDataTask extends AsyncTask<Integer, Void, Void> {
        /**
         * Set in the background and read in onPostExecute on the UI thread.
         */
        private ArrayList<PlayHistoryItem> mResult;

        @Override
        protected Void doInBackground(Integer... params) {
            if (!isCancelled()) {
                mResult = mDBTools.getAllPlayHistory(params[0]);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!isCancelled()) {
                // The adapter is rebuilt on every load, so earlier selection and highlight state
                // start over.
                mData = mResult;
                mAdapter = new HistoryAdapter();
                mChildList.setAdapter(mAdapter);
                setTipsLayoutVisible();
                // An empty result counts toward mNullCat while fewer than 3 empties are counted
                // and auto-display is on, and no focus is given. With mNullCat at 0 and no rows,
                // it becomes 1. Otherwise focus is handed over after 500 ms, once rows have laid
                // out, since notifyFocus needs child views.
                if (mNullCat < (LOAD_EARLIER)
                        && (mChildList.getCount() == 0) && mAutoDisplay) {
                    mNullCat++;
                } else {
                    setParentDate();
                    Handler handle = new Handler();
                    handle.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            notifyFocus(false);
                        }
                    }, 500);
                }
                mAutoDisplay = true;
            }
        }
    }

    /**
     * Receives the play request built by openUrl when a row is clicked on its left side.
     */
    interface IPlayHistory {
        void getPlayData(String url, int part, int currentTime, int seekTime);
    }
}
