/*
 * Builds the history screen from an inflated layout with a browsing-history list, a play-history
 * list, a title area, a back button and a clear-all button, and routes remote-control keys between
 * them. Both lists get the hosting activity as their listener, so their selections flow back to
 * HistoryActivity, and each moves focus to the back button when all its entries are deleted.
 * dispatchKeyEvent chooses focus moves by asking each list whether it holds focus and which side
 * is selected.
 */
package com.android.letv.browser;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.common.modules.umengLogEventAnalysis.UmengLogEventAnalysisManager;

public class HistoryView extends RelativeLayout implements View.OnClickListener{
    private HistoryActivity mParent;
    private Context mContext;
    private Controller mController;
    private RelativeLayout mReviewLayout;
    private ReviewHistory mReviewHistoryView;
    private PlayHistoryView mPlayHistoryView;
    private TextView mReviewText;
    private TextView mClear;
    private ImageButton mReViewBtn;
    private int mCategoryIndex = 0;
    private boolean isReviewShow = true;
    private onDismissHistoryListener mListener;
    /**
     * Constructor used by HistoryActivity; the Back key handling and onClick depend on mParent
     * being set here.
     */
    public HistoryView(HistoryActivity parent) {
        super(parent);
        mParent = parent;
        mContext = parent;
        init();
    }
    public HistoryView(Context context, Controller controller) {
        super(context);
        this.mContext = context;
        this.mController = controller;
        init();
    }
    interface onDismissHistoryListener{
        void onWillDismiss();
    }
    public void setOnDismissHistoryListener (onDismissHistoryListener listener) {
        mListener = listener;
    }
    private void init() {
        // Inflated without a parent and then added, so the root layout parameters from the layout
        // file are not applied.
        View mView = LayoutInflater.from(mContext).inflate(R.layout.history_layout, null);
        addView(mView);
        mClear = (TextView)mView.findViewById(R.id.clear_txt);
        mClear.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dispalyClearHistoryDialog();
                UmengLogEventAnalysisManager.logEvent(getContext(),
                        "history_delete_all_history", null, null);
            }
        });
        mReviewLayout = (RelativeLayout)mView.findViewById(R.id.title);
        mReviewText =  (TextView)mView.findViewById(R.id.text);
        mReviewText.setOnClickListener(this);
        mReviewHistoryView = (ReviewHistory)mView.findViewById(R.id.reviewHistory);
        mReviewHistoryView.setLoadListener(mParent);
        mReviewHistoryView.setParentView(this);
        mReviewHistoryView.loadThreeDays();
        // Moves focus to the back button once the list is emptied by deletion.
        mReviewHistoryView.setOnAllDeleteListener(new OnAllDeleteListener() {
            @Override
            public void onAllDelete() {
                mReViewBtn.requestFocus();
            }
        });
        mPlayHistoryView = (PlayHistoryView)mView.findViewById(R.id.playHistory);
        mPlayHistoryView.setPlayListener(mParent);
        mPlayHistoryView.setParentView(this);
        mPlayHistoryView.setOnAllDeleteListener(new OnAllDeleteListener() {
            @Override
            public void onAllDelete() {
                mReViewBtn.requestFocus();
            }
        });
        mPlayHistoryView.loadThreeDays();
        mReViewBtn = (ImageButton)mView.findViewById(R.id.back_icon);
        mReViewBtn.setOnClickListener(this);
    }
  /*响应按键事件*/
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Delete and Back return false without reaching children, so the activity handles them;
        // Back first sets the result to NONE so the caller sees no selection.
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
            return ret;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mParent.setNoDataResult();
            return ret;
        } else if (mPlayHistoryView.isListHasFocus()) {
            return super.dispatchKeyEvent(event);
        } else {
            // Down inside the browsing list is forwarded to it; from anywhere else focus enters
            // that list and the category index resets to 0. Consumed either way.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mReviewHistoryView.isListHasFocus()) {
                        mReviewHistoryView.setListDispatchKeyEvent(event);
                    } else {
                        mCategoryIndex = 0;
                        mReviewHistoryView.notifyFocus();
                    }

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                if(event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mReviewHistoryView.isListHasFocus()) {
                        // Up on the first row moves focus to the clear button 100 ms later; on
                        // other rows the key is forwarded. Up presses are consumed even without
                        // list focus, so default focus search never runs.
                        if(mReviewHistoryView.getCurrentSelection() == 0){
                            new Handler().postDelayed(new Runnable() {
                                
                                @Override
                                public void run() {
                                    mClear.requestFocus();
                                }
                            }, 100);                            
                        }else {
                            mReviewHistoryView.setListDispatchKeyEvent(event);
                        }                        
                    }
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Right is forwarded to the browsing list only while it has focus with its left
                // side selected; in every other case focus jumps to the play-history list.
                if (mReviewHistoryView.isListHasFocus() && mReviewHistoryView.isLeftSelected()) {
                    mReviewHistoryView.setListDispatchKeyEvent(event);
                } else {
                    mPlayHistoryView.notifyFocus(true);
                }

                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                    && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Left is consumed only when the browsing list has focus with its right side
                // selected; with the left side selected, or outside the list, it falls through to
                // the default dispatch.
                if (mReviewHistoryView.isListHasFocus()) {
                    if (mReviewHistoryView.isLeftSelected()) {

                    } else {
                        mReviewHistoryView.setListDispatchKeyEvent(event);
                        return true;
                    }
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }
    public void notifyFocus(){
        mReviewLayout.requestFocus();
    }
    public void setTileFocus(){
        mReviewLayout.requestFocus();
    }
    
    private void updateHistoryData(){
        mReviewHistoryView.loadThreeDays();
    }
    
    private void resetHistoryData() {
        mCategoryIndex = 0;
        updateHistoryData();
    }
    /**
     * Changes enablement and background, not visibility; false gives the not-clickable style.
     */
    public void setClearBtnVisibility(boolean flag) {
        if (flag) {
            mClear.setEnabled(flag);
            mClear.setBackgroundResource(R.drawable.clear_btn_style);
        } else {
            mClear.setEnabled(flag);
            mClear.setBackgroundResource(R.drawable.all_delete_noclick);
        }
    }
   
    /**
     * Only the OK button clears, first the browsing list and then the history held in
     * BrowserSettings; both buttons dismiss the dialog.
     */
    private void dispalyClearHistoryDialog() {
        final TwoBtnDialog builder = new TwoBtnDialog(mContext, R.style.dialog);
        builder.setTile(R.string.pref_privacy_clear_history_summary);
        builder.setPositiveClickListener(mContext.getResources().getText(R.string.ok), new View.OnClickListener() {
            public void onClick(View v) {
                 BrowserSettings mSettings = BrowserSettings.getInstance();
                 mReviewHistoryView.clearHistory();
                 mSettings.clearHistory();
                 builder.dismiss();
                }
        });
        
        builder.setNegativeClickListener(mContext.getResources().getText(R.string.cancel), new View.OnClickListener() {
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.setCancelFocus();
        builder.show();
    }
    @Override
    public void onClick(View v) {
        // Both the title text and the back button leave with result NONE, like the Back key.
        if(v == mReviewText || v ==mReViewBtn) {
            mParent.setNoDataResult();
            mParent.finish();
        }
    }

}
