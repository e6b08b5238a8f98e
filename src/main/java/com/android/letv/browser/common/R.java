package com.android.letv.browser.common;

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
         public static final int web_user_agent = 2131428232;
         public static final int web_user_agent_target_content = 2131428233;
    }
    public static final class styleable {
        public static final int[] PercentLayout_Layout = { 2130772040, 2130772041, 2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048 };
        public static final int PercentLayout_Layout_layout_heightPercent = 1;
        public static final int PercentLayout_Layout_layout_marginBottomPercent = 6;
        public static final int PercentLayout_Layout_layout_marginEndPercent = 8;
        public static final int PercentLayout_Layout_layout_marginLeftPercent = 3;
        public static final int PercentLayout_Layout_layout_marginPercent = 2;
        public static final int PercentLayout_Layout_layout_marginRightPercent = 5;
        public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
        public static final int PercentLayout_Layout_layout_marginTopPercent = 4;
        public static final int PercentLayout_Layout_layout_widthPercent = 0;
    }
}
