/*
 * Shows a themed dialog with a title, message, icon, a positive button and an optional negative
 * one, and routes button clicks to listeners. The constructors only store texts and icon; onCreate
 * inflates the layout, fills the views and registers the dialog as click and focus listener on
 * both buttons. A highlight view moves onto whichever button gains focus. Besides a per-instance
 * OnClickInterface, a static OnReloadingClickListener set by createReloadDialog is shared by every
 * DialogView, and while it is non-null each click and back press also reaches it.
 */
package com.letv.tvos.appstore.ranklistsdk.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.letv.tvos.appstore.ranklistsdk.R;

public class DialogView extends Dialog implements View.OnClickListener, View.OnFocusChangeListener {
    /**
     * Static, so it outlives the dialog that set it and is used by every instance until another
     * createReloadDialog call replaces it.
     */
    private static OnReloadingClickListener onReloadingClickListener;
    private View contentView;
    private Context context;
    private FocusViewOnDraw dialog_focusview;
    private int iconInt = 0;
    private Drawable iconDrawble;
    private LinearLayout ll_dialog_negativeButton;
    private LinearLayout ll_dialog_positiveButton;
    private String negativeButtonText;
    private OnClickInterface onClickInterface;
    private String title;
    private String iconString;
    private Boolean isShowbtTwo;
    private String message;
    private String positiveButtonText;

    /**
     * onCreate unboxes isShowbtTwo and reads the texts, and only the seven-argument constructors
     * set those fields.
     */
    public DialogView(Context context) {
        super(context);
        this.context = context;
    }

    public DialogView(Context context, int theme) {
        super(context, theme);
    }

    public DialogView(Context context, Boolean isShowbtTwo, int iconInt, String title, String message, String positiveButtonText, String negativeButtonText) {
        super(context, R.style.Transparent);
        this.iconInt = iconInt;
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.isShowbtTwo = isShowbtTwo;
    }

    public DialogView(Context context, Boolean isShowbtTwo, Drawable iconDrawble, String title, String message, String positiveButtonText, String negativeButtonText) {
        super(context, R.style.Transparent);
        this.iconDrawble = iconDrawble;
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.isShowbtTwo = isShowbtTwo;
    }

    public DialogView(Context context, Boolean isShowbtTwo, String iconString, String title, String message, String positiveButtonText, String negativeButtonText) {
        super(context, R.style.Transparent);
        this.iconString = iconString;
        this.title = title;
        this.message = message;
        this.positiveButtonText = positiveButtonText;
        this.negativeButtonText = negativeButtonText;
        this.isShowbtTwo = isShowbtTwo;
    }

    /**
     * Returns null for a null context. Otherwise it builds a one-button dialog with an empty
     * negative text and replaces the shared listener with the given one, which may be null.
     */
    public static DialogView createReloadDialog(Context context, OnReloadingClickListener listener) {
        if (context == null) {
            return null;
        }
        DialogView dialogView = new DialogView(context, false, R.drawable.dialog_icon, context.getString(R.string.letvstore_reload_title), context.getString(R.string.letvstore_reload_msg), context.getString(R.string.letvstore_reload_sure), "");
        onReloadingClickListener = listener;
        return dialogView;
    }

    /**
     * The listener is notified before super.onBackPressed, which cancels the dialog when it is
     * cancelable.
     */
    public void onBackPressed() {
        if (onReloadingClickListener != null) {
            onReloadingClickListener.onBackPress();
        }
        super.onBackPressed();
    }

    /**
     * The positive button maps to the left callback and the negative button to the right one. The
     * per-instance listener is called without dismissing. The shared reload listener, if set, is
     * called after dismiss, so the dialog is already closed when it runs.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.ll_dialog_positiveButton) {
            if (this.onClickInterface != null) {
                this.onClickInterface.onLeftClickListenEvent();
            }
            if (onReloadingClickListener != null) {
                dismiss();
                onReloadingClickListener.onLeftClickListenEvent();
            }
        } else if (v.getId() == R.id.ll_dialog_negativeButton) {
            if (this.onClickInterface != null) {
                this.onClickInterface.onRightClickListenEvent();
            }
            if (onReloadingClickListener != null) {
                dismiss();
                onReloadingClickListener.onRightClickListenEvent();
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog);
        TextView tv_dialog_reminder = (TextView) findViewById(R.id.tv_dialog_reminder);
        TextView tv_dialog_reminder_content = (TextView) findViewById(R.id.tv_dialog_reminder_content);
        AsyncImageView img_dialog_reminder = (AsyncImageView) findViewById(R.id.img_dialog_reminder);
        this.ll_dialog_positiveButton = (LinearLayout) findViewById(R.id.ll_dialog_positiveButton);
        this.ll_dialog_negativeButton = (LinearLayout) findViewById(R.id.ll_dialog_negativeButton);
        TextView tx_positiveButtonText = (TextView) findViewById(R.id.tx_positiveButtonText);
        TextView tx_negativeButtonText = (TextView) findViewById(R.id.tx_negativeButtonText);
        this.dialog_focusview = (FocusViewOnDraw) findViewById(R.id.dialog_focusview);
        this.ll_dialog_positiveButton.setFocusable(true);
        this.ll_dialog_positiveButton.setFocusableInTouchMode(true);
        this.ll_dialog_positiveButton.setOnFocusChangeListener(this);
        this.ll_dialog_positiveButton.setOnClickListener(this);
        this.ll_dialog_negativeButton.setFocusable(true);
        this.ll_dialog_negativeButton.setFocusableInTouchMode(true);
        this.ll_dialog_negativeButton.setOnClickListener(this);
        this.ll_dialog_negativeButton.setOnFocusChangeListener(this);
        if (!this.isShowbtTwo) {
            // The hidden button takes no space.
            this.ll_dialog_negativeButton.setVisibility(View.GONE);
        }
        tv_dialog_reminder.setText(this.title);
        tv_dialog_reminder_content.setText(this.message);
        tx_positiveButtonText.setText(this.positiveButtonText);
        tx_negativeButtonText.setText(this.negativeButtonText);
        // A non-null URL string takes priority and loads with dialog_icon in both slots, then a
        // non-zero resource id. Otherwise the Drawable is used, which stays null when the int
        // constructor received 0.
        if (this.iconString != null) {
            img_dialog_reminder.setUrl(this.iconString, R.drawable.dialog_icon);
        } else if (this.iconInt != 0) {
            img_dialog_reminder.setBackgroundResource(this.iconInt);
        } else {
            img_dialog_reminder.setBackgroundDrawable(this.iconDrawble);
        }
    }

    /**
     * moveToDestin gets 0 when the highlight is already showing and 2 while it is still hidden.
     * The view is made visible after any focus change, so the hidden case applies only to the
     * first move.
     */
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.dialog_focusview.moveToDestin(v, this.dialog_focusview.getVisibility() == View.VISIBLE ? 0 : 2, R.drawable.btn_detail_focus, 20);
        }
        if (this.dialog_focusview.getVisibility() != View.VISIBLE) {
            this.dialog_focusview.setVisibility(View.VISIBLE);
        }
    }

    public void setOnClickInterfaceListener(OnClickInterface onClickInterfaceListener) {
        this.onClickInterface = onClickInterfaceListener;
    }

    /**
     * Left means the positive button and right the negative one, as dispatched by onClick.
     */
    public interface OnClickInterface {
        void onLeftClickListenEvent();

        void onRightClickListenEvent();
    }

    /**
     * Adds a back-press callback, which onBackPressed invokes before the dialog closes.
     */
    public interface OnReloadingClickListener extends OnClickInterface {
        void onBackPress();
    }
}
