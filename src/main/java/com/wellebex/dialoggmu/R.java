package com.wellebex.dialoggmu;

public final class R {

    public static final class drawable {
        public static final int close_dialog = 2131230836;
    }

    public static final class id {
        public static final int close_dialog = 2131296445;
        public static final int dialog_title = 2131296496;
        public static final int linear_bom = 2131297257;
        public static final int linear_line_horizontal = 2131297263;
        public static final int pic_img_dialog = 2131297347;
        public static final int rela_bom = 2131297490;
        public static final int rela_common = 2131297491;
        public static final int rela_dialog = 2131297504;
        public static final int scroll = 2131297544;
        public static final int text_dialog = 2131297716;
    }

    public static final class layout {
        public static final int hlgb_common_dialog_layout = 2131492926;
    }

    public static final class string {
        public static final int app_name = 2131755048;
    }

    public static final class style {
        public static final int dialog_style = 2131821082;
    }
}
