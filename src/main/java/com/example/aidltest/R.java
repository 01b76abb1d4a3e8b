package com.example.aidltest;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static final int activity_horizontal_margin=0x7f050000;
        public static final int activity_vertical_margin=0x7f050001;
        public static final int new_text_size=0x7f050002;
    }
    public static final class drawable {
        public static final int back_black=0x7f020000;
        public static final int bg=0x7f020001;
        public static final int ic_launcher=0x7f020002;
        public static final int logo=0x7f020003;
        public static final int print=0x7f020004;
        public static final int timg1=0x7f020005;
        public static final int timg2=0x7f020006;
        public static final int timg3=0x7f020007;
    }
    public static final class id {
        public static final int action_settings=0x7f090040;
        public static final int aid_add=0x7f09003e;
        public static final int aid_modify=0x7f09003f;
        public static final int back_to_desktop=0x7f09000e;
        public static final int btn=0x7f090000;
        public static final int btn1=0x7f090001;
        public static final int btn10=0x7f090009;
        public static final int btn11=0x7f09000a;
        public static final int btn12=0x7f09000b;
        public static final int btn13=0x7f09000c;
        public static final int btn14=0x7f09000d;
        public static final int btn2=0x7f090002;
        public static final int btn3=0x7f090003;
        public static final int btn4=0x7f090004;
        public static final int btn5=0x7f090005;
        public static final int btn6=0x7f090006;
        public static final int btn8=0x7f090007;
        public static final int btn9=0x7f090008;
        public static final int check_effect_flag=0x7f09003c;
        public static final int check_support_online_pin=0x7f09003a;
        public static final int check_support_part=0x7f09003b;
        public static final int input_5F2A_code=0x7f090031;
        public static final int input_5F36_code=0x7f090032;
        public static final int input_9F01_AI=0x7f090023;
        public static final int input_9F09_appVN=0x7f090029;
        public static final int input_9F15_MCC=0x7f090026;
        public static final int input_9F16_MI=0x7f090028;
        public static final int input_9F1C_termid=0x7f090034;
        public static final int input_9F1D=0x7f090038;
        public static final int input_9F3C_TRCC=0x7f09002b;
        public static final int input_9F3D_TRCE=0x7f09002c;
        public static final int input_9F4E_name=0x7f090035;
        public static final int input_DefaultTDOL=0x7f09002e;
        public static final int input_DefualtDDOL=0x7f09002f;
        public static final int input_MTP=0x7f090020;
        public static final int input_TAC_Default=0x7f09001a;
        public static final int input_TAC_Denial=0x7f09001c;
        public static final int input_TAC_Online=0x7f09001d;
        public static final int input_TFL=0x7f090019;
        public static final int input_TP=0x7f090022;
        public static final int input_aid=0x7f090013;
        public static final int input_aidLabel=0x7f090014;
        public static final int input_application_name=0x7f090016;
        public static final int input_pos_entry_mode=0x7f090025;
        public static final int input_threshold_Value=0x7f09001f;
        public static final int line1=0x7f090012;
        public static final int line10=0x7f09002d;
        public static final int line11=0x7f090030;
        public static final int line12=0x7f090033;
        public static final int line13=0x7f090036;
        public static final int line14=0x7f090039;
        public static final int line15=0x7f09003d;
        public static final int line2=0x7f090015;
        public static final int line3=0x7f090018;
        public static final int line4=0x7f09001b;
        public static final int line5=0x7f09001e;
        public static final int line6=0x7f090021;
        public static final int line7=0x7f090024;
        public static final int line8=0x7f090027;
        public static final int line9=0x7f09002a;
        public static final int menuactivitytitle=0x7f09000f;
        public static final int password=0x7f090010;
        public static final int priority=0x7f090017;
        public static final int spinner_AID=0x7f090037;
        public static final int title_actionbar=0x7f090011;
    }
    public static final class layout {
        public static final int activity_main=0x7f030000;
        public static final int base_setting_title=0x7f030001;
        public static final int dialog=0x7f030002;
        public static final int test_main=0x7f030003;
    }
    public static final class menu {
        public static final int main=0x7f080000;
    }
    public static final class raw {
        public static final int aaa=0x7f040000;
    }
    public static final class string {
        public static final int action_settings=0x7f060002;
        public static final int app_name=0x7f060000;
        public static final int button10=0x7f06000a;
        public static final int button11=0x7f06000b;
        public static final int button12=0x7f06000c;
        public static final int button13=0x7f06000d;
        public static final int button14=0x7f06000e;
        public static final int button15=0x7f06000f;
        public static final int button3=0x7f060003;
        public static final int button4=0x7f060004;
        public static final int button5=0x7f060005;
        public static final int button6=0x7f060006;
        public static final int button7=0x7f060007;
        public static final int button8=0x7f060008;
        public static final int button9=0x7f060009;
        public static final int dialog_cancel=0x7f060012;
        public static final int dialog_ok=0x7f060011;
        public static final int hello_world=0x7f060001;
        public static final int keycode_password=0x7f060010;
        public static final int password_error=0x7f060013;
        public static final int print_status_error=0x7f060015;
        public static final int print_status_ok=0x7f060014;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f070000;
        public static final int AppTheme=0x7f070001;
    }
}
