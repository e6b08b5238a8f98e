/*
 * An image button that shows a tip popup with its text, either on request or when a pointer hovers
 * over it. The canShow flag keeps a second popup from opening while one is shown: each show path
 * clears it after opening, and each dismiss path sets it back. showDropPop and dismissDropPop form
 * one pair that uses offsets from integer resources, while hover enter and exit form another that
 * places the popup without offsets.
 */
package com.android.letv.browser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

public class HoverdTipButton extends ImageButton {
    private TextView title;
    private String name;
    private PopupWindow mPop;
    private Context mContext;
    public boolean isSelected = false;
    public boolean canShow = true;

    public HoverdTipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public void setText(String name) {
        this.name = name;
    }

    /*
     * Shows the tip popup below the button
     */
    public void showDropPop() {
        // The view is inflated and filled even when canShow is false and no popup opens.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.tippop, null);
        title = (TextView)view.findViewById(R.id.name);
        title.setText(name);
        if (canShow) {
            try {
                mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPop.showAsDropDown(this, (int)mContext.getResources().getInteger(R.integer.menutip_xoffset),
                        (int)mContext.getResources().getInteger(R.integer.menutip_yoffset));
                // Cleared only after showAsDropDown returns, so if showing throws, the next call
                // tries again.
                canShow = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void dismissDropPop() {
        if (mPop != null) {
            // Unlike the hover path, mPop is kept after dismissing, so repeated calls dismiss the
            // same popup again.
            canShow = true;
            try {
                mPop.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHoverChanged(boolean hovered) {
        if (hovered) {
            final View view = LayoutInflater.from(mContext).inflate(R.layout.tippop, null);
            title = (TextView)view.findViewById(R.id.name);
            title.setText(name);
            if (canShow) {
                mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                mPop.showAsDropDown(this);
                canShow = false;
            }
        } else {
            // Dropping mPop here means a later dismissDropPop does nothing until a popup is shown
            // again.
            if (mPop != null) {
                mPop.dismiss();
                mPop = null;
                canShow = true;
            }
        }
        super.onHoverChanged(hovered);
    }

    public void setCanShow(boolean canShow) {
        this.canShow = canShow;
    }
}
