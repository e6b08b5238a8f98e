/*
 * Draws the image as usual, then frames it with a 4-pixel white outline whenever the view is
 * selected.
 */
package com.android.letv.browser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/** A tab's thumbnail in the tab list; the selected one is framed. */
public class BorderImageView extends ImageView {

    private final Paint mBorder = new Paint();

    public BorderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setStrokeWidth(4);
        mBorder.setColor(Color.WHITE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isSelected()) {
            // A stroke is centred on the rectangle's edge, so insetting by half the 4-pixel width
            // keeps the whole frame inside the view: for width 100, the edges at 2 and 98 paint
            // 0–4 and 96–100.
            canvas.drawRect(2, 2, getWidth() - 2, getHeight() - 2, mBorder);
        }
    }
}
