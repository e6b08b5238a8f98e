/*
 * A non-focusable highlight view that sits over a target view and slides between targets.
 * setAnthorView sizes and places it around a target, preferring the child tagged "focus" if one
 * exists, and records the offsets that moveFocus later subtracts from each new target's window
 * position when it animates x and y. The view must sit in a FrameLayout, because its layout params
 * are cast to that type.
 */
package com.android.letv.browser.view;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class LetvTabFocus extends View{
	protected String focusTag = "focus"; // 焦点移动图片tag
	protected int offsetX; // x轴方向下的偏移值
	protected int offsetY; // y轴方向下的偏移值
	protected View mAnthorView; // 目标按钮
	private ObjectAnimator mObjectAnimator;

	public LetvTabFocus(Context context, AttributeSet attrs) {
		super(context, attrs);
		offsetX = 0;
		offsetY = 0;
		this.setFocusable(false);
	}

	public View getAnthorView() {
		return mAnthorView;
	}

	public void setAnthorView(View mAnthorView) {
		if (mAnthorView == null)
			return;

		// 结束动画
		if (mObjectAnimator != null) {
			mObjectAnimator.end();
		}
		// Any running slide is ended so it jumps to its final position, and the view is hidden
		// while the new size and place are applied.
		this.setVisibility(View.GONE);
		this.mAnthorView = mAnthorView;

		View anthor = mAnthorView;
		// 设置焦点图片宽高与位置信息
		if (anthor.findViewWithTag(focusTag) != null) {
			anthor = anthor.findViewWithTag(focusTag);
		}
		setLayoutParamsWithAnthor(anthor);
		this.setVisibility(View.VISIBLE);
	}

	// 使焦点移动到按钮区域

	public synchronized void moveFocus(View anthor) {
		if (anthor == null)
			return;

		// Cancelling rather than ending the old animation lets the new slide start from wherever
		// the old one stopped.
		if (mObjectAnimator != null) {
			mObjectAnimator.cancel();
		}

		this.setVisibility(View.VISIBLE);
		int[] location = new int[2];
		anthor.getLocationInWindow(location);

		PropertyValuesHolder holderTop = PropertyValuesHolder.ofFloat("x",
				(float) (location[0] - offsetX));
		PropertyValuesHolder holderLeft = PropertyValuesHolder.ofFloat("y",
				(float) (location[1] - offsetY));
		mObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(this,
				holderTop, holderLeft);
		mObjectAnimator.setDuration(200l);
		mObjectAnimator.start();
	}

	// 设置焦点区域

	private void setLayoutParamsWithAnthor(View anthor) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		int w = anthor.getWidth();
		anthor.getHeight();

		int[] a = new int[2];
		anthor.getLocationInWindow(a);

		params.width = 422;
		params.height = 158;
		// For a 300-pixel-wide target, offsetX is (422 - 300) / 2 = 61, so the 422-pixel box is
		// centred horizontally on the target; because offsetY equals the target's window y,
		// topMargin comes out as 0.
		offsetX = (params.width - w) / 2;
		offsetY = a[1];
		params.leftMargin = a[0] - offsetX;
		params.topMargin = a[1] - offsetY;
        // Translation left over from earlier moveFocus animations is reset so that it does not add
        // to the new margins.
        this.setTranslationX(0);
        this.setTranslationY(0);
		super.setLayoutParams(params);
	}
}
