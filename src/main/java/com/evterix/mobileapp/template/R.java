package com.evterix.mobileapp.template;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class drawable {
        
        public static final int bg_splashscreen=0x7f020000;
        public static final int ic_browser=0x7f020001;
        public static final int ic_close=0x7f020002;
        public static final int ic_launcher=0x7f020003;
        public static final int ic_menu_copy_holo_light=0x7f020004;
    }
    public static final class id {
        
        public static final int copy_link=0x7f080005;
        public static final int externalBrowser=0x7f080000;
        public static final int imageViewSplashScreen=0x7f080004;
        public static final int loadingOverlay=0x7f080001;
        public static final int open_in_browser=0x7f080006;
        public static final int progressBar=0x7f080002;
        public static final int webView=0x7f080003;
    }
    public static final class layout {
        
        public static final int external_browser=0x7f030000;
        public static final int loading_dialog=0x7f030001;
        public static final int main=0x7f030002;
        public static final int splash_screen=0x7f030003;
    }
    public static final class menu {
        
        public static final int external_browser_menu=0x7f070000;
    }
    public static final class string {
        
        public static final int account_type=0x7f05000b;
        public static final int action_copy_to_clipboard=0x7f050000;
        public static final int action_open_in_browser=0x7f050001;
        public static final int app_name=0x7f05000c;
        public static final int app_url_scheme=0x7f05000d;
        public static final int bank_id_app_not_found=0x7f05000a;
        public static final int cancel=0x7f050002;
        public static final int choose_image=0x7f050003;
        public static final int confirm_quit=0x7f050004;
        public static final int download_started=0x7f050005;
        public static final int fps_base_url=0x7f05000e;
        public static final int no_connection_button_text_refresh=0x7f050006;
        public static final int no_connection_dialog_title=0x7f050007;
        public static final int ok=0x7f050008;
        public static final int public_site_identifier=0x7f05000f;
        public static final int public_site_path=0x7f050010;
        public static final int quit=0x7f050009;
    }
    public static final class style {
        public static final int BrowserActivity=0x7f060000;
        public static final int SpinnerDialog=0x7f060001;
    }
    public static final class xml {
        public static final int authenticator=0x7f040000;
    }
}
