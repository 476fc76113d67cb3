package com.pelbetia.senseble;

public final class R {
    private R() {
    }

    public static final class color {
        public static int background = 2130837506;
        public static int ic_launcher_background = 2130837509;

        private color() {
        }
    }

    public static final class font {
        public static int oxanium = 2131034112;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {
        }
    }

    public static final class string {
        public static int app_name = 2131361793;

        private string() {
        }
    }

    public static final class drawable {
        public static int ic_pelbetia_wordmark = 2130968582;
        public static int ic_launcher_foreground = 2130968583;

        private drawable() {
        }
    }

    public static final class style {
        public static int Theme_SenseBLE = 2131427338;

        private style() {
        }
    }
}
