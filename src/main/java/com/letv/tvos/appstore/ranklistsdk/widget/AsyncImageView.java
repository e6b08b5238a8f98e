/*
 * Extends ImageView so a URL can be loaded into it through a single shared g_2 instance, with
 * placeholder resources or a Drawable for the default and error slots. Every setUrl overload gets
 * the shared instance from getInstance, which configures it on first use. It then builds a d_2
 * from getOptions using the view's current bitmapProcessor and passes the view itself as the
 * target. The static circle and roundCorners helpers mask a bitmap into a circle or rounded
 * rectangle and take no part in the loading path.
 */
package com.letv.tvos.appstore.ranklistsdk.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.a.a.a.a.b.c;
import com.a.a.b.c.a_2;
import com.a.a.b.c.b;
import com.a.a.b.c.e;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.b.g_2;
import com.a.a.b.i;

public class AsyncImageView extends ImageView {
    /**
     * Shared by every AsyncImageView in the process, and null until the first getInstance call.
     */
    private static g_2 imageLoader;
    private boolean clearBackground;
    private boolean isProcessor;
    private int mRadius;
    private int mScaleHeight;
    private int mScaleWidth;
    /**
     * Read by getOptions each time a setUrl call builds its d_2, so a processor set after a setUrl
     * call only affects later loads.
     */
    private a_2 bitmapProcessor = new e();
    private boolean isForceToPng = false;
    private boolean isFadeIn = true;

    public AsyncImageView(Context context) {
        this(context, null);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Crops the source to a centered square whose side is its shorter dimension, then masks that
     * square to a circle. For a 200x100 source the side is 100, the circle is centered at (50,50)
     * with radius 50, and the source is drawn at x = (100 - 200) / 2 = -50, so only its middle 100
     * columns land in the output. The source is recycled, so callers must not use it afterward.
     */
    public static Bitmap circle(Bitmap source) {
        int length;
        int halfLength;
        int width = source.getWidth();
        int height = source.getHeight();
        if (width > height) {
            halfLength = height / 2;
            length = height;
        } else {
            halfLength = width / 2;
            length = width;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Only the alpha of this shape matters, because it acts as the mask for SRC_IN.
        paint.setColor(Color.WHITE);
        Bitmap output = Bitmap.createBitmap(length, length, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawCircle((float) (length / 2), (float) (length / 2), (float) halfLength, paint);
        // The new ARGB_8888 bitmap starts fully transparent, so pixels outside the circle stay
        // transparent after the source is drawn.
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        if (width > height) {
            canvas.drawBitmap(source, (float) ((length - width) / 2), 0.0f, paint);
        } else {
            canvas.drawBitmap(source, 0.0f, (float) ((length - height) / 2), paint);
        }
        source.recycle();
        return output;
    }

    /**
     * The first call configures g_2 with the application context rather than the view's own
     * context, then caches g_2.a(). Later calls return the cached reference without configuring
     * again.
     */
    public static g_2 getInstance(Context context) {
        if (imageLoader == null) {
            initImageLoader(context.getApplicationContext());
            imageLoader = g_2.a();
        }
        return imageLoader;
    }

    public static void initImageLoader(Context appContext) {
        // Builds an i from the application context through a chain of calls ending in c(), and
        // hands the result to the instance returned by g_2.a().
        g_2.a().a(new i(appContext).a(5).a().a(new c()).a(com.a.a.b.a.h.LIFO).b().a(1280, 720).a(1280, 720, null).c());
    }

    /**
     * Masks the source to a rounded rectangle of its own size with the same SRC_IN step as circle,
     * and a radius of 0 keeps the full rectangle. The source is recycled, so only the returned
     * bitmap may be used afterward.
     */
    public static Bitmap roundCorners(Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        Bitmap output = Bitmap.createBitmap(width, height, Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.drawRoundRect(new RectF(0.0f, 0.0f, (float) width, (float) height), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(Mode.SRC_IN));
        canvas.drawBitmap(source, 0.0f, 0.0f, paint);
        source.recycle();
        return output;
    }

    /**
     * Passes resId to both a(resId) and b(resId), so one resource fills both slots, unlike the
     * overload that takes separate default and error ids.
     */
    public d_2 getOptions(boolean isFadeIn, int resId) {
        a_2 bitmapDisplayer = new e();
        if (isFadeIn) {
            bitmapDisplayer = new b(300, true, true, false);
        }
        Options options = new Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888 but has no alpha channel.
        // The purgeable and input-shareable flags let platform versions that honor them reclaim
        // decoded pixel data.
        options.inPreferredConfig = Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return new e_2().b(true).c(true).a(true).a(options).a(this.bitmapProcessor).a(resId).b(resId).a();
    }

    /**
     * Uses the same decode options as the single-resource overload, but the default and error
     * slots get separate resource ids.
     */
    public d_2 getOptions(boolean isFadeIn, int defaultResId, int errorResId) {
        a_2 bitmapDisplayer = new e();
        if (isFadeIn) {
            bitmapDisplayer = new b(300, true, true, false);
        }
        Options options = new Options();
        options.inPreferredConfig = Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return new e_2().b(true).c(true).a(options).a(true).a(this.bitmapProcessor).a(defaultResId).b(errorResId).a();
    }

    /**
     * Passes the same Drawable to both slots, so from setUrl(String) null goes to both.
     */
    public d_2 getOptions(boolean isFadeIn, Drawable drawable) {
        a_2 bitmapDisplayer = new e();
        if (isFadeIn) {
            bitmapDisplayer = new b(300, true, true, false);
        }
        Options options = new Options();
        options.inPreferredConfig = Config.RGB_565;
        options.inPurgeable = true;
        options.inInputShareable = true;
        return new e_2().b(true).c(true).a(true).a(options).a(this.bitmapProcessor).a(drawable).b(drawable).a();
    }

    public boolean isFadeIn() {
        return this.isFadeIn;
    }

    public boolean isForceToPng() {
        return this.isForceToPng;
    }

    public void setBitmapProcessor(a_2 bitmapProcessor) {
        this.bitmapProcessor = bitmapProcessor;
    }

    public void setClearBackground(boolean clearBackground) {
        this.clearBackground = clearBackground;
    }

    public void setFadeIn(boolean isFadeIn) {
        this.isFadeIn = isFadeIn;
    }

    public void setForceToPng(boolean isForceToPng) {
        this.isForceToPng = isForceToPng;
    }

    /**
     * When clearBackground is set, every drawable change first removes the view's background, so a
     * background used as a placeholder disappears once any drawable is set.
     */
    public void setImageDrawable(Drawable drawable) {
        if (this.clearBackground) {
            setBackgroundDrawable(null);
        }
        super.setImageDrawable(drawable);
    }

    public void setUrl(String imgUrl, int resId) {
        getInstance(getContext()).a(imgUrl, this, getOptions(this.isFadeIn, resId));
    }

    public void setUrl(String imgUrl, int defaultResId, int errorResId) {
        getInstance(getContext()).a(imgUrl, this, getOptions(this.isFadeIn, defaultResId, errorResId));
    }

    /**
     * The listener is handed to the g_2 call unchanged, along with this view as the target.
     */
    public void setUrl(String imgUrl, int defaultResId, int errorResId, com.a.a.b.f.a_2 listener) {
        getInstance(getContext()).a(imgUrl, this, getOptions(this.isFadeIn, defaultResId, errorResId), listener);
    }

    public void setUrl(String imgUrl, int resId, com.a.a.b.f.a_2 listener) {
        getInstance(getContext()).a(imgUrl, this, getOptions(this.isFadeIn, resId), listener);
    }

    public void setUrl(String imgUrl, Drawable drawable) {
        setUrl(imgUrl, drawable, null);
    }

    public void setUrl(String imgUrl, Drawable drawable, com.a.a.b.f.a_2 listener) {
        getInstance(getContext()).a(imgUrl, this, getOptions(this.isFadeIn, drawable), listener);
    }

    public void setUrl(String imgUrl, Drawable drawable, com.a.a.b.f.a_2 listener, int radius, int imageSize) {
    }

    /**
     * Both null arguments resolve to the Drawable overload, because an int parameter cannot take
     * null. The load therefore runs with no placeholder Drawable and no listener.
     */
    public void setUrl(String imgUrl) {
        setUrl(imgUrl, null, null);
    }

    public String toString() {
        return "[mRadius=" + this.mRadius + ", mScaleX=" + this.mScaleWidth + ", mScaleY=" + this.mScaleHeight + "]";
    }
}
