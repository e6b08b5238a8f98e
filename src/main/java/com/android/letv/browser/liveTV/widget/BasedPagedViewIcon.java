/*
 * Base view for icons laid out in a paged grid, holding the app's package, name, launch intent,
 * recommend flag and grid cell placement. Subclasses decide how the icon, text, background,
 * recommend tag and badge are drawn and read back. The fields are public, so callers may write
 * them directly as well as through the setters.
 */
package com.android.letv.browser.liveTV.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class BasedPagedViewIcon extends RelativeLayout {

	// 默认或者桌面放置成功
	public static final int NONE = -1;
	// 长按之后位置在初始位置之上
	public static final int BEYOND_TOP = 1;
	// 长按之后位置在初始位置之下
	public static final int BEYOND_BOTTOM = 2;
	// 长按之后位置在初始位置之左
	public static final int BEYOND_LEFT = 3;
	// 长按之后位置在初始位置之右
	public static final int BEYOND_RIGHT = 4;

	/**
	 * Shared with subclasses for the badge; not read in this class.
	 */
	protected static final String APP_BADGE_MSG_TEXT = "new";

	protected static final int APP_BADGE_MSG_MAX = 99;

	public Bitmap mIconBitmap;
	public int mResId;
	public String mPkgName;
	public String mAppName;
	public boolean isRecommend;
	/**
	 * A new icon sits at cell 0,0 and covers one cell in each direction until setLocation moves
	 * it.
	 */
	public int mCellX = 0;
	public int mCellY = 0;
	public int mSpanX = 1;
	public int mSpanY = 1;
	public int index;

	/**
	 * Holds NONE or one of the BEYOND_* values for where a long-pressed icon lies relative to its
	 * start.
	 */
	public int isSpecial = NONE;

	public BasedPagedViewIcon(Context context) {
		this(context, null);
	}

	public BasedPagedViewIcon(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BasedPagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract void setIcon(Bitmap bm);

	public abstract void setIcon(int resid);

	public abstract void setText(String text, boolean isTextAllCaps);

	public abstract void setRecommendTag(boolean v);

	public abstract void setBg(Bitmap bm);

	public abstract void setBg(int resid);

	public abstract Bitmap getIcon();

	public abstract String getText();

	public abstract Bitmap getBg();

	public abstract String getBadge();

	/**
	 * Overwrites all four values with no range check, so spans of zero or less are stored as
	 * given.
	 */
	public void setLocation(int cellX, int cellY, int spanX, int spanY) {
		this.mCellX = cellX;
		this.mCellY = cellY;
		this.mSpanX = spanX;
		this.mSpanY = spanY;
	}

	public Intent mIntent;

	public void setLaunchIntent(Intent intent) {
		this.mIntent = intent;
	}

	public void setPkgName(String pkgName) {
		this.mPkgName = pkgName;
	}
}
