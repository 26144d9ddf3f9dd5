package com.jalnoza.justweengine;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public final static int app_name = 2131820892;
        public final static int bt_not_enabled_leaving = 2131820945;
        public final static int button_scan = 2131820946;
        public final static int discoverable = 2131821141;
        public final static int insecure_connect = 2131821174;
        public final static int none_found = 2131821208;
        public final static int none_paired = 2131821209;
        public final static int not_connected = 2131821210;
        public final static int scanning = 2131822376;
        public final static int secure_connect = 2131822379;
        public final static int select_device = 2131822380;
        public final static int send = 2131822381;
        public final static int title_connected_to = 2131822407;
        public final static int title_connecting = 2131822408;
        public final static int title_not_connected = 2131822409;
        public final static int title_other_devices = 2131822410;
        public final static int title_paired_devices = 2131822411;
    }

    public static final class color {
        private color() {
        }

        public final static int colorAccent = 2131099693;
        public final static int colorPrimary = 2131099700;
        public final static int colorPrimaryDark = 2131099701;
    }

    public static final class mipmap {
        private mipmap() {
        }

        public final static int ic_launcher = 2131689472;
    }
}
