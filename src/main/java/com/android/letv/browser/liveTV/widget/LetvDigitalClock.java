/*
 * TextView that refreshes itself once a second while attached to a window. Attaching registers a
 * settings observer and starts a ticker on a new Handler. Detaching unregisters the observer and
 * sets a flag that stops the ticker from rescheduling. Each tick updates the shared Calendar and
 * sets text, which subclasses can intercept by overriding setText.
 */
package com.android.letv.browser.liveTV.widget;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import java.util.Calendar;

public class LetvDigitalClock extends TextView {
    Calendar mCalendar;
    String mFormat;
    private FormatChangeObserver mFormatChangeObserver;

    private Runnable mTicker;
    private Handler mHandler;

    private boolean mTickerStopped = false;
    
    public LetvDigitalClock(Context context) {
        super(context);
        initClock();
    }

    public LetvDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock();
    }
    
    private void initClock() {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        // The observer creates its Handler here, on the constructing thread, so the clock must be
        // built on a thread with a Looper, as UI views are.
        mFormatChangeObserver = new FormatChangeObserver();

        setFormat();
    }
    

    @Override
    protected void onAttachedToWindow() {
        mTickerStopped = false;
        super.onAttachedToWindow();
        mHandler = new Handler();
        // Descendants are included in the registration, so a change to any system setting triggers
        // onChange.
        getContext().getContentResolver()
                .registerContentObserver(Settings.System.CONTENT_URI, true, mFormatChangeObserver);

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            public void run() {
                if (mTickerStopped) return;
                mCalendar.setTimeInMillis(System.currentTimeMillis());
                setText("123");
                invalidate();
                long now = SystemClock.uptimeMillis();
                // This rounds up to the next whole second of uptime: now 12345 gives 12345 + 655 =
                // 13000, and at exactly 13000 the next tick is 14000.
                long next = now + (1000 - now % 1000);
                mHandler.postAtTime(mTicker, next);
            }
        };
        // The first tick runs synchronously, so the text is set as soon as the view attaches.
        mTicker.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
        // A tick that is already posted still runs once but returns at the flag check, which ends
        // the loop.
        mTickerStopped = true;
    }
    
    private void setFormat() {
    }

    private class FormatChangeObserver extends ContentObserver {
        public FormatChangeObserver() {
            super(new Handler());
        }
        
        @Override
        public void onChange(boolean selfChange) {
            setFormat();
        }
    }
    
    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // This reports this class's name even for subclasses.
        event.setClassName(LetvDigitalClock.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(LetvDigitalClock.class.getName());
    }

}
