/*
 * A settings row that shows a title, a text label, an icon and a SelectView control. It inflates
 * the two_part_selectview layout into itself and keeps its own copy of the title, summary,
 * preference key, dependency and resource ids. Most setters store the value and then pass it to
 * the matching child view, which they look up by id on each call. setFocusState restyles the row
 * when it gains or loses focus. Dependency calls are passed on to the inner SelectView, which
 * holds the list of dependent rows.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

public class TwoPartSelectView extends RelativeLayout {
	private static String TAG = TwoPartSelectView.class.getSimpleName();
    private boolean isSwitcher;
    /**
     * mContentId is the text array for the SelectView, and the two icon ids are the background
     * used when the row is unfocused and when it is focused; mFocusIconId stays 0 until
     * setFocusIconResource is called.
     */
    private int mContentId, mIconDrawableId,mFocusIconId;
    private Context mContext;

    /**
     * -1 marks a padding value that has not yet been captured; onLayout fills each one only once.
     */
    private int mTopPadding = -1;
    private int mLeftPadding = -1;
    private int mRightPadding = -1;
    private int mBottomPadding = -1;
    /**
     * Overlay view inside the inflated layout, made visible only while the row is focused.
     */
    private View mFocus;
    private String mTitle;
    private String mSummary;
    private String mPrefKey;
    private String mDialogMessage;
    private String mDependency;

    public TwoPartSelectView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // Inflating with a null root drops the layout's own root params, so MATCH_PARENT width and
        // WRAP_CONTENT height are set by hand before the view is added.
        View contentV = inflater.inflate(R.layout.two_part_selectview, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentV.setLayoutParams(lp);
        mFocus = contentV.findViewById(R.id.focus);
        addView(contentV);
    }

    public TwoPartSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        //取出自定属性
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.twoPartSelectView);
        // Values are read by position in the twoPartSelectView styleable, so these indexes must
        // follow that attribute order: index 3 is the dependency and index 4 is the dialog
        // message.
        mTitle = mTypedArray.getString(0);
        mSummary = mTypedArray.getString(1);
        mPrefKey = mTypedArray.getString(2);
        mDialogMessage = mTypedArray.getString(4);
        mDependency = mTypedArray.getString(3);

        // Rows from XML show the switcher unless the attribute turns it off, and both resource ids
        // fall back to -1 when absent.
        isSwitcher = mTypedArray.getBoolean(5, true);
        mContentId = mTypedArray.getResourceId(6, -1);
        mIconDrawableId = mTypedArray.getResourceId(7, -1);
        mTypedArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View contentV = inflater.inflate(R.layout.two_part_selectview, null);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        contentV.setLayoutParams(lp);
        mFocus = contentV.findViewById(R.id.focus);
        addView(contentV);
    }
    
    /**
     * Focused rows get white text and the focus icon; unfocused rows get #333333 text and the
     * normal icon.
     */
    public void setFocusState(boolean isShow) {
    	ImageView icon = (ImageView) findViewById(R.id.icon);
    	TextView title = (TextView) findViewById(R.id.title);
    	SelectView selectView = (SelectView) findViewById(R.id.selectView);
    	TextView text = (TextView) findViewById(R.id.text);
    	if (isShow) {
    		// If any child is missing, the null dereference is caught here, so the focus overlay
    		// below is still toggled.
    		try {
				selectView.focusChanged(true);
				title.setTextColor(0xFFFFFFFF);
				text.setTextColor(0xFFFFFFFF);
				icon.setBackgroundResource(mFocusIconId);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		mFocus.setVisibility(View.VISIBLE);
    	} else {
    		try {
    			selectView.focusChanged(false);
    			title.setTextColor(Color.parseColor("#333333"));
    			text.setTextColor(Color.parseColor("#333333"));
    			icon.setBackgroundResource(mIconDrawableId);
			} catch (Exception e) {
				e.printStackTrace();
			}
    		mFocus.setVisibility(View.INVISIBLE);
    	}
    }
    
    public int getContetnID(){
    	return mContentId;
    }
    
    /**设置聚焦时的图标资源*/
    public void setFocusIconResource (int iconID) {
    	mFocusIconId = iconID;
    }
    
    public void setIconRescource (int iconID) {
    	mIconDrawableId = iconID;
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Padding is recorded at the first layout, and later layouts keep those values even if the
        // padding changes.
        if (mTopPadding < 0)
            mTopPadding = getPaddingTop();
        if (mLeftPadding < 0)
            mLeftPadding = getPaddingLeft();
        if (mRightPadding < 0)
            mRightPadding = getPaddingRight();
        if (mBottomPadding < 0)
            mBottomPadding = getPaddingBottom();
        super.onLayout(changed, l, t, r, b);
    }
    
    public void setTitle(String title) {
        mTitle = title;
        TextView titleTextView = (TextView)findViewById(R.id.title);
        if (titleTextView != null)
            titleTextView.setText(mTitle);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setSummary(String summary) {
        mSummary = summary;
        TextView summaryTextView = (TextView)findViewById(R.id.summary);
        if (summaryTextView != null)
            summaryTextView.setText(mSummary);
    }

    public String getSummary() {
        return mSummary;
    }

    public void setPrefKey(String key) {
        mPrefKey = key;
        SelectView selectView = (SelectView) findViewById(R.id.selectView);
        // The key is passed to the SelectView, which must exist in the inflated layout, since this
        // lookup is not null-checked.
        selectView.setKey(mPrefKey);
    }

    public String getPrefKey() {
        return mPrefKey;
    }
    
    public void setIsSwitcher(boolean isSwitcher) {
        this.isSwitcher = isSwitcher;
        SelectView selectView = (SelectView) findViewById(R.id.selectView);
        // GONE rather than INVISIBLE, so a row without a switcher gives up the control's space in
        // the layout.
        if(isSwitcher){
        	selectView.setVisibility(View.VISIBLE);
        }else{
        	selectView.setVisibility(View.GONE);
        }
    }

    public boolean getIsSwitcher() {
        return isSwitcher;
    }

    public String getDialogMessage() {
        return mDialogMessage;
    }

    public void setDialogMessage(String dialogMessage) {
        mDialogMessage = dialogMessage;
    }

    public void setSelectViewArrayId(int textArrayResId) {
        mContentId = textArrayResId;
        // With the switcher off, the array id is only stored and can still be read back through
        // getContetnID.
        if(isSwitcher){
        	SelectView selectView = (SelectView) findViewById(R.id.selectView);
        	selectView.setContentArrayId(mContentId);
        }
    }
    
    public void setSelectedPosition(int position){
    	SelectView selectView = (SelectView) findViewById(R.id.selectView);
    	selectView.setSelectedPosition(position);
    }
    
    public void setOnSelectListener(SelectView.OnSelectListener listener){
    	SelectView selectView = (SelectView) findViewById(R.id.selectView);
    	selectView.setOnSelectListener(listener);
    }

    /**
     * Registers another row with the inner SelectView so that enableDependencyViews can turn it on
     * or off later.
     */
    public void addDependencyViewForSelView(TwoPartSelectView view){
    	SelectView selectView = (SelectView) findViewById(R.id.selectView);
    	selectView.addDependencyView(view);
    }
    
    public void refreshDependencyView(boolean isEnable){
    	SelectView selectView = (SelectView) findViewById(R.id.selectView);
    	selectView.enableDependencyViews(isEnable);
    }
    public void setDependency(String depend) {
        mDependency = depend;
    }

    public String getDependency() {
        return mDependency;
    }
}
