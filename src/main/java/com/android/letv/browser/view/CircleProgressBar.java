/*
 * Draws a ring in a color taken from styled attributes, then a green arc over it that starts at
 * the top and grows clockwise in proportion to mProgress out of MAX. Both setters store their
 * value and call invalidate, so the next onDraw shows it.
 */
package com.android.letv.browser.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.android.letv.browser.R;

public class CircleProgressBar extends View {
	private static final int MAX = 100;
	private int mProgress = 0;
	private float mTextSize = 0;
	private String mBackGroungColor = null;
	private String mProgressColor = null;
	private int mTaskCount = 0;
	private float mCircleWidth = 0;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 */
	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.circleprogress);
		// The color string is parsed by Color.parseColor in onDraw, so the attribute must hold a
		// parseable color such as "#RRGGBB".
		mBackGroungColor = typedArray.getString(2);
		mProgressColor = typedArray.getString(2);
		// When the attributes are missing, the defaults are 36 and 3.5 pixels.
		mTextSize = typedArray.getDimension(0, 36);
		mCircleWidth = typedArray.getDimension(1, 3.5f);
		typedArray.recycle();
	}

	/**
	 * 获得进度.
	 * 
	 * @return int mProgress
	 */
	public int getProgress() {
		return mProgress;
	}

	/**
	 * @method public void setProgress(int progress)
	 * @description 设置进度
	 * 
	 * @param progress
	 *            传入进度
	 */
	public void setProgress(int progress) {
		// The value is not clamped; it is used as it is in the sweep angle.
		this.mProgress = progress;
		invalidate();
	}
	
	public void setTaskCount(int count){
		this.mTaskCount = count;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 画最外层的大圆环
		 */
		int centre = (getRight() - getLeft()) / 2; // 获取圆心的x坐标
		// Only the width is used, and centre serves as both x and y, so the ring fits a square
		// view. For example, a width of 100 with a stroke of 4 gives centre 50 and radius 48,
		// keeping the whole stroke inside the bounds.
		int radius = (int) (centre - mCircleWidth / 2); // 圆环的半径
		Paint p = new Paint();
		p.setStyle(Paint.Style.STROKE);// 设置空心
		p.setColor(Color.parseColor(mBackGroungColor));// 设置背景颜色
		p.setStrokeWidth(mCircleWidth);// 设置圆环的宽度
		p.setAntiAlias(true);// 消除锯齿
		canvas.drawCircle(centre, centre, radius, p);

		// 设置进度为绿色圆弧
		p.setStyle(Paint.Style.STROKE);
		p.setColor(Color.GREEN);
		p.setStrokeWidth(mCircleWidth);
		p.setAntiAlias(true);// 消除锯齿
		RectF recF = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius);
		// The angle is computed in integer math from 270 degrees, which is the top of the circle.
		// For example, a progress of 33 gives 33*360/100 = 118 degrees, after 118.8 is truncated.
		canvas.drawArc(recF, 270, mProgress * 360 / MAX, false, p);
	}

}
