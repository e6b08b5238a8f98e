/*
 * Clock view whose setText discards the text it is given and shows the current time instead. The
 * time is in 24-hour form when show24Format forces it or the system uses 24-hour time, and in
 * 12-hour form otherwise.
 */
package com.android.letv.browser.liveTV.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class TimeView extends LetvDigitalClock {
    private boolean m24 = false;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Re-applies the current text so setText redraws it in the requested form.
     */
    public void show24Format(boolean show24, TextView.BufferType type) {
        m24 = show24;
        setTypeface(null);
        setText(this.getText(), type);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Empty text leaves the view unchanged. Any other text, including each tick from the base
        // clock, only triggers the formatting.
        if (!TextUtils.isEmpty(text)) {
            if (m24 || DateFormat.is24HourFormat(getContext())) {
                super.setText(DateFormat.format("kk:mm", Calendar.getInstance()), type);
            } else {
                super.setText(DateFormat.format("hh:mm", Calendar.getInstance()), type);
            }
   
        }
      
    }
}
