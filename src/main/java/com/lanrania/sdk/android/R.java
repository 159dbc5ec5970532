package com.lanrania.sdk.android;

public final class R {

    public static final class drawable {
        public static final int icon = 2130837532;
        public static final int land_moregames_button = 2130837533;
        public static final int moregames_button = 2130837534;
        public static final int offline_banner_fullsize = 2130837535;
        public static final int offline_banner_phone = 2130837536;
        public static final int offline_banner_tablet = 2130837537;
        public static final int pause = 2130837538;
        public static final int play = 2130837539;
        public static final int xbutton = 2130837540;
        public static final int zoomin = 2130837541;
        public static final int zoomout = 2130837542;
    }

    public static final class id {
        public static final int error_console = 2131099656;
        public static final int fullscreen_custom_content = 2131099655;
        public static final int gl_surfaceview = 2131099660;
        public static final int land_moregames_button = 2131099649;
        public static final int layout = 2131099658;
        public static final int main_content = 2131099657;
        public static final int moregames_button = 2131099648;
        public static final int progress_indicator = 2131099664;
        public static final int textField = 2131099659;
    }

    public static final class layout {
        public static final int custom_screen = 2130903040;
        public static final int main = 2130903041;
        public static final int video_loading_progress = 2130903043;
    }

    public static final class raw {
        public static final int default_video_poster = 2130968576;
    }

    public static final class string {
        public static final int app_name = 2131034118;
        public static final int loading_video = 2131034119;
        public static final int moregames_webview_activity_listener = 2131034112;
        public static final int moregames_webview_game_activity_class = 2131034113;
        public static final int moregames_webview_game_orientation = 2131034116;
        public static final int moregames_webview_source_orientation = 2131034115;
        public static final int moregames_webview_url_prefix = 2131034114;
        public static final int xperiaplay_moregames_webview_activity_orientation = 2131034117;
    }
}
