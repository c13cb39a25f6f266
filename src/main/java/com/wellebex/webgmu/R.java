package com.wellebex.webgmu;

public final class R {

    public static final class anim {
        public static final int tip = 2130772026;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165261;
    }

    public static final class drawable {
        public static final int arrow = 2131230812;
        public static final int circle_loading = 2131230835;
        public static final int dot_focused = 2131230850;
        public static final int dot_normal = 2131230851;
        public static final int share = 2131231244;
        public static final int test_logo = 2131231251;
        public static final int xui_exit = 2131231258;
    }

    public static final class id {
        public static final int dot1 = 2131296501;
        public static final int dot2 = 2131296502;
        public static final int dot3 = 2131296503;
        public static final int dots = 2131296504;
        public static final int hlwg_activity_content = 2131297167;
        public static final int hlwg_activity_scrollview = 2131297168;
        public static final int hlwg_mp_loading_view = 2131297169;
        public static final int iv_logo = 2131297213;
        public static final int lv_dialog = 2131297282;
        public static final int tv_title = 2131297783;
    }

    public static final class layout {
        public static final int custom_dialog = 2131492904;
        public static final int hlwg_activity = 2131493091;
        public static final int hswg_mp_loading_view = 2131493092;
        public static final int item_dialog = 2131493094;
    }

    public static final class string {
        public static final int webgmu_app_name = 2131755632;
    }

    public static final class style {
        public static final int CustomDialog = 2131820743;
    }
}
