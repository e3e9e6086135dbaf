package com.evledex.accountshare;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 0x7f07004d;
        public static final int activity_vertical_margin = 0x7f07004e;
    }
    public static final class string {
        public static final int action_settings = 0x7f0e003b;
        public static final int app_name = 0x7f0e004c;
        public static final int hello_world = 0x7f0e0182;
    }
    public static final class style {
        public static final int AppBaseTheme = 0x7f0f000a;
        public static final int AppTheme = 0x7f0f000b;
    }
}
