/*
 * onCreate always sets a FrameLayout as the dialog's content and lets the subclass fill it, so
 * getView and onViewCreated run once per creation, in that order, after super.onCreate.
 */
package com.android.letv.browser.uikit.alarm;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A dialog whose content a subclass builds: getView(parent) makes it inside the dialog's frame,
 * then onViewCreated(root) wires it.
 */
public abstract class DialogAlarm extends Dialog {

    public DialogAlarm(Context context, int theme) {
        super(context, theme);
    }

    public abstract View getView(ViewGroup parent);

    public abstract void onViewCreated(View root);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(getContext());
        View root = getView(frame);
        // getView may add its view to the frame itself or return it still detached; only a
        // detached view other than the frame is added, since adding a view that already has a
        // parent throws.
        if (root != frame && root != null && root.getParent() == null) {
            frame.addView(root);
        }
        setContentView(frame);
        // Receives the frame rather than getView's result, so findViewById on it searches the
        // whole content.
        onViewCreated(frame);
    }
}
