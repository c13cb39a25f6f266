package com.wellebex.filegmu;

public final class R {

    public static final class layout {
        public static final int noticeview = 2131493103;
    }

    public static final class string {
        public static final int app_name = 2131755048;
    }
}
