/*
 * Runs the download management screen. onCreate inflates the layout and, when a controller exists
 * and its navigation bar is a NavigationBarTablet, sets that bar's download notification status to
 * true. init then builds a DownloadPage inside the container, wires the clear-all button and two
 * back controls, and shows free external storage. When the screen is launched with the
 * DOWNLOAD_SUCCEED action, the row for the file named in the intent is selected. DownloadPage
 * calls back into setClearBtnVisibility and resetSpacInfo, and dispatchKeyEvent keeps D-pad focus
 * between the clear button and the list.
 */
package com.android.letv.browser.download;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.letv.browser.Browser;
import com.android.letv.browser.NavigationBarTablet;
import com.android.letv.browser.R;
import com.android.letv.browser.common.modules.umengLogEventAnalysis.UmengLogEventAnalysisManager;
import com.android.letv.browser.download.manager.DownLoadManager;

import java.text.DecimalFormat;

public class DownloadActivity extends Activity {

    private TextView mClear;
    private TextView mStorage;
    private FrameLayout mDownloadContainer;
    private DownloadPage mDownloadPage;
    private TextView mDownloadTxt;
    private ImageButton mDownloadImg;
    /**
     * Binary units compared against a long byte count: MB is 1048576 and GB is 1073741824, which
     * still fits in an int.
     */
    private static final int KB = 1024;
    private static final int MB = KB * KB;
    private static final int GB = MB * KB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity);
        if(Browser.getBrowserApp().getController() != null && Browser.getBrowserApp().getController().getTitleBar().getNavigationBar() instanceof NavigationBarTablet)
            ((NavigationBarTablet)Browser.getBrowserApp().getController().getTitleBar().getNavigationBar()).setUserDownloadNotificationStauts(true);
        // Must run before setSelectItem, because mDownloadPage is created inside init.
        init();
        if ("com.android.letv.browser.DOWNLOAD_SUCCEED"
                .equals(getIntent().getAction())) {
            String mFileName = getIntent().getExtra("downloadedFileName")
                    .toString();
            // Moves the list highlight to the row of the file that just finished.
            mDownloadPage.setSelectItem(mFileName);

        }

    }

    private void init() {
        mClear = (TextView) findViewById(R.id.clear_txt);
        mClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows nothing when the list is empty, because displayClearAllDialog returns
                // early on a zero count.
                mDownloadPage.displayClearAllDialog();
                UmengLogEventAnalysisManager.logEvent(DownloadActivity.this,"download_management_delete_all", null, null);
            }
        });
        mDownloadContainer = (FrameLayout) findViewById(R.id.download_container);
        // The activity is passed both as context and as the parent that receives clear-button and
        // storage callbacks.
        mDownloadPage = new DownloadPage(this, this);
        mDownloadContainer.addView(mDownloadPage);

        mDownloadImg = (ImageButton) findViewById(R.id.back_icon);
        mDownloadImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mDownloadTxt = (TextView) findViewById(R.id.text);
        mDownloadTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mStorage = (TextView) findViewById(R.id.sd_size);
        // Computed once here and refreshed later only through resetSpacInfo.
        mStorage.setText(getStorageInfo());
        // Gives the list focus at start so the highlight shows and D-pad keys reach it.
        mDownloadPage.notifyFocus();
    }

    @Override
    protected void onDestroy() {
        // Asks the manager to update download status immediately before the screen is torn down.
        DownLoadManager.getInstance().updateDownloadStatusNow();
        super.onDestroy();
    }

    /**
     * Called from DownloadPage.updateNotaskLayout, which passes false when no tasks remain,
     * greying out the clear button.
     */
    public void setClearBtnVisibility(boolean enable) {
        if (enable) {
            mClear.setEnabled(enable);
            mClear.setBackgroundResource(R.drawable.clear_btn_style);
        } else {
            mClear.setEnabled(enable);
            mClear.setBackgroundResource(R.drawable.all_delete_noclick);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // DPAD_DOWN with the list unfocused swallows the key-down, then on key-up calls
        // notifyFocus and passes the event on. Left, right and up are swallowed while the clear
        // button has focus, so focus stays on it.
        boolean result = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            if ((event.getAction() == KeyEvent.ACTION_DOWN)
                    && (!mDownloadPage.isListFocused())) {
                return result;
            }
            if (!mDownloadPage.isListFocused()) {
                mDownloadPage.notifyFocus();
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            if (mClear.isFocused()) {
                return result;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    public void resetSpacInfo() {
        mStorage.setText(getStorageInfo());
    }

    /**
     * Returns an empty string when external storage is not mounted.
     */
    private String getStorageInfo() {

        String info = "";
        String state = Environment.getExternalStorageState();
        DecimalFormat df = new DecimalFormat("#.##");
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            StatFs sf = new StatFs(
                    Environment.getExternalStorageDirectory().getAbsolutePath());
            long blockSize = sf.getBlockSize();
            long availableCount = sf.getAvailableBlocks();
            // For example, 500000 free blocks of 4096 bytes give 2048000000 bytes, which divided
            // by GB is 1.907 and shows as "1.91GB".
            long available = availableCount * blockSize;
            String availableStr = "";
            // The comparisons are strict, so exactly 1073741824 bytes is not above GB and shows as
            // "1024MB".
            if (available > GB) {
                float gb = (float) available / (float) GB;
                availableStr = df.format(gb);
                availableStr = availableStr + "GB";
            } else if (available > MB) {
                float mb = (float) available / (float) MB;
                availableStr = df.format(mb);
                availableStr = availableStr + "MB";
            } else {
                float kb = (float) available / (float) KB;
                availableStr = df.format(kb);
                availableStr = availableStr + "KB";
            }

            // The title string and the size are joined with no separator.
            info = info
                    + getResources().getString(R.string.download_space_title);
            info = info + availableStr;
        }
        return info;
    }

}
