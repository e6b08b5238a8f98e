/*
 * Swaps the selected child's draw slot with the last slot, so setSelection followed by invalidate
 * redraws that child on top; -1 restores plain order.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 重写LinearLayout的子View绘制顺序，使选中的子View最后绘制，显示在其他子View之上
 *
 */
public class MyLinearLayout extends LinearLayout {
    private int mSelection = -1;

    public MyLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChildrenDrawingOrderEnabled(true);
        // Clipping is off so a child drawn past its bounds stays visible.
        setClipChildren(false);
        setClipToPadding(false);
    }
    public void setSelection(int mSelection){
        this.mSelection = mSelection;
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // With 4 children and selection 1, the draw order is 0, 3, 2, 1.
        if(mSelection!=-1){
            if(i==childCount-1){
                return mSelection;
            }else if(i==mSelection){
                return childCount-1;
            }
        }
        return i;
    }
}
