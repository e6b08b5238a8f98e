package com.android.letv.browser.uikit.alarm;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A dialog holding a spinning progress wheel while the activity loads. */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setCancelable(false);
        setContentView(new ProgressBar(context));
    }
}
