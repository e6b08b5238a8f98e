/*
 * Builds one row for a download and keeps it in step with the download through the IDownload
 * callbacks. The constructor stores the info, status and adapter position, then init inflates the
 * layout and sets the progress bar, file type icon and status, after which initText fills the
 * name, size and status text. Later events call updateIcon or updateDownloadProgress to change the
 * status label, bar and size text, and downloadFinish asks the adapter given to setAdapter to
 * remove the row at its stored position. updateFocusStatus shows focus on one side, the content
 * area or the delete button.
 */
package com.android.letv.browser.download.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.download.DownloadPage;
import com.android.letv.browser.download.database.DownloadDataBase.DOWNLOAD_STATUS_DB;
import com.android.letv.browser.download.manager.Constant;
import com.android.letv.browser.download.manager.DownloadFileManager;
import com.android.letv.browser.download.manager.DownloadInfo;
import com.android.letv.browser.download.manager.IDownload;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DownloadItem extends RelativeLayout implements IDownload {
	/**
	 * Selectors for getTime, choosing which part of the formatted finish time to keep.
	 */
	private static final int DAY = 1;
	private static final int MONTH = 2;
	private static final int YEAR = 3;
	private Context mContext;
	private DownloadInfo mInfo;
	private int mStatus = DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING;
	private LinearLayout mLeft;
	private ImageButton mRight;
	private boolean mSelectRight = false;
	private View view;
	private View mLeftFocus;
	private View mRightFocus;
	private ProgressBar mProgress;
	private TextView mDownloadStatus;
	private TextView mFileName;
	private TextView mFileSize;
	private ImageView mFileSort;
	private int mFileType = 100;
	/**
	 * Fixed at construction with no setter, and handed back to the adapter by downloadFinish.
	 */
	private int mPosInAdapter;
	/**
	 * Must be set through setAdapter before downloadFinish runs, since that method calls it
	 * unconditionally.
	 */
	private DownloadPage.DownloadAdapter mAdpter;
	/**
	 * Bar value saved when a pause or failure zeroes the bar, so a later downloading status can
	 * restore at least that value.
	 */
	private int mPauseProgress;
	
	public String getDownFileName(){
		return mInfo.fileName;
	}
	
	public void setAdapter(DownloadPage.DownloadAdapter adapter){
		mAdpter = adapter;
	}

	/**
	 * Only stores the status; changing what the row shows takes updateIcon.
	 */
	public void setDownloadSatus(int status) {
		mStatus = status;
	}
	
	public int getDownloadStatus() {
		return mStatus;
	}
	public void setIsSelectRight(boolean selectRight) {
		mSelectRight = selectRight;
	}
	
	/**
	 * Shows bytes so far over the total even when the total is unknown, and sets both bar layers
	 * to percent.
	 */
	public void setSchedule(int percent){
		mFileSize.setText(DownloadFileManager.getSizeString(mInfo.startPosition)+"/"+DownloadFileManager.getSizeString(mInfo.contentLength));
		mProgress.setProgress(percent);
		mProgress.setSecondaryProgress(percent);
	}
	
	/**
	 * init must run before initText, which writes into the views that init looks up.
	 */
	public DownloadItem(Context context, DownloadInfo info, int status, int position) {
        super(context);
        mContext = context;
        mInfo = info;
        mStatus = status;
        mPosInAdapter = position;
        init();
        initText();
    }
	
	private void initText() {
		mFileName.setText(mInfo.fileName);
		// A contentLength of zero or less counts as unknown, so a localized unknown string takes
		// the place of the total.
		if (mInfo.contentLength > 0) {
			mFileSize.setText(DownloadFileManager.getSizeString(mInfo.startPosition)+"/"+DownloadFileManager.getSizeString(mInfo.contentLength));
		} else {
			mFileSize.setText(DownloadFileManager.getSizeString(mInfo.startPosition)+"/"+getResources().getString(R.string.unknown));
		}
		switch (mStatus) {
		case DOWNLOAD_STATUS_DB.STATUS_PAUSE:
			mDownloadStatus.setText(mContext.getResources().getString(R.string.pause_content));
			break;
		case DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING:
			mDownloadStatus.setText(mContext.getResources().getString(R.string.downloading_content));
			break;
		case DOWNLOAD_STATUS_DB.STATUS_FAILED:
			mDownloadStatus.setText(mContext.getResources().getString(R.string.downloadfailed_content));
			break;
		case DOWNLOAD_STATUS_DB.STATUS_SUCCESS:
			// Finished rows show only the total size, not the downloaded-so-far part.
			if (mInfo.contentLength > 0) { 
				mFileSize.setText(DownloadFileManager.getSizeString(mInfo.contentLength));
			} else {
				mFileSize.setText(getResources().getString(R.string.unknown));
			}
			mDownloadStatus.setText(mContext.getResources().getString(R.string.complete_title));
			break;
		}
	}

	private void init(){
		view = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.download_item, null);
		mLeft = (LinearLayout) view.findViewById(R.id.contentLayout);
		mRight = (ImageButton) view.findViewById(R.id.deleteIcon);
		mRightFocus = view.findViewById(R.id.right_focus);
		mLeftFocus = view.findViewById(R.id.left_focus);
		mFileName = (TextView) view.findViewById(R.id.title_txt);
		mDownloadStatus = (TextView) view.findViewById(R.id.status_txt);
		mFileSize = (TextView) view.findViewById(R.id.size_txt);
		mFileSort = (ImageView) view.findViewById(R.id.file_sort);
		mProgress = (ProgressBar) view.findViewById(R.id.progressBar);
		if(mStatus != DOWNLOAD_STATUS_DB.STATUS_SUCCESS){
			// Float division times 100, truncated by the int cast: 2500 of 10000 bytes gives 25.
			// With contentLength 0 the division yields infinity or NaN, which the cast turns into
			// Integer.MAX_VALUE or 0.
			int percent = (int)((float)mInfo.startPosition/ (float)mInfo.contentLength * 100);
			setSchedule(percent);
		}else{
			mProgress.setVisibility(View.INVISIBLE);
		}
		
		getYear();
		initFileIcon();
		// Sets the status label, which initText later overwrites; for a paused or failed download
		// it also saves the bar value just set into mPauseProgress and zeroes the bar.
		updateIcon(mStatus, false);
		addView(view);
		
	}
	
	/**
	 * Uses time of day for a finish after today's local midnight, month and day for an earlier
	 * finish in the current year, and the full date otherwise.
	 */
	private String getFinishTimeString(long finishTime) {
		String timeStr;
		if (finishTime > getToday()) {
			timeStr = getTime(finishTime, DAY);
		} else {
			if (finishTime > getYear()) {
				timeStr = getTime(finishTime, MONTH);
			} else {
				timeStr = getTime(finishTime, YEAR);
			}
		}
		return timeStr;
		
	}
	
	/**
	 * Formats as year/month/day, a dash, then hours:minutes, and splits on the dash: DAY keeps the
	 * time part, MONTH keeps the date part minus the year and its slash, YEAR keeps the whole date
	 * part, and any other sort gives an empty string.
	 */
	private String getTime(long itemDate, int sort) {
		// Uses the default locale and time zone, as getToday and getYear do, so the boundaries
		// they compute match these strings.
		SimpleDateFormat headFormat = new SimpleDateFormat("yyyy/MM/dd-HH:mm");
		Date mDate = new Date(itemDate);
		String date = headFormat.format(mDate);
		String part;
		switch(sort) {
		case DAY: 
			part = date.split("-")[1];
			break;
		case MONTH:
			String current = date.split("-")[0];
			int yearEnd = current.indexOf("/");
			part = current.substring(yearEnd+1);
			break;
		case YEAR: 
			part = date.split("-")[0];
			break;
		default:
			part = "";
		}
		return part;
	}
	
	/**
	 * Finds local midnight by formatting now, keeping the date part before the dash, appending a
	 * zero time and parsing it back; if parsing fails the current time is returned instead.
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
	 * Same round trip as getToday, but keeps only the year digits before the first dot and appends
	 * the first day of the first month at midnight, giving the start of the current year.
	 */
	private long getYear() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd-HH:mm:ss");
		Date nowDate = new Date(System.currentTimeMillis());
		String todayStr = format.format(nowDate).split("-")[0];
		int yearEnd = todayStr.indexOf(".");
		String yearStr = todayStr.substring(0, yearEnd);
		yearStr = yearStr + ".01.01-00:00:00";
		long year = System.currentTimeMillis();
		try {
			year = format.parse(yearStr).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return year;
		
	}
	
	private void initFileIcon() {
		// The file suffix decides the sort; a sort not listed below leaves the icon unset.
		mFileType = DownloadFileManager.getFileSort(DownloadFileManager.getFileSuffixName(mInfo.fileName));
		switch (mFileType) {
		case Constant.SORT_PICTURE:
			mFileSort.setBackgroundResource(R.drawable.picture_default_download);
			break;
		case Constant.SORT_VIDEO:
			mFileSort.setBackgroundResource(R.drawable.video_default_download);
			break;
		case Constant.SORT_MUSIC:
			mFileSort.setBackgroundResource(R.drawable.music_default_download);
			break;
		case Constant.SORT_FILE:
			mFileSort.setBackgroundResource(R.drawable.txt_default_download);
			break;
		case Constant.SORT_APK:
			mFileSort.setBackgroundResource(R.drawable.apk_default_download);
			break;
		case Constant.SORT_UNKNOWN:
			mFileSort.setBackgroundResource(R.drawable.unknown_default_download);
			break;
		}
	}
	
	/**
	 * The highlighted delete image is used only when the right side holds focus; the left-focus
	 * and no-focus cases share the plain image.
	 */
	private void updateSelectRight() {
		mRight.setImageResource(R.drawable.icon_delete_click);
	}
	
	private void updateSelectLeft() {
		mRight.setImageResource(R.drawable.ic_download_delete);
	}
	
	private void updateNoFocus() {
		mRight.setImageResource(R.drawable.ic_download_delete);
	}
	
	/**
	 * Focused text is white; otherwise the name is a dark grey and the size and status a lighter
	 * grey.
	 */
	private void updateTextColor(boolean isFocus) {
		if (isFocus) {
			mFileName.setTextColor(Color.WHITE);
			mFileSize.setTextColor(Color.WHITE);
			mDownloadStatus.setTextColor(Color.WHITE);
		} else {
			mFileName.setTextColor(Color.parseColor("#333333"));
			mFileSize.setTextColor(Color.parseColor("#666666"));
			mDownloadStatus.setTextColor(Color.parseColor("#666666"));
		}
		
	}
	
	/**
	 * Focus on the delete button keeps the text in its unfocused colors and changes only the
	 * button image and right indicator; focus on the content area turns the text white.
	 */
	public void updateFocusStatus(boolean needFocus, boolean selectRight) {
		if (needFocus) {
			if (selectRight) {
				updateSelectRight();
				updateTextColor(false);
				mRightFocus.setVisibility(View.VISIBLE);
				mLeftFocus.setVisibility(View.INVISIBLE);
			} else {
				updateSelectLeft();
				updateTextColor(true);
				mRightFocus.setVisibility(View.INVISIBLE);
				mLeftFocus.setVisibility(View.VISIBLE);
			}
		} else {
			updateNoFocus();
			updateTextColor(false);
			mRightFocus.setVisibility(View.INVISIBLE);
			mLeftFocus.setVisibility(View.INVISIBLE);
		}
	}
	
	public void setClickLisenter(OnClickListener left, OnClickListener right){
		mLeft.setOnClickListener(left);
		mRight.setOnClickListener(right);
	}
	
	/**
	 * Stores the new status, then updates label and bar: pause and failure save the bar value in
	 * mPauseProgress and zero the bar, failure also zeroing the secondary layer, while downloading
	 * restores the larger of the current and saved values. Paused at 40, the bar reads 0, and on
	 * resuming it returns to 40 unless a progress report has already set it higher. Success
	 * changes only the stored status.
	 */
	public void updateIcon(int newStatus, boolean focusState) {
		mStatus = newStatus;
		switch(newStatus){
		case DOWNLOAD_STATUS_DB.STATUS_PAUSE:
			mDownloadStatus.setText(mContext.getResources().getString(R.string.pause_content));
			mPauseProgress = mProgress.getProgress();
			mProgress.setProgress(0);
			break;
		case DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING:
			mDownloadStatus.setText(mContext.getResources().getString(R.string.downloading_content));
			mProgress.setProgress(Math.max(mProgress.getProgress(), mPauseProgress));
			break;
		case DOWNLOAD_STATUS_DB.STATUS_FAILED:
			mDownloadStatus.setText(mContext.getResources().getString(R.string.downloadfailed_content));
			mPauseProgress = mProgress.getProgress();
			mProgress.setProgress(0);
			mProgress.setSecondaryProgress(0);
			break;
		case DOWNLOAD_STATUS_DB.STATUS_SUCCESS:
			break;
		}
	}

	@Override
	public void downloadStart() {
		updateIcon(DOWNLOAD_STATUS_DB.STATUS_DOWNLOADING, false);
	}

	@Override
	public void downloadFinish() {
		// The adapter removes the row first, then the labels switch to the completed size and
		// text.
		mAdpter.deleteAfterDownload(mPosInAdapter);
		if (mInfo.contentLength > 0) { 
			mFileSize.setText(DownloadFileManager.getSizeString(mInfo.contentLength));
		} else {
			mFileSize.setText(getResources().getString(R.string.unknown));
		}
		mDownloadStatus.setText(mContext.getResources().getString(R.string.complete_title));
	}
	
	@Override
	public void downloadPause() {
	}

	@Override
	public void downloadResume() {
	}

	@Override
	public void downloadFail() {
		updateIcon(DOWNLOAD_STATUS_DB.STATUS_FAILED, false);
	}

	@Override
	public void delete() {
		
	}
	
	@Override
	public void updateDownloadProgress(int currentLength, int percent,int downloadSpeed, String remainTime) {
		// Reports are ignored while paused, so a report arriving after a pause cannot overwrite
		// the paused display.
		if (mStatus != DOWNLOAD_STATUS_DB.STATUS_PAUSE) {
			// While downloading, the status label shows the speed, formatted by getSizeString and
			// followed by /s, in place of the downloading text.
			mDownloadStatus.setText(DownloadFileManager.getSizeString(downloadSpeed) + "/s");
			 // A percent of -1 empties both bar layers.
			 if(percent != -1){
				 mProgress.setProgress(percent);
				 mProgress.setSecondaryProgress(percent);
			 }else{
				 mProgress.setProgress(0);
				 mProgress.setSecondaryProgress(0);
			 }
			 if (mInfo.contentLength > 0) {
				 mFileSize.setText(DownloadFileManager.getSizeString(currentLength)+"/"+DownloadFileManager.getSizeString(mInfo.contentLength));
			 } else {
				 mFileSize.setText(DownloadFileManager.getSizeString(currentLength)+"/"+getResources().getString(R.string.unknown));
			 }
		}
	}

	/**
	 * A deleted file and a missing SD card are both shown the same way as a failed download.
	 */
	@Override
	public void fileHasBeenDeleted() {
		updateIcon(DOWNLOAD_STATUS_DB.STATUS_FAILED, false);
	}
	@Override
	public void sdCardNotExists() {
		updateIcon(DOWNLOAD_STATUS_DB.STATUS_FAILED, false);
	}
}
