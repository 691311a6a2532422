package com.norrodor.app.tensei_jingo_reader;

public final class R {
    public static final class attr {
        public static final int background=0x7f010000;
    }
    public static final class drawable {
        public static final int button=0x7f020000;
        public static final int credit_yahoo=0x7f020001;
        public static final int gra_cyan=0x7f020002;
        public static final int icon=0x7f020003;
        public static final int row_sel_back=0x7f020004;
    }
    public static final class id {
        public static final int ad=0x7f070006;
        public static final int adView=0x7f070009;
        public static final int btn_down=0x7f070002;
        public static final int btn_read=0x7f07000b;
        public static final int btn_up=0x7f070001;
        public static final int info_layout=0x7f070007;
        public static final int list_keyword=0x7f070000;
        public static final int ll_watch_num=0x7f070003;
        public static final int menu_info=0x7f07000f;
        public static final int menu_settings=0x7f07000e;
        public static final int spn_date_select=0x7f07000a;
        public static final int txt_kanji=0x7f07000c;
        public static final int txt_kanji_yomi=0x7f07000d;
        public static final int txt_row=0x7f070004;
        public static final int txt_ver=0x7f070008;
        public static final int webview=0x7f070005;
    }
    public static final class layout {
        public static final int column=0x7f030000;
        public static final int column_row=0x7f030001;
        public static final int dictionary=0x7f030002;
        public static final int information=0x7f030003;
        public static final int main=0x7f030004;
        public static final int yomi_row=0x7f030005;
    }
    public static final class menu {
        public static final int menu=0x7f060000;
    }
    public static final class string {
        public static final int app_name=0x7f050000;
        public static final int key_column_row=0x7f050009;
        public static final int key_keyword=0x7f05000f;
        public static final int key_notify=0x7f05000e;
        public static final int key_notify_ringtone=0x7f05000d;
        public static final int key_notify_time=0x7f05000b;
        public static final int key_notify_time_def=0x7f05000c;
        public static final int key_yomi=0x7f05000a;
        public static final int str_btn_down=0x7f050005;
        public static final int str_btn_read=0x7f050001;
        public static final int str_btn_up=0x7f050004;
        public static final int str_dictionary_url=0x7f050010;
        public static final int str_error=0x7f050008;
        public static final int str_link_url=0x7f050012;
        public static final int str_notify=0x7f050006;
        public static final int str_notify_comment=0x7f050007;
        public static final int str_title_contents=0x7f050003;
        public static final int str_title_yomi=0x7f050002;
        public static final int str_toppage_url=0x7f050011;
    }
    public static final class styleable {
        public static final int[] TGAdView = {
            0x7f010000
        };
        public static final int TGAdView_background = 0;
    };
    public static final class xml {
        public static final int pref=0x7f040000;
    }
}
