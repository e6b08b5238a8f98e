package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageButton;

/**
 * An image button that writes its content description (a short word such as "Delete") over its
 * picture, for buttons whose art holds no word. The word is dark, for the light pictures that these
 * buttons show in each state, and shrinks to fit the picture's width.
 */
public class WordImageButton extends ImageButton {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mTextSize;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        mPaint.setColor(Color.BLACK);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        CharSequence word = getContentDescription();
        if (word == null) {
            return;
        }
        // On the picture where there is one, else on the button's background.
        RectF area = new RectF(0, 0, getWidth(), getHeight());
        Drawable picture = getDrawable();
        if (picture != null) {
            area.set(picture.getBounds());
            getImageMatrix().mapRect(area);
            area.offset(getPaddingLeft(), getPaddingTop());
        }
        mPaint.setTextSize(mTextSize);
        float width = mPaint.measureText(word.toString());
        if (width > area.width() - 4) {
            mPaint.setTextSize(mTextSize * (area.width() - 4) / width);
        }
        float y = area.centerY() - (mPaint.descent() + mPaint.ascent()) / 2f;
        canvas.drawText(word.toString(), area.centerX(), y, mPaint);
    }
}
