/*
 * Extends the lifecycle base with a title bar, an empty-state view and a loading dialog. onCreate
 * reads whether the caller asked to hide the title bar and creates the dialog. The bar and empty
 * view are looked up from the layout only when getTitleBar or getEmptyView is called, so those
 * calls must follow setContentView. Loading shows at once and hides either after a 700 ms grace
 * period or promptly, and a dialog still showing is dismissed on destroy.
 */
package com.android.letv.browser.uikit.activity;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.android.letv.browser.common.modules.asynchandler.UIHandler;
import com.android.letv.browser.uikit.R;
import com.android.letv.browser.uikit.alarm.LoadingDialog;
import com.android.letv.browser.uikit.widget.EmptyView;
import com.android.letv.browser.uikit.widget.SystemBarTintManager;
import com.android.letv.browser.uikit.widget.TitleBar;

public class BaseTitleActivity extends BaseFragmentActivity {

    public static final String EXTRA_TITLE = "data_title";

    public static final String EXTRA_HIDE_TITLE_BAR = "extra_hide_title_bar";

    private String mTitle;
    private boolean mIsHideTitleBar;

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource through this activity, then takes the String path below.
        setTitle(getContext().getString(titleId));
    }

    public void setTitle(String title) {
        // The title is always stored, but the bar only receives it if getTitleBar() has already
        // run; initTitlebar does not reapply mTitle.
        mTitle = title;
        if (mTitleBar != null) {
            mTitleBar.setTitle(mTitle);
        }
    }

    private TitleBar mTitleBar;
    private EmptyView mEmptyView;
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false, so the bar stays visible unless the launching intent sets
        // EXTRA_HIDE_TITLE_BAR to true.
        mIsHideTitleBar = getIntent().getBooleanExtra(EXTRA_HIDE_TITLE_BAR, false);
        mLoadingDialog = new LoadingDialog(getContext());
    }

    private void initTitlebar() {
        // Runs on every getTitleBar() call, repeating the lookup and replacing the back listener;
        // yields null when the current layout has no uikit_title_bar view.
        mTitleBar = (TitleBar) findViewById(R.id.uikit_title_bar);
        if (mTitleBar != null) {
            if (mIsHideTitleBar) {
                // GONE rather than INVISIBLE, so the hidden bar also gives up its layout space.
                mTitleBar.setVisibility(View.GONE);
            }
            mTitleBar.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back button finishes this activity.
                    BaseTitleActivity.this.finish();
                }
            });
        }
    }

    private void setupStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }

        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setNavigationBarTintColor(getResources().getColor(R.color.uikit_green));
        tintManager.setStatusBarTintColor(getResources().getColor(R.color.uikit_green));
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initEmptyView() {
        mEmptyView = (EmptyView) findViewById(R.id.uikit_empty);
    }

    public boolean isHideTitleBar() {
        return mIsHideTitleBar;
    }

    @Override
    public void showLoading() {
        // The flag is set before the dialog shows; the null check covers calls made before
        // onCreate has built the dialog.
        super.showLoading();
        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        super.hideLoading();
        if (mLoadingDialog != null) {
            // isLoading() turns false at once, but the dialog stays up for 700 ms. A showLoading()
            // within that window keeps the dialog open, as the pending dismiss is then skipped.
            UIHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isLoading()) {
                        mLoadingDialog.dismiss();
                    }
                }
            }, 700);
        }
    }

    public void hideLoadingPromptly() {
        // Clears the flag through the base method directly and posts an unconditional dismiss, so
        // the dialog closes on the next UI loop pass without the 700 ms wait, even if showLoading
        // is called before that post runs.
        super.hideLoading();
        if (mLoadingDialog != null) {
            UIHandler.post(new Runnable() {
                @Override
                public void run() {
                    mLoadingDialog.dismiss();
                }
            });
        }
    }

    public LoadingDialog getLoadingDialog() {
        return mLoadingDialog;
    }

    public TitleBar getTitleBar() {
        initTitlebar();
        return mTitleBar;
    }

    public EmptyView getEmptyView() {
        initEmptyView();
        return mEmptyView;
    }

    public void showEmptyView() {
        // Precondition: getEmptyView() must have run first, since mEmptyView is only assigned
        // there; otherwise this throws NullPointerException.
        mEmptyView.setVisibility(View.VISIBLE);
        mEmptyView.showEmptyView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a dialog still on screen is dismissed, so an already closed dialog is left alone.
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }
}
