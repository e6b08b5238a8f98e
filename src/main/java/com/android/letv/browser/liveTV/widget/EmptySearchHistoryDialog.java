/*
 * Confirmation dialog with cancel and confirm buttons: getView inflates the layout into the
 * container that DialogAlarm supplies, and onViewCreated wires the buttons and gives cancel the
 * initial focus. Cancel always dismisses the dialog. What confirm does is left to the listener
 * passed to setConfirmOnClickListener. Each button grows while it has focus.
 */
package com.android.letv.browser.liveTV.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.letv.browser.liveTV.R;
import com.android.letv.browser.uikit.alarm.DialogAlarm;
import com.android.letv.browser.uikit.animator.AnimationUtils;

public class EmptySearchHistoryDialog extends DialogAlarm implements View.OnClickListener, View.OnFocusChangeListener {
    private View mConfirm, mCancel;
    public EmptySearchHistoryDialog(Context context) {
        super(context, R.style.UIKit_Dialog_Fixed);
    }

    @Override
    public View getView(ViewGroup parent) {
        // With attachToRoot true, inflate returns parent itself, so the view handed back is the
        // container that now holds the layout.
        return LayoutInflater.from(getContext()).inflate(R.layout.livetv_dialog_empty_search_history, parent, true);
    }

    @Override
    public void onViewCreated(View root) {
        mCancel = root.findViewById(R.id.livetv_dialog_empty_search_history_cancel);
        mConfirm = root.findViewById(R.id.livetv_dialog_empty_search_history_confirm);
        
        mCancel.setOnClickListener(this);
        mCancel.setOnFocusChangeListener(this);
        mConfirm.setOnFocusChangeListener(this);
        
        mCancel.requestFocus();
        mCancel.requestFocusFromTouch();
    }
    /**
     * This has effect only after onViewCreated has found the confirm button; before that the
     * listener is silently dropped.
     */
    public void setConfirmOnClickListener(View.OnClickListener onClickListener) {
        if (mConfirm != null)
            mConfirm.setOnClickListener(onClickListener);
    }
    
    @Override
    public void onClick(View v) {
        v.getId();
        dismiss();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            AnimationUtils.startAmplificationAnimation(v, 1.2f, 1.2f, 200);
        } else {
            AnimationUtils.startLessenScaleAnimation(v, 1.2f, 1.2f, 200);
        }
    }
}
