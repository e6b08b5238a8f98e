/*
 * Each onDraw draws the source view into a bitmap shrunk by the downsample factor, blurs its
 * pixels in place and stretches the result over this view. It then paints the overlay colour, even
 * when there is no source to draw. The bitmap and pixel array are kept between draws and made
 * again only when the shrunk size changes. Nothing here calls invalidate, so a change in the
 * source shows only when this view is redrawn for some other reason.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

/**
 * Draws a blurred copy of another view (the one behind it), scaled down by the downsample factor,
 * box-blurred with the blur radius and covered with the overlay colour.
 */
public class BlurringView extends View {

    private View mBlurredView;
    private int mBlurRadius = 1;
    private int mDownsampleFactor = 1;
    private int mOverlayColor;
    private Bitmap mBitmap;
    private int[] mPixels;
    private final Rect mDst = new Rect();

    public BlurringView(Context context) {
        super(context);
    }

    public void setBlurredView(View blurredView) {
        mBlurredView = blurredView;
    }

    public void setBlurRadius(int radius) {
        mBlurRadius = Math.max(1, radius);
    }

    public void setDownsampleFactor(int factor) {
        // Kept at least 1, since onDraw divides the source's size by it.
        mDownsampleFactor = Math.max(1, factor);
    }

    public void setOverlayColor(int color) {
        mOverlayColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mBlurredView != null && mBlurredView.getWidth() > 0 && mBlurredView.getHeight() > 0) {
            // A 1280 x 720 source with factor 4 gives a 320 x 180 bitmap; Math.max keeps a side at
            // 1 when the source is smaller than the factor.
            int w = Math.max(1, mBlurredView.getWidth() / mDownsampleFactor);
            int h = Math.max(1, mBlurredView.getHeight() / mDownsampleFactor);
            if (mBitmap == null || mBitmap.getWidth() != w || mBitmap.getHeight() != h) {
                mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mPixels = new int[w * h];
            }
            // Cleared first because the reused bitmap still holds the last frame, which would show
            // through transparent parts of the source.
            mBitmap.eraseColor(0);
            Canvas small = new Canvas(mBitmap);
            // This scale makes the source's full-size drawing fit into the small bitmap.
            small.scale(1f / mDownsampleFactor, 1f / mDownsampleFactor);
            mBlurredView.draw(small);
            mBitmap.getPixels(mPixels, 0, w, 0, 0, w, h);
            boxBlur(mPixels, w, h, mBlurRadius);
            mBitmap.setPixels(mPixels, 0, w, 0, 0, w, h);
            mDst.set(0, 0, getWidth(), getHeight());
            // A null source rect takes the whole bitmap, and mDst stretches it back to this view's
            // size.
            canvas.drawBitmap(mBitmap, null, mDst, null);
        }
        canvas.drawColor(mOverlayColor);
    }

    /** One horizontal and one vertical pass of a box of 2 * radius + 1 pixels, per channel. */
    private static void boxBlur(int[] px, int w, int h, int r) {
        int[] tmp = new int[px.length];
        // The first pass runs along rows, with neighbours 1 apart and rows w apart. The second
        // runs down columns, with neighbours w apart, and writes from tmp back into px.
        pass(px, tmp, w, h, r, 1, w);
        pass(tmp, px, h, w, r, w, 1);
    }

    private static void pass(int[] in, int[] out, int len, int lines, int r, int step, int lineStep) {
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                int a = 0, red = 0, g = 0, b = 0, n = 0;
                // Near the edges the window is cut short rather than padded, and n counts only the
                // pixels inside it; with r = 2 at i = 0, it averages 3 pixels.
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[base + k * step];
                    // The unsigned shift keeps the alpha byte from coming out negative.
                    a += c >>> 24;
                    red += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
                // Integer division rounds each channel's average down.
                out[base + i * step] = (a / n) << 24 | (red / n) << 16 | (g / n) << 8 | (b / n);
            }
        }
    }
}
