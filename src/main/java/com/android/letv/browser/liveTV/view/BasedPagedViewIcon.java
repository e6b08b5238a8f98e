/*
 * Abstract base for an icon cell on a paged grid: it holds the cell position and span, page index,
 * app name, package, launch intent, resource id and bitmap as public fields, and leaves text,
 * badge, recommend tag, icon and background handling to subclasses.
 */
package com.android.letv.browser.liveTV.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

abstract public class BasedPagedViewIcon extends RelativeLayout {

    /**
     * Values for isSpecial, which starts at NONE.
     */
    public static final int NONE = -1;
    public static final int BEYOND_TOP = 1;
    public static final int BEYOND_BOTTOM = 2;
    public static final int BEYOND_LEFT = 3;
    public static final int BEYOND_RIGHT = 4;

    /**
     * Badge text and upper count kept for subclasses; nothing in this class reads them.
     */
    protected static final String APP_BADGE_MSG_TEXT = "new";
    protected static final int APP_BADGE_MSG_MAX = 99;

    /**
     * Defaults place a 1x1 icon at cell 0,0 until setLocation runs.
     */
    public int mCellX = 0;
    public int mCellY = 0;
    public int mSpanX = 1;
    public int mSpanY = 1;

    public boolean isRecommend  = false;
    public int index; // the index in page.  
    
    public String mAppName;
    public String mPkgName;

    public Intent mIntent;
    public int mResId;

    public Bitmap mIconBitmap = null;
    
    public int isSpecial = NONE;

    public BasedPagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BasedPagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BasedPagedViewIcon(Context context) {
        this(context, null);
    }

    /**
     * Stores the four values as given, with no checks against the grid's size.
     */
    public void setLocation(int cellX, int cellY, int spanX, int spanY) {
        mCellX = cellX;
        mCellY = cellY;
        mSpanX = spanX;
        mSpanY = spanY;

    }
    
    public void setLaunchIntent(Intent intent) {
        mIntent = intent;
    }
    
    public void setPkgName(String pkgName) {
        mPkgName = pkgName;
    }

    public abstract void setText(String text, boolean bd);
    public abstract String getText();
    public abstract String getBadge();
    public abstract void setRecommendTag(boolean isOpen);
    
    public abstract void setIcon(Bitmap b);
    public abstract void setIcon(int resId);
    public abstract Bitmap getIcon();
    
    public abstract void setBg(Bitmap b);
    public abstract void setBg(int resId);
    public abstract Bitmap getBg();
}
