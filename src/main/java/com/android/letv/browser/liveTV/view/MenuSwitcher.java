/*
 * Builds a two-column row with a label text and a value text, filled from the layout's text and
 * entries attributes or later through setMenuLable and setArrayData. D-pad LEFT and RIGHT, and
 * changeStream, all go through step, which moves mIndex one place with wrap-around, redraws the
 * value through showValue and then calls the OnSettingChangedListener. setValue changes the shown
 * value without that call. mIndex and mArrayData are the shared state, and each path that changes
 * either of them ends in showValue. On gaining focus the row marks itself selected and hands
 * itself to the FocusView given through setFocusView, if there is one.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.letv.browser.liveTV.widget.FocusView;

/**
 * A settings row: a label and one value of a list (android:text and android:entries in the
 * layout). LEFT / RIGHT step to the previous / next value, wrapping, and tell the listener.
 */
public class MenuSwitcher extends LinearLayout {

    /**
     * Called only from step, after the new value is already on screen; parent is this row and
     * index is the new mIndex.
     */
    public interface OnSettingChangedListener {
        void onSettingChanged(View parent, int index);
    }

    /** android:entries, android:text: sorted by attribute id, as obtainStyledAttributes wants. */
    private static final int[] ATTRS = {android.R.attr.entries, android.R.attr.text};

    private final TextView mLabel;
    private final TextView mValue;
    private String[] mArrayData = new String[0];
    private int mIndex;
    private OnSettingChangedListener mListener;
    private FocusView mFocusView;

    public MenuSwitcher(Context context) {
        this(context, null);
    }

    public MenuSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setFocusable(true);
        mLabel = new TextView(context);
        mValue = new TextView(context);
        mValue.setGravity(Gravity.CENTER);
        // Zero width with weight 1 on both children splits the row's width equally between label
        // and value.
        addView(mLabel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(mValue, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            // The TypedArray indexes follow the order of ATTRS: 0 is entries and 1 is text.
            CharSequence[] entries = a.getTextArray(0);
            CharSequence label = a.getText(1);
            a.recycle();
            if (entries != null) {
                String[] data = new String[entries.length];
                for (int i = 0; i < entries.length; i++) {
                    data[i] = entries[i].toString();
                }
                // Going through setArrayData shows the first entry at once, since mIndex is still
                // 0.
                setArrayData(data);
            }
            if (label != null) {
                setMenuLable(label.toString());
            }
        }
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The selected state follows focus, so state-list drawables keyed on the selected
                // state change as focus enters and leaves.
                setSelected(hasFocus);
                // With no FocusView set, focus changes only the selected state; a shown FocusView
                // is told to moveFocus to this row, while a hidden one receives the row through
                // setAnthorView.
                if (hasFocus && mFocusView != null) {
                    if (mFocusView.isShown()) {
                        mFocusView.moveFocus(v);
                    } else {
                        mFocusView.setAnthorView(v);
                    }
                }
            }
        });
    }

    public void setOnSettingChangedListener(OnSettingChangedListener listener) {
        mListener = listener;
    }

    public void setFocusView(FocusView focusView) {
        mFocusView = focusView;
    }

    public void setMenuLable(String label) {
        mLabel.setText(label);
    }

    public void setArrayData(String[] data) {
        mArrayData = data == null ? new String[0] : data;
        // An index that no longer fits the new list falls back to 0: mIndex 4 with a 3-entry list
        // shows entry 0. A null list counts as empty and shows empty text.
        if (mIndex >= mArrayData.length) {
            mIndex = 0;
        }
        showValue();
    }

    public String[] getArrayData() {
        return mArrayData;
    }

    public int getIndex() {
        return mIndex;
    }

    /** Shows the value at index without telling the listener; an index out of range is ignored. */
    public void setValue(int index) {
        if (index >= 0 && index < mArrayData.length) {
            mIndex = index;
            showValue();
        }
    }

    /** Steps to the next value and tells the listener. */
    public void changeStream() {
        step(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            step(-1);
            // Returning true marks LEFT and RIGHT as handled here; any other key goes to the
            // default handling.
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            step(1);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void step(int delta) {
        // A disabled row, or one with no values, ignores the step, and the listener is not called.
        if (!isEnabled() || mArrayData.length == 0) {
            return;
        }
        // Adding the length keeps the sum from going negative before the modulo, which is enough
        // for steps of -1 and 1: with 3 values, index 0 and delta -1 give (0 - 1 + 3) % 3 = 2, and
        // index 2 with delta 1 gives 0.
        mIndex = (mIndex + delta + mArrayData.length) % mArrayData.length;
        showValue();
        if (mListener != null) {
            mListener.onSettingChanged(this, mIndex);
        }
    }

    private void showValue() {
        // An empty list shows empty text; otherwise the value at mIndex is framed as "< value >".
        mValue.setText(mArrayData.length == 0 ? "" : "< " + mArrayData[mIndex] + " >");
    }
}
