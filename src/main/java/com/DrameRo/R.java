package com.DrameRo;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f070032;
        public static final int hello_world = 0x7f070262;
        public static final int menu_settings = 0x7f070287;
    }
    
    public static final class style {
        public static final int AppBaseTheme = 0x7f0a0003;
        public static final int AppTheme = 0x7f0a007a;
    }
}
