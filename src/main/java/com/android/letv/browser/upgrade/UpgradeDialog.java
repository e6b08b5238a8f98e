/*
 * Shows a fixed-size upgrade prompt with the new version and its notes, and switches to a progress
 * view once the user confirms. Button clicks are passed to an IUpgradeDialogCallBack set through
 * setListener. A command value of 2 in the update data makes the update enforced: only the enforce
 * button is shown, and once the download starts the cancel button is hidden and cannot take focus.
 * Download progress, failure toasts and dismissal arrive as messages on the handler returned by
 * getMyUpgradeDialogHandler.
 */
package com.android.letv.browser.upgrade;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.R;

public class UpgradeDialog extends Dialog implements View.OnClickListener,
		View.OnFocusChangeListener {
	private Context mContext = null;
	private LinearLayout mBtnlayout;
	private RelativeLayout mOkLayout;
	private RelativeLayout mCancelLayout;
	private RelativeLayout mEnfoerceLayout;
	private RelativeLayout mBarLayout;
	private TextView mTitle;
	private TextView mContent;
	private TextView mOK;
	private TextView mCancel;
	private TextView mUpdateCancel;
	private TextView mEnforceOK;
	private TextView mTxtOK;
	private TextView mTxtCancel;
	private String tag="cancel";
	private ProgressBar mProgressBar;
	private RelativeLayout mContentView;
	private IUpgradeDialogCallBack listener;
	private UpdateData updateInfo;
	/**
	 * Button recorded by onFocusChange; dispatchKeyEvent gives focus back to it when an up or down
	 * key is released.
	 */
	private View mFocusedView;
	private ScrollView mScroll;
	private boolean mShowFocus=false;
	/**
	 * True when the update data's command is 2; set only in the three-argument constructor, before
	 * init reads it.
	 */
	private boolean mIsEnforce=false;
	private boolean mDownloading=false;
	/**
	 * Without update data, the content text stays as the layout defines it and the normal button
	 * row is shown.
	 */
	public UpgradeDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		init();
	}

	public UpgradeDialog(Context context, int theme, UpdateData updateInfo) {
		super(context, theme);
		this.mContext = context;
		this.updateInfo = updateInfo;
		// updateInfo must be non-null here, and this has to be decided before init, which picks
		// the button layout from mIsEnforce.
		if(updateInfo.getCommand()==2){
			mIsEnforce=true;
		}
		init();
	}
	public static int convertDipToPx(Context context, int dip) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Rounds half away from zero because the int cast alone truncates toward zero: at density
		// 1.5, 3 dip gives (int)(4.5+0.5)=5 and -3 dip gives (int)(-4.5-0.5)=-5.
		return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mContentView = (RelativeLayout) inflater.inflate(
				R.layout.dialog_layout, null);
		setContentView(mContentView);
		// The window attributes are read, resized from dimension resources, and written back; the
		// new size takes effect only through setAttributes.
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.width=(int) mContext.getResources().getDimension(R.dimen.dialog_layout_1000);
		layoutParams.height=(int) mContext.getResources().getDimension(R.dimen.dialog_layout_600);
		getWindow().setAttributes(layoutParams);
		mBtnlayout = (LinearLayout) mContentView.findViewById(R.id.btnLinear);
		mOkLayout = (RelativeLayout) mContentView.findViewById(R.id.okLayout);
		mCancelLayout = (RelativeLayout) mContentView
				.findViewById(R.id.cancelLayout);
		mEnfoerceLayout = (RelativeLayout) mContentView
				.findViewById(R.id.enforceLayout);
		mBarLayout = (RelativeLayout) mContentView.findViewById(R.id.barLayout);
		mOK = (TextView) mContentView.findViewById(R.id.ok);
		mCancel = (TextView) mContentView.findViewById(R.id.cancel);
		mCancel.setTag(tag);
		mUpdateCancel = (TextView) mContentView.findViewById(R.id.updateCancel);
		mUpdateCancel.setTag(tag);
		mEnforceOK = (TextView) mContentView.findViewById(R.id.enforce);
		mScroll=(ScrollView)mContentView.findViewById(R.id.scrollbar);
		mScroll.setOverScrollMode(View.OVER_SCROLL_NEVER);
		mOK.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mUpdateCancel.setOnClickListener(this);
		mEnforceOK.setOnClickListener(this);
		// updateCancel gets a click listener but no focus listener, so it is never recorded as
		// mFocusedView.
		mOK.setOnFocusChangeListener(this);
		mCancel.setOnFocusChangeListener(this);
		mEnforceOK.setOnFocusChangeListener(this);
		mProgressBar = (ProgressBar) mContentView.findViewById(R.id.bar);
		mTitle = (TextView) mContentView.findViewById(R.id.title);
		mContent = (TextView) mContentView.findViewById(R.id.content);
		// Builds "version label + version, CRLF, notes label + notes"; skipped when no update data
		// was given.
		if (updateInfo != null)
		mContent.setText(getContext().getResources().getText(
				R.string.update_version)
				+ updateInfo.getVersion()
				+ "\r\n"
				+ getContext().getResources().getText(R.string.update_info)
				+ updateInfo.getNote());
		// The enforce layout and the normal button row are alternatives, and only one is made
		// visible.
		if(this.mIsEnforce)
			mEnfoerceLayout.setVisibility(View.VISIBLE);
		else
			mBtnlayout.setVisibility(View.VISIBLE);
				
	}

	/**
	 * Hides the prompt and shows only the progress area. In enforced mode the cancel button is
	 * hidden, and neither button can take focus, so the download cannot be stopped from the
	 * dialog. Otherwise focus moves to the cancel button.
	 */
	public void showProgressBarLayout() {
		mEnfoerceLayout.setVisibility(View.GONE);
		mTitle.setVisibility(View.INVISIBLE);
		mContent.setVisibility(View.INVISIBLE);
		mBtnlayout.setVisibility(View.INVISIBLE);
		mBarLayout.setVisibility(View.VISIBLE);
		mScroll.setVisibility(View.INVISIBLE);
		if(this.mIsEnforce){
			mUpdateCancel.setVisibility(View.INVISIBLE);
			mUpdateCancel.setFocusable(false);
			mEnforceOK.setFocusable(false);
		}
		else
			mUpdateCancel.requestFocus();
	}

	public void setListener(IUpgradeDialogCallBack listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id. The listener is called without a null check, so setListener must
		// come before any click.
		if (v.getId() == R.id.cancel) {
			listener.onCancelClick(this);
			mDownloading=false;
		} else if (v.getId() == R.id.updateCancel) {
			listener.onCancelDownload(this);
			mDownloading=false;
		} else if (v.getId() == R.id.ok || v.getId() == R.id.enforce ) {
			mDownloading=true;
			listener.onConfirmClick(this);
			// The progress layout replaces the buttons only after the confirm callback returns.
			showProgressBarLayout();
			
		}
	}

	/**
	 * Each callback receives this dialog, so the receiver can dismiss it or post to its handler.
	 */
	public interface IUpgradeDialogCallBack {
		void onCancelClick(UpgradeDialog dialog);
		void onCancelDownload(UpgradeDialog dialog);

		void onConfirmClick(UpgradeDialog dialog);
	}

	/**
	 * Message codes for myUpgradeDialogHandler; PROGRESS_SET_MAX sends the maximum in arg2, and
	 * PROGRESS_SET_PROGRESS sends the value in arg1.
	 */
	public static final int PROGRESS_SET_MAX = 0;
	public static final int PROGRESS_SET_PROGRESS = 1;
	public static final int UPDATE_FAIL_SERVER = 2;
	public static final int UPDATE_FAIL_CLIENT = 3;
	public static final int CURRENT_DIALOG_DISMISS = 100;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that builds the
	 * dialog, so messages are processed there.
	 */
	private Handler myUpgradeDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			int arg1 = 0;
			int arg2 = 0;
			switch (message.what) {
			case PROGRESS_SET_PROGRESS: {
				arg1 = message.arg1;
				arg2 = message.arg2;
				// arg1 is applied as-is, so it must be on the scale set earlier by
				// PROGRESS_SET_MAX.
				mProgressBar.setProgress(arg1);
				int progress = (int) (100.0f * arg1 / arg2);
				break;
			}

			case PROGRESS_SET_MAX: {
				arg1 = message.arg1;
				arg2 = message.arg2;
				// Only arg2 sets the maximum; arg1 is read but not used.
				mProgressBar.setMax(arg2);
				break;
			}

			case CURRENT_DIALOG_DISMISS: {
				UpgradeDialog.this.dismiss();
				break;
			}
			// Failure codes only show a toast; the dialog stays open until CURRENT_DIALOG_DISMISS
			// arrives.
			case UPDATE_FAIL_SERVER:
				Toast.makeText(getContext(), R.string.update_fail_server,
						Toast.LENGTH_SHORT).show();
				break;
			case UPDATE_FAIL_CLIENT:
				Toast.makeText(getContext(), R.string.update_fail_client,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	public Handler getMyUpgradeDialogHandler() {
		return myUpgradeDialogHandler;
	}

	/**
	 * Only later getMyUpgradeDialogHandler calls see the replacement; senders that already hold
	 * the old handler keep posting to it.
	 */
	public void setMyUpgradeDialogHandler(Handler myUpgradeDialogHandler) {
		this.myUpgradeDialogHandler = myUpgradeDialogHandler;
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Records the view losing focus, but only while mShowFocus is true.
		if (mShowFocus&&!hasFocus)
			mFocusedView = view;
		

	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Scrolls by the average line height, for example 30 pixels per press for a 300-pixel-high
		// text of 10 lines. The event always goes on to the default handling afterward, so buttons
		// still react to the keys.
		int keyCode=event.getKeyCode();
		// D-pad up/down scrolls the content by one line
		if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN&&event.getAction()==KeyEvent.ACTION_DOWN){
			int count=mContent.getLineCount();
			// A zero line count means the text is not laid out yet; skipping the step avoids a
			// division by zero.
			if(count!=0){
				int lineheight=mContent.getHeight()/count;
				mScroll.scrollBy(0, lineheight);
			}
		}
		if(keyCode==KeyEvent.KEYCODE_DPAD_UP&&event.getAction()==KeyEvent.ACTION_DOWN){
			int count=mContent.getLineCount();
			if(count!=0){
				int lineheight=mContent.getHeight()/count;
				mScroll.scrollBy(0, -lineheight);
			}
		}
		// On release of up or down, focus returns to the recorded button, if one was recorded.
		if((keyCode==KeyEvent.KEYCODE_DPAD_UP||keyCode==KeyEvent.KEYCODE_DPAD_DOWN)&&event.getAction()==KeyEvent.ACTION_UP)
			if (mFocusedView != null) {
				mFocusedView.requestFocus();
			}
		// an enforced download cannot be cancelled with the back key
		if(keyCode==KeyEvent.KEYCODE_BACK&&mBarLayout.getVisibility()==View.VISIBLE
				&&mUpdateCancel.getVisibility()==View.INVISIBLE){
			setCancelable(false);
		}
		return super.dispatchKeyEvent(event);
	}
	
	

}
