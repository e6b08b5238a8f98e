package com.android.letv.browser.sdk;

public final class R {
	public static final class attr {
		public static final int layout_heightPercent = 2130772041;
		public static final int layout_marginBottomPercent = 2130772046;
		public static final int layout_marginEndPercent = 2130772048;
		public static final int layout_marginLeftPercent = 2130772043;
		public static final int layout_marginPercent = 2130772042;
		public static final int layout_marginRightPercent = 2130772045;
		public static final int layout_marginStartPercent = 2130772047;
		public static final int layout_marginTopPercent = 2130772044;
		public static final int layout_widthPercent = 2130772040;
	}

	public static final class raw {
		public static final int beep = 2131165184;
		public static final int wecookjsbridge = 2131165192;
	}

	public static final class string {
		public static final int app_name = 2131427380;

		/**
		 * User－Agent
		 */
		public static final int web_user_agent = 2131428232;

		/**
		 * User－Agent 中 targetcontent 的内容
		 */
		public static final int web_user_agent_target_content = 2131428233;
	}

	public static final class styleable {
		/**
		 * PercentLayout布局支持
		 */
		public static final int[] PercentLayout_Layout = { 0x7f010048,
				0x7f010049, 0x7f01004a, 0x7f01004b, 0x7f01004c, 0x7f01004d,
				0x7f01004e, 0x7f01004f, 0x7f010050 };

		/**
		 * 布局宽度的百分比
		 */
		public static final int PercentLayout_Layout_layout_widthPercent = 0;
		/**
		 * 布局高度的百分比
		 */
		public static final int PercentLayout_Layout_layout_heightPercent = 1;
		/**
		 * 布局边距的百分比
		 */
		public static final int PercentLayout_Layout_layout_marginPercent = 2;
		/**
		 * 布局左边距的百分比
		 */
		public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
		/**
		 * 布局上边距的百分比
		 */
		public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
		/**
		 * 布局右边距的百分比
		 */
		public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
		/**
		 * 布局下边距的百分比
		 */
		public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
		/**
		 * 布局开始边距的百分比
		 */
		public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
		/**
		 * 布局结束边距的百分比
		 */
		public static final int PercentLayout_Layout_layout_marginEndPercent = 8;

	};

}
