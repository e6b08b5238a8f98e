/*
 * Toast that shows the live-TV toast layout centred on screen with no offset; callers set its
 * message with setOwnText and then show it like any other Toast.
 */
package com.android.letv.browser.liveTV.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.letv.browser.liveTV.R;

public class CustomToast extends Toast {
    private Context mContext;
    private TextView mText;
    
    public CustomToast(Context context) {
        super(context);
        mContext = context;
        init();
        setGravity(Gravity.CENTER, 0, 0);
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the root's layout parameters from the XML are
        // not applied; the toast hosts it through setView.
        View view = inflater.inflate(R.layout.livetv_toast_layout, null);
        mText = (TextView) view.findViewById(R.id.content);
        setView(view);
    }
    
    public void setOwnText(int resId) {
        mText.setText(resId);
    }
}
