package com.elvevik.freepsytest;

public final class R {
    private R() {}

    public static final class font {
        private font() {}

        public static int iconfont = 2131034112;
    }

    public static final class mipmap {
        private mipmap() {}

        public static int ic_launcher = 2131296256;
        public static int ic_launcher_1 = 2131296257;
        public static int ic_login_tip_1 = 2131296258;
        public static int ic_logo = 2131296259;
        public static int ic_logo_login_white = 2131296260;
        public static int ic_welcome_logo = 2131296261;
        public static int ic_wodejiantou_0217 = 2131296262;
        public static int icons_font_switch = 2131296263;
        public static int icons_font_switch_checked = 2131296264;
        public static int qidong_190820 = 2131296265;
        public static int tab_main_bottom_interest_1 = 2131296266;
        public static int tab_main_bottom_interest_2 = 2131296267;
        public static int tab_main_bottom_love_1 = 2131296268;
        public static int tab_main_bottom_love_2 = 2131296269;
        public static int tab_main_bottom_major_1 = 2131296270;
        public static int tab_main_bottom_major_2 = 2131296271;
        public static int tab_main_bottom_occupation_1 = 2131296272;
        public static int tab_main_bottom_occupation_2 = 2131296273;
    }

    public static final class string {
        private string() {}

        public static int app_name = 2131361793;
    }

    public static final class style {
        private style() {}

        public static int AppTheme = 2131427328;
    }
}
