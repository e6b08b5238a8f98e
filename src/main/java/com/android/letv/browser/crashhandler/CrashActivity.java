/*
 * Shows a crash screen with the log text passed in the "log" intent extra, and when OK is pressed
 * sends it through an ErrorLogFeedBackAbilitys AsyncTask. The activity registers itself as that
 * task's callback, so seedBackComplete deletes the log files and closes the screen. Releasing the
 * back key also closes it.
 */
package com.android.letv.browser.crashhandler;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;
import com.android.letv.browser.feedback.ErrorLogFeedBackAbilitys;

public class CrashActivity extends Activity implements ErrorLogFeedBackAbilitys.RequestCallBack 
{
	private ErrorLogFeedBackAbilitys feedbackTask;

	private RelativeLayout mContentLayout;
	private TextView mLog;
	private TextView mOK;
	private String mErrorLog;
	private Boolean mShowLog = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Falls back to the text "null" when the intent carries no "log" extra.
		mErrorLog = String
				.valueOf(getIntent().getExtra("log", "null"));

		setContentView(R.layout.crashactivity);
		mContentLayout = (RelativeLayout) findViewById(R.id.crash_content);
		mLog = (TextView) findViewById(R.id.log_txt);
		mOK = (TextView) findViewById(R.id.ok);

		mOK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled at once so repeated presses do not start several sends.
				mOK.setEnabled(false);
				// A send that is still running is cancelled before a new task replaces it in
				// feedbackTask.
				if (feedbackTask != null && feedbackTask.getStatus() == AsyncTask.Status.RUNNING) {
					feedbackTask.cancel(true);
				}
				feedbackTask = new ErrorLogFeedBackAbilitys(CrashActivity.this, mErrorLog);
				feedbackTask.setRequestCallBack(CrashActivity.this);
				feedbackTask.execute((Void) null);
			}
		});
		
		// When set, the raw log text takes the place of the normal content layout.
		if (mShowLog) {
			mLog.setText(mErrorLog);
			mContentLayout.setVisibility(View.INVISIBLE);
			mLog.setVisibility(View.VISIBLE);
		} 
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Finishes on key release but still passes the event on to the superclass.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
			finish();
		}	
		
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void seedBackComplete() {
		// feedbackTask is set, because this callback is registered only on the task stored in that
		// field.
		feedbackTask.clearLogFiles();
		finish();
	}

}
