package com.zenbevio.csharp;

/** Resource ids used by the classes of this package.
 */

public final class R
{
    private R() {}

    public static final class drawable
    {
        private drawable() {}

        public static int happibibts_01 = 0x7f070107;
        public static int happibibts_02 = 0x7f070108;
        public static int happibibts_03 = 0x7f070109;
        public static int happibibts_04 = 0x7f07010a;
        public static int happibibts_05 = 0x7f07010b;
        public static int happibibts_06 = 0x7f07010c;
        public static int happibibts_07 = 0x7f07010d;
        public static int happibibts_08 = 0x7f07010e;
        public static int happibibts_09 = 0x7f07010f;
        public static int happibibts_10 = 0x7f070110;
        public static int happibibts_11 = 0x7f070111;
        public static int happibibts_12 = 0x7f070112;
        public static int happibibts_13 = 0x7f070113;
        public static int happibibts_14 = 0x7f070114;
        public static int happibibts_15 = 0x7f070115;
        public static int happibibts_16 = 0x7f070116;
        public static int happibibts_17 = 0x7f070117;
        public static int happibibts_18 = 0x7f070118;
        public static int happibibts_19 = 0x7f070119;
        public static int happibibts_20 = 0x7f07011a;
        public static int happibibts_21 = 0x7f07011b;
        public static int happibibts_22 = 0x7f07011c;
        public static int happibibts_23 = 0x7f07011d;
        public static int happibibts_24 = 0x7f07011e;
        public static int happibibts_25 = 0x7f07011f;
        public static int happibibts_26 = 0x7f070120;
        public static int happibibts_27 = 0x7f070121;
        public static int happibibts_28 = 0x7f070122;
        public static int happibibts_29 = 0x7f070123;
        public static int happibibts_30 = 0x7f070124;
        public static int happibibts_31 = 0x7f070125;
        public static int happibibts_32 = 0x7f070126;
        public static int happibibts_33 = 0x7f070127;
        public static int happibibts_34 = 0x7f070128;
        public static int happibibts_35 = 0x7f070129;
        public static int happibibts_36 = 0x7f07012a;
        public static int happibibts_37 = 0x7f07012b;
        public static int happibibts_38 = 0x7f07012c;
        public static int happibibts_39 = 0x7f07012d;
        public static int happibibts_40 = 0x7f07012e;
        public static int happibibts_41 = 0x7f07012f;
        public static int happibibts_42 = 0x7f070130;
        public static int happibibts_43 = 0x7f070131;
        public static int happibibts_44 = 0x7f070132;
        public static int happibibts_45 = 0x7f070133;
        public static int happibibts_46 = 0x7f070134;
        public static int happibibts_47 = 0x7f070135;
        public static int happibibts_48 = 0x7f070136;
        public static int happibibts_49 = 0x7f070137;
        public static int happibibts_50 = 0x7f070138;
        public static int splash_ani = 0x7f0701a3;
    }

    public static final class string
    {
        private string() {}

        public static int FreeformWindowOrientation_landscape = 0x7f110001;
        public static int FreeformWindowOrientation_portrait = 0x7f110002;
        public static int FreeformWindowSize_maximize = 0x7f110003;
        public static int FreeformWindowSize_phone = 0x7f110004;
        public static int FreeformWindowSize_tablet = 0x7f110005;
        public static int app_name = 0x7f11009a;
        public static int applovin_id = 0x7f11009c;
        public static int com_crashlytics_android_build_id = 0x7f1100ae;
        public static int default_web_client_id = 0x7f1100d9;
        public static int facebook_app_id = 0x7f1100ec;
        public static int facebook_client_token = 0x7f1100ed;
        public static int fb_login_protocol_scheme = 0x7f1100ee;
        public static int game_view_content_description = 0x7f1100f0;
        public static int gcm_defaultSenderId = 0x7f1100f1;
        public static int google_api_key = 0x7f1100f2;
        public static int google_app_id = 0x7f1100f3;
        public static int google_application_id = 0x7f1100f4;
        public static int google_crash_reporting_api_key = 0x7f1100f5;
        public static int google_storage_bucket = 0x7f1100f6;
        public static int google_web_server_id = 0x7f1100f7;
        public static int notification_content_box = 0x7f11016a;
        public static int notification_content_cooking = 0x7f11016b;
        public static int notification_content_creator = 0x7f11016c;
        public static int notification_content_energy = 0x7f11016d;
        public static int notification_content_offline = 0x7f11016e;
        public static int project_id = 0x7f110174;
    }

    public static final class mipmap
    {
        private mipmap() {}

        public static int app_icon = 0x7f0e0000;
        public static int app_icon_round = 0x7f0e0001;
        public static int ic_launcher_background = 0x7f0e0003;
        public static int ic_launcher_foreground = 0x7f0e0004;
        public static int ic_small_icon = 0x7f0e0005;
    }

    public static final class style
    {
        private style() {}

        public static int BaseUnityTheme = 0x7f120122;
        public static int UnityThemeSelector = 0x7f120338;
        public static int UnityThemeSelector_Translucent = 0x7f120339;
    }

    public static final class id
    {
        private id() {}

        public static int unitySurfaceView = 0x7f080325;
    }

}
