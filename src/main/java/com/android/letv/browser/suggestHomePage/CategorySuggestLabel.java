/*
 * Builds a category name label: it inflates a layout whose text view shows the category name with
 * an icon on its left, over a styled background.
 */
package com.android.letv.browser.suggestHomePage;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.letv.browser.R;

/**
 *分类名单元
 *
 */
public class CategorySuggestLabel extends FrameLayout {
	/**
	 * Only this constructor reads the attributes and builds the child: index 0 gives the name and
	 * index 1 the icon resource. Both are read before init uses them. The other two constructors
	 * add no child view.
	 */
	public CategorySuggestLabel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.CategorySuggestLabel);
		lableText = ta.getString(0);
		lableDrawableId = ta.getResourceId(
				1, 0);ta.recycle();init(context);
	}

	public CategorySuggestLabel(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CategorySuggestLabel(Context context) {
		super(context);
	}

	/***
	 * 分类名称
	 */
	private String lableText;
	/***
	 * 标签文字前的图片
	 */
	private int lableDrawableId;

	private void init(Context context) {
		RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.suggest_lable,
				null);

		TextView item = (TextView) view.findViewById(R.id.item);
		item.setText(lableText);
		item.setCompoundDrawablesWithIntrinsicBounds(
				context.getResources().getDrawable(lableDrawableId), null, null,
				null);
		view.setBackgroundDrawable(getResources().getDrawable(R.drawable.catogery_text_style));
		addView(view);
	}

}
