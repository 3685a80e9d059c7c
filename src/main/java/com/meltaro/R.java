package com.meltaro;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int black=0x7f050002;
        public static final int lead_pencil=0x7f050003;
        public static final int light_blue=0x7f050001;
        public static final int white=0x7f050000;
    }
    public static final class drawable {
        public static final int aa=0x7f020000;
        public static final int background=0x7f020001;
        public static final int background1=0x7f020002;
        public static final int background_btn=0x7f020003;
        public static final int btn=0x7f020004;
        public static final int btn_background=0x7f020005;
        public static final int btn_check_facebook=0x7f020006;
        public static final int close=0x7f020007;
        public static final int facebook=0x7f020008;
        public static final int facebook_icon=0x7f020009;
        public static final int help_screen=0x7f02000a;
        public static final int ic_facebook_off=0x7f02000b;
        public static final int ic_facebook_on=0x7f02000c;
        public static final int icon=0x7f02000d;
        public static final int icon_contact_us=0x7f02000e;
        public static final int icon_exit=0x7f02000f;
        public static final int icon_share=0x7f020010;
        public static final int icon_sms=0x7f020011;
        public static final int im1=0x7f020012;
        public static final int im2=0x7f020013;
        public static final int im3=0x7f020014;
        public static final int im4=0x7f020015;
        public static final int left=0x7f020016;
        public static final int more_app=0x7f020017;
        public static final int newgui=0x7f020018;
        public static final int pic_icon=0x7f020019;
        public static final int pics=0x7f02001a;
        public static final int pressed1=0x7f02001b;
        public static final int pressed2=0x7f02001c;
        public static final int pressed3=0x7f02001d;
        public static final int pressed4=0x7f02001e;
        public static final int right=0x7f02001f;
        public static final int share=0x7f020020;
        public static final int sms=0x7f020021;
        public static final int sms_icon=0x7f020022;
        public static final int smstofacebook_icon2=0x7f020023;
        public static final int status=0x7f020024;
        public static final int status_icon=0x7f020025;
        public static final int twitter=0x7f020026;
        public static final int twitter1=0x7f020027;
        public static final int user=0x7f020028;
        public static final int vid_icon=0x7f020029;
        public static final int video=0x7f02002a;
        public static final int whats1=0x7f02002b;
        public static final int wid_icon=0x7f02002c;
        public static final int widget_bg=0x7f02002d;
        public static final int translucent_background=0x7f02002e;
    }
    public static final class id {
        public static final int Button_gui_help=0x7f090015;
        public static final int Button_gui_login=0x7f090016;
        public static final int ImageButton_wicon=0x7f090038;
        public static final int ImageButton_wpic=0x7f09003d;
        public static final int ImageButton_wshare=0x7f09003a;
        public static final int ImageButton_wsms=0x7f09003e;
        public static final int ImageButton_wstatus=0x7f090039;
        public static final int ImageButton_wvid=0x7f09003c;
        public static final int LinearLayout_sms=0x7f090034;
        public static final int adView=0x7f09001b;
        public static final int adView1=0x7f090012;
        public static final int button_help=0x7f090014;
        public static final int button_moretext_ok=0x7f09001f;
        public static final int button_ok=0x7f09001e;
        public static final int button_picture=0x7f090032;
        public static final int button_selectpost1=0x7f090009;
        public static final int button_sms_post=0x7f09002c;
        public static final int button_smspost=0x7f090033;
        public static final int button_upload_pic=0x7f090026;
        public static final int button_video=0x7f090037;
        public static final int char_count=0x7f09002a;
        public static final int checkBox_facebook1=0x7f090003;
        public static final int checkBox_fb_pic=0x7f090027;
        public static final int checkBox_sms_facebook=0x7f09002d;
        public static final int checkBox_sms_twitter=0x7f09002e;
        public static final int checkBox_tw_pic=0x7f090028;
        public static final int checkBox_twitter1=0x7f090007;
        public static final int contactUs=0x7f09003f;
        public static final int editText_pic=0x7f090031;
        public static final int editText_pictext=0x7f090023;
        public static final int editText_smspost=0x7f09002f;
        public static final int exit=0x7f090042;
        public static final int imageView1=0x7f090001;
        public static final int imageView2=0x7f090005;
        public static final int imageView_Psms=0x7f09000d;
        public static final int imageView_Upicture=0x7f09000f;
        public static final int imageView_Ustatus=0x7f09000b;
        public static final int imageView_Uvideo=0x7f090011;
        public static final int imageView_gui_picture=0x7f09001a;
        public static final int imageView_gui_sms=0x7f090018;
        public static final int imageView_gui_status=0x7f090019;
        public static final int imageView_gui_vid=0x7f090017;
        public static final int imageView_left=0x7f090021;
        public static final int imageView_pic=0x7f090020;
        public static final int imageView_right=0x7f090022;
        public static final int imageView_transeparent=0x7f090013;
        public static final int linearLayout1=0x7f090000;
        public static final int linearLayout1_widget=0x7f09003b;
        public static final int linearLayout2=0x7f090004;
        public static final int linearLayout3=0x7f090008;
        public static final int linearLayout31=0x7f090024;
        public static final int linearLayout4=0x7f09000c;
        public static final int linearLayout5=0x7f09000e;
        public static final int linearLayout6=0x7f090010;
        public static final int linearLayout7=0x7f090025;
        public static final int linearLayout_smspost=0x7f090030;
        public static final int moreApps=0x7f090041;
        public static final int post=0x7f09002b;
        public static final int scrollView1=0x7f09001c;
        public static final int share=0x7f090040;
        public static final int sms_review=0x7f090029;
        public static final int smslist=0x7f090035;
        public static final int textView1=0x7f090002;
        public static final int textView2=0x7f090006;
        public static final int textView_Nlog=0x7f09000a;
        public static final int textView_more_help=0x7f09001d;
        public static final int videoView1=0x7f090036;
    }
    public static final class layout {
        public static final int custom_dialog=0x7f030000;
        public static final int gui=0x7f030001;
        public static final int help=0x7f030002;
        public static final int main=0x7f030003;
        public static final int more_help=0x7f030004;
        public static final int more_help_text=0x7f030005;
        public static final int picture=0x7f030006;
        public static final int post=0x7f030007;
        public static final int smspost=0x7f030008;
        public static final int twitter_layout=0x7f03000a;
        public static final int video=0x7f03000b;
        public static final int widget_layout=0x7f03000c;
        public static final int translucent_background=0x7f030009;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class string {
        public static final int app_name=0x7f060001;
        public static final int hello=0x7f060000;
        public static final int eula_accept=0x7f060003;
        public static final int eula_refuse=0x7f060004;
        public static final int eula_title=0x7f060002;
    }
    public static final class style {
        public static final int Theme_Translucent=0x7f070000;
        public static final int Theme_Translucent1=0x7f070001;
    }
    public static final class xml {
        public static final int meltaro_widget=0x7f040000;
    }
}
