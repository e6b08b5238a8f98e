/*
 * Builds one row for a finished download: it inflates a layout, fills the file name and a size
 * label from the given DownloadInfo, and adds the inflated layout as its child. The row has two
 * selectable parts, a content area on the left and a delete button on the right. Callers get
 * either part with getSelectView, attach click handlers to both with setClickListener, and show
 * which side has focus with updateFocusState, which toggles two indicator views.
 */
package com.android.letv.browser.download.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.download.manager.DownloadFileManager;
import com.android.letv.browser.download.manager.DownloadInfo;

public class CompleteItem extends RelativeLayout {
	private Context mContext;
	private DownloadInfo mInfo;
	private RelativeLayout mLeft;
	private ImageButton mRight;
	private View view;
	private View mLeftFocus;
	private View mRightFocus;
	private TextView mFilePath;
	private TextView mFileSize;
	private ImageView mFileSort;
	
	/**
	 * init runs here, so every view field is filled before any other method can be called.
	 */
	public CompleteItem(Context context, DownloadInfo info) {
        super(context);
        mContext = context;
        mInfo = info;
        init();
    }
	
	/**
	 * Returns the delete button when isRight is true, else the content area; null comes back only
	 * if the lookup in init found nothing.
	 */
	public View getSelectView(boolean isRight) {
		View view = null;
		if (isRight) {
		    if (mRight != null) {
				view = mRight;
			}
		} else {
			if (mLeft != null) {
				view = mLeft;
			}
		}
		return view;
    }
	
	public void setClickListener(OnClickListener left, OnClickListener right){
		mLeft.setOnClickListener(left);
		mRight.setOnClickListener(right);
	}
	
	/**
	 * With needFocus false both indicators are hidden and isRight is ignored; otherwise exactly
	 * one indicator is visible.
	 */
	public void updateFocusState(boolean needFocus, boolean isRight) {
		if(needFocus){
			if (isRight) {
				mRightFocus.setVisibility(View.VISIBLE);
				mLeftFocus.setVisibility(View.INVISIBLE);
			} else {
				mRightFocus.setVisibility(View.INVISIBLE);
				mLeftFocus.setVisibility(View.VISIBLE);
			}
		}
		else {
			mRightFocus.setVisibility(View.INVISIBLE);
			mLeftFocus.setVisibility(View.INVISIBLE);
		}
	}
	
	private void init(){
		// Inflated without a parent, so the root's layout params from the XML are not applied; the
		// result is attached as this view's child at the end of init.
		view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.complete_item, null);
		mRight = (ImageButton) view.findViewById(R.id.deleteIcon);
		mLeft = (RelativeLayout) view.findViewById(R.id.contentLayout);
		mFileSort = (ImageView) view.findViewById(R.id.file_sort);
		mLeftFocus = view.findViewById(R.id.left_focus);
		mRightFocus = view.findViewById(R.id.right_focus);
		mFilePath = (TextView) view.findViewById(R.id.file_path);
		mFileSize = (TextView) view.findViewById(R.id.file_size);
		
		mFilePath.setText(mInfo.fileName);
		// The localized prefix is joined directly to the formatted contentLength, with no
		// separator added here.
		mFileSize.setText(mContext.getString(R.string.file_size) + DownloadFileManager.getSizeString(mInfo.contentLength));
		addView(view);
	}
	
	public void setMRightVisibility(int visibility){
		mRight.setVisibility(visibility);
	}
	
	public void setFileSortPicture(int id){
		mFileSort.setBackgroundResource(id);
	}
}
