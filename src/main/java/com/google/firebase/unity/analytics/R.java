package com.google.firebase.unity.analytics;

public final class R {

    public static final class anim {

        public static final int zinny_sdk_rotate = 0x7f040000;
    }

    public static final class array {

        public static final int com_kakao_accounts_array = 0x7f090000;

        public static final int kakao_game_android_permissions = 0x7f090001;
    }

    public static final class attr {

        public static final int buttonSize = 0x7f010003;

        public static final int circleCrop = 0x7f010002;

        public static final int colorScheme = 0x7f010004;

        public static final int imageAspectRatio = 0x7f010001;

        public static final int imageAspectRatioAdjust = 0x7f010000;

        public static final int scopeUris = 0x7f010005;
    }

    public static final class color {

        public static final int black = 0x7f07000a;

        public static final int com_kakao_account_button_background = 0x7f07000e;

        public static final int com_kakao_brown = 0x7f07000c;

        public static final int com_kakao_button_background_press = 0x7f070010;

        public static final int com_kakao_button_text_press = 0x7f07000d;

        public static final int com_kakao_cancel_button_background = 0x7f07000f;

        public static final int common_google_signin_btn_text_dark = 0x7f070021;

        public static final int common_google_signin_btn_text_dark_default = 0x7f070000;

        public static final int common_google_signin_btn_text_dark_disabled = 0x7f070001;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f070002;

        public static final int common_google_signin_btn_text_dark_pressed = 0x7f070003;

        public static final int common_google_signin_btn_text_light = 0x7f070022;

        public static final int common_google_signin_btn_text_light_default = 0x7f070004;

        public static final int common_google_signin_btn_text_light_disabled = 0x7f070005;

        public static final int common_google_signin_btn_text_light_focused = 0x7f070006;

        public static final int common_google_signin_btn_text_light_pressed = 0x7f070007;

        public static final int common_google_signin_btn_tint = 0x7f070023;

        public static final int payment_header = 0x7f07000b;

        public static final int translucence_black_30 = 0x7f070013;

        public static final int translucence_black_60 = 0x7f070012;

        public static final int translucence_black_70 = 0x7f070011;

        public static final int transparent = 0x7f070008;

        public static final int white = 0x7f070009;

        public static final int zinny_sdk_invitation_popup_topbar_bg = 0x7f070020;

        public static final int zinny_sdk_notification_gray_bg = 0x7f07001c;

        public static final int zinny_sdk_notification_gray_content_text = 0x7f07001e;

        public static final int zinny_sdk_notification_gray_time_text = 0x7f07001f;

        public static final int zinny_sdk_notification_gray_title_text = 0x7f07001d;

        public static final int zinny_sdk_notification_white_bg = 0x7f070018;

        public static final int zinny_sdk_notification_white_content_text = 0x7f07001a;

        public static final int zinny_sdk_notification_white_time_text = 0x7f07001b;

        public static final int zinny_sdk_notification_white_title_text = 0x7f070019;

        public static final int zinny_sdk_terms_agree_button_text = 0x7f070016;

        public static final int zinny_sdk_terms_agree_not_text = 0x7f070015;

        public static final int zinny_sdk_terms_agree_text = 0x7f070014;

        public static final int zinny_sdk_terms_agree_text_kakao = 0x7f070017;
    }

    public static final class dimen {

        public static final int action_bar_height = 0x7f080007;

        public static final int action_bar_item_width = 0x7f080008;

        public static final int com_kakao_padding = 0x7f08000b;

        public static final int com_kakao_profile_property_margin = 0x7f080009;

        public static final int com_kakao_profile_property_text = 0x7f08000a;

        public static final int init_dialog_bottom_margin = 0x7f08000c;

        public static final int init_dialog_height = 0x7f08000d;

        public static final int kakao_reach_ingame_navigation_bar_button_margin1_landscape = 0x7f080005;

        public static final int kakao_reach_ingame_navigation_bar_button_margin1_portrait = 0x7f080002;

        public static final int kakao_reach_ingame_navigation_bar_button_margin2_landscape = 0x7f080006;

        public static final int kakao_reach_ingame_navigation_bar_button_margin2_portrait = 0x7f080003;

        public static final int kakao_reach_ingame_navigation_bar_button_width_landscape = 0x7f080004;

        public static final int kakao_reach_ingame_navigation_bar_button_width_portrait = 0x7f080001;

        public static final int kakao_reach_ingame_navigation_bar_height = 0x7f080000;
    }

    public static final class drawable {

        public static final int app_banner = 0x7f020000;

        public static final int app_icon = 0x7f020001;

        public static final int btn_crop_operator = 0x7f020002;

        public static final int btn_crop_pressed = 0x7f020003;

        public static final int camera_crop_height = 0x7f020004;

        public static final int camera_crop_width = 0x7f020005;

        public static final int common_full_open_on_phone = 0x7f020006;

        public static final int common_google_signin_btn_icon_dark = 0x7f020007;

        public static final int common_google_signin_btn_icon_dark_focused = 0x7f020008;

        public static final int common_google_signin_btn_icon_dark_normal = 0x7f020009;

        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f02000a;

        public static final int common_google_signin_btn_icon_disabled = 0x7f02000b;

        public static final int common_google_signin_btn_icon_light = 0x7f02000c;

        public static final int common_google_signin_btn_icon_light_focused = 0x7f02000d;

        public static final int common_google_signin_btn_icon_light_normal = 0x7f02000e;

        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f02000f;

        public static final int common_google_signin_btn_text_dark = 0x7f020010;

        public static final int common_google_signin_btn_text_dark_focused = 0x7f020011;

        public static final int common_google_signin_btn_text_dark_normal = 0x7f020012;

        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f020013;

        public static final int common_google_signin_btn_text_disabled = 0x7f020014;

        public static final int common_google_signin_btn_text_light = 0x7f020015;

        public static final int common_google_signin_btn_text_light_focused = 0x7f020016;

        public static final int common_google_signin_btn_text_light_normal = 0x7f020017;

        public static final int common_google_signin_btn_text_light_normal_background = 0x7f020018;

        public static final int googleg_disabled_color_18 = 0x7f020019;

        public static final int googleg_standard_color_18 = 0x7f02001a;

        public static final int ic_128 = 0x7f02001b;

        public static final int ic_action_cancel_black = 0x7f02001c;

        public static final int ic_action_previous_item_black = 0x7f02001d;

        public static final int ic_rotate_left = 0x7f02001e;

        public static final int ic_rotate_right = 0x7f02001f;

        public static final int ic_small = 0x7f020020;

        public static final int indicator_autocrop = 0x7f020021;

        public static final int kakao_account_button_background = 0x7f020022;

        public static final int kakao_account_logo = 0x7f020023;

        public static final int kakao_cancel_button_background = 0x7f020024;

        public static final int kakao_close_button = 0x7f020025;

        public static final int kakao_default_profile_image = 0x7f020026;

        public static final int kakao_editable_profile = 0x7f020027;

        public static final int kakao_login_bar = 0x7f020028;

        public static final int kakao_login_button_background = 0x7f020029;

        public static final int kakao_login_symbol = 0x7f02002a;

        public static final int kakao_profile_boxbg = 0x7f02002b;

        public static final int kakao_reach_button_back = 0x7f02002c;

        public static final int kakao_reach_button_close = 0x7f02002d;

        public static final int kakao_reach_button_close_round = 0x7f02002e;

        public static final int kakao_reach_button_forward = 0x7f02002f;

        public static final int kakao_reach_button_home = 0x7f020030;

        public static final int kakao_reach_button_ingame_webview_newbadge = 0x7f020031;

        public static final int kakao_reach_button_ingame_webview_together = 0x7f020032;

        public static final int kakao_reach_button_refresh = 0x7f020033;

        public static final int kakao_reach_button_top = 0x7f020034;

        public static final int kakaoaccount_icon = 0x7f020035;

        public static final int kakaostory_icon = 0x7f020036;

        public static final int kakaotalk_icon = 0x7f020037;

        public static final int loading = 0x7f020038;

        public static final int login_bg_popup_box = 0x7f020039;

        public static final int login_bg_popup_fb = 0x7f02003a;

        public static final int login_bg_popup_google = 0x7f02003b;

        public static final int login_bg_popup_guest = 0x7f02003c;

        public static final int login_bg_popup_layer = 0x7f02003d;

        public static final int login_bg_popup_talk = 0x7f02003e;

        public static final int login_bg_start = 0x7f02003f;

        public static final int login_ico_close = 0x7f020040;

        public static final int login_ico_fb_blue = 0x7f020041;

        public static final int login_ico_fb_white = 0x7f020042;

        public static final int login_ico_google = 0x7f020043;

        public static final int login_ico_google_blue = 0x7f020044;

        public static final int login_ico_google_white = 0x7f020045;

        public static final int login_ico_guest = 0x7f020046;

        public static final int login_ico_guest_black = 0x7f020047;

        public static final int login_ico_talk_black = 0x7f020048;

        public static final int login_ico_talk_brown = 0x7f020049;

        public static final int login_img_logo = 0x7f02004a;

        public static final int login_img_popup_bar_fb = 0x7f02004b;

        public static final int login_img_popup_bar_google = 0x7f02004c;

        public static final int login_img_popup_bar_guest = 0x7f02004d;

        public static final int login_img_popup_bar_talk = 0x7f02004e;

        public static final int login_img_ryan = 0x7f02004f;

        public static final int login_img_ryan_land = 0x7f020050;

        public static final int popup_coupon_inputbox = 0x7f020051;

        public static final int popup_promotion_btn_check = 0x7f020052;

        public static final int popup_promotion_btn_checked = 0x7f020053;

        public static final int popup_promotion_btn_close = 0x7f020054;

        public static final int selector_crop_button = 0x7f020055;

        public static final int zinny_sdk_popup_bg = 0x7f020056;

        public static final int zinny_sdk_popup_bottom_bg = 0x7f020057;

        public static final int zinny_sdk_popup_bottom_bg_left = 0x7f020058;

        public static final int zinny_sdk_popup_bottom_bg_right = 0x7f020059;
    }

    public static final class id {

        public static final int DialogDoneBtn = 0x7f0b0043;

        public static final int DialogEditText = 0x7f0b0044;

        public static final int adjust_height = 0x7f0b0000;

        public static final int adjust_width = 0x7f0b0001;

        public static final int agreement_topbar_back = 0x7f0b000e;

        public static final int agreement_topbar_title = 0x7f0b000d;

        public static final int agreement_webview = 0x7f0b000f;

        public static final int auto = 0x7f0b0006;

        public static final int dark = 0x7f0b0007;

        public static final int dialog_web_topbar = 0x7f0b000c;

        public static final int discard = 0x7f0b0011;

        public static final int game_agreement = 0x7f0b000b;

        public static final int game_topbar_line = 0x7f0b0016;

        public static final int game_webview = 0x7f0b0017;

        public static final int icon_only = 0x7f0b0003;

        public static final int image = 0x7f0b0010;

        public static final int kakao_game_login_bottom = 0x7f0b0022;

        public static final int kakao_game_login_close = 0x7f0b001b;

        public static final int kakao_game_login_desc = 0x7f0b001d;

        public static final int kakao_game_login_idp_item = 0x7f0b0018;

        public static final int kakao_game_login_idp_item_icon = 0x7f0b0019;

        public static final int kakao_game_login_idp_item_name = 0x7f0b001a;

        public static final int kakao_game_login_idp_list = 0x7f0b0021;

        public static final int kakao_game_login_img = 0x7f0b0020;

        public static final int kakao_game_login_land_multi_item = 0x7f0b001f;

        public static final int kakao_game_login_land_single_item = 0x7f0b001e;

        public static final int kakao_game_login_title = 0x7f0b001c;

        public static final int kakao_game_sdk_logout_btn_cancel = 0x7f0b0029;

        public static final int kakao_game_sdk_logout_btn_ok = 0x7f0b002a;

        public static final int kakao_game_sdk_logout_desc = 0x7f0b0028;

        public static final int kakao_game_sdk_logout_idp = 0x7f0b0024;

        public static final int kakao_game_sdk_logout_idp_desc = 0x7f0b0026;

        public static final int kakao_game_sdk_logout_idp_icon = 0x7f0b0025;

        public static final int kakao_game_sdk_logout_idp_line = 0x7f0b0027;

        public static final int kakao_game_sdk_logout_title = 0x7f0b0023;

        public static final int kakao_login_activity_progress_bar = 0x7f0b002b;

        public static final int kakao_reach_ingame_back = 0x7f0b003a;

        public static final int kakao_reach_ingame_close = 0x7f0b0037;

        public static final int kakao_reach_ingame_forward = 0x7f0b003b;

        public static final int kakao_reach_ingame_home = 0x7f0b0039;

        public static final int kakao_reach_ingame_navigation_bar = 0x7f0b0038;

        public static final int kakao_reach_ingame_progreesbar = 0x7f0b0036;

        public static final int kakao_reach_ingame_refresh = 0x7f0b003c;

        public static final int kakao_reach_ingame_top = 0x7f0b003d;

        public static final int kakao_reach_ingame_webview = 0x7f0b0035;

        public static final int kakao_reach_ingame_webview_button = 0x7f0b0041;

        public static final int kakao_reach_ingame_webview_button_container = 0x7f0b0040;

        public static final int kakao_reach_ingame_webview_new_badge = 0x7f0b003f;

        public static final int kakao_reach_ingame_wevbview_imageview = 0x7f0b003e;

        public static final int light = 0x7f0b0008;

        public static final int mobile_input_dialog_id = 0x7f0b0042;

        public static final int none = 0x7f0b0002;

        public static final int payment_list_progress = 0x7f0b0033;

        public static final int payment_list_right_close_button = 0x7f0b0031;

        public static final int payment_list_title_text = 0x7f0b0032;

        public static final int payment_list_webview = 0x7f0b0034;

        public static final int payment_progress = 0x7f0b002f;

        public static final int payment_webview = 0x7f0b0030;

        public static final int progress_bar = 0x7f0b000a;

        public static final int relativeLayout1 = 0x7f0b0012;

        public static final int right_close_button = 0x7f0b002d;

        public static final int save = 0x7f0b0013;

        public static final int standard = 0x7f0b0004;

        public static final int title_layout = 0x7f0b002c;

        public static final int title_text = 0x7f0b002e;

        public static final int webview = 0x7f0b0009;

        public static final int webview_topbar_back = 0x7f0b0015;

        public static final int webview_topbar_title = 0x7f0b0014;

        public static final int wide = 0x7f0b0005;

        public static final int zinny_sdk_agreement_kakao = 0x7f0b0045;

        public static final int zinny_sdk_agreement_kakao_topbar_title = 0x7f0b0047;

        public static final int zinny_sdk_agreement_kakao_webview = 0x7f0b0049;

        public static final int zinny_sdk_coupon_input_cancel = 0x7f0b004b;

        public static final int zinny_sdk_coupon_input_submit = 0x7f0b004c;

        public static final int zinny_sdk_coupon_input_text = 0x7f0b004a;

        public static final int zinny_sdk_dialog_web = 0x7f0b004e;

        public static final int zinny_sdk_dialog_web_container = 0x7f0b004f;

        public static final int zinny_sdk_dialog_web_content = 0x7f0b0054;

        public static final int zinny_sdk_dialog_web_custom_container = 0x7f0b0055;

        public static final int zinny_sdk_dialog_web_layout = 0x7f0b0053;

        public static final int zinny_sdk_dialog_web_main = 0x7f0b004d;

        public static final int zinny_sdk_dialog_web_topbar = 0x7f0b0046;

        public static final int zinny_sdk_dialog_web_topbar_back = 0x7f0b0051;

        public static final int zinny_sdk_dialog_web_topbar_close = 0x7f0b0052;

        public static final int zinny_sdk_dialog_web_topbar_title = 0x7f0b0050;

        public static final int zinny_sdk_notification = 0x7f0b0056;

        public static final int zinny_sdk_notification_content = 0x7f0b005b;

        public static final int zinny_sdk_notification_icon = 0x7f0b0057;

        public static final int zinny_sdk_notification_time = 0x7f0b0059;

        public static final int zinny_sdk_notification_title = 0x7f0b005a;

        public static final int zinny_sdk_notification_top = 0x7f0b0058;

        public static final int zinny_sdk_progress_view = 0x7f0b005c;

        public static final int zinny_sdk_promotion_ending_popup_cancel = 0x7f0b0061;

        public static final int zinny_sdk_promotion_ending_popup_content = 0x7f0b005d;

        public static final int zinny_sdk_promotion_ending_popup_image = 0x7f0b005e;

        public static final int zinny_sdk_promotion_ending_popup_ok = 0x7f0b0060;

        public static final int zinny_sdk_promotion_ending_popup_progress = 0x7f0b005f;

        public static final int zinny_sdk_promotion_start_popup_bottom = 0x7f0b0064;

        public static final int zinny_sdk_promotion_start_popup_check = 0x7f0b0066;

        public static final int zinny_sdk_promotion_start_popup_check_image = 0x7f0b0067;

        public static final int zinny_sdk_promotion_start_popup_close = 0x7f0b0065;

        public static final int zinny_sdk_promotion_start_popup_image = 0x7f0b0062;

        public static final int zinny_sdk_promotion_start_popup_progress = 0x7f0b0063;

        public static final int zzinny_sdk_agreement_kakao_topbar_back = 0x7f0b0048;
    }

    public static final class integer {

        public static final int google_play_services_version = 0x7f050000;
    }

    public static final class layout {

        public static final int activity_kakao_webview = 0x7f030000;

        public static final int agreement_webview = 0x7f030001;

        public static final int cropimage = 0x7f030002;

        public static final int game_webview = 0x7f030003;

        public static final int kakao_game_sdk_login_item = 0x7f030004;

        public static final int kakao_game_sdk_login_land = 0x7f030005;

        public static final int kakao_game_sdk_login_land_multi_item = 0x7f030006;

        public static final int kakao_game_sdk_login_land_single_item = 0x7f030007;

        public static final int kakao_game_sdk_login_port = 0x7f030008;

        public static final int kakao_game_sdk_logout_popup = 0x7f030009;

        public static final int kakao_internal_login_activity = 0x7f03000a;

        public static final int kakao_login_layout = 0x7f03000b;

        public static final int kakao_payment_activity = 0x7f03000c;

        public static final int kakao_payment_list_activity = 0x7f03000d;

        public static final int kakao_reach_ingame_plusfriend_activity = 0x7f03000e;

        public static final int kakao_reach_ingame_webview_activity = 0x7f03000f;

        public static final int kakao_reach_ingame_webview_button = 0x7f030010;

        public static final int kakao_reach_ingame_webview_layout = 0x7f030011;

        public static final int main = 0x7f030012;

        public static final int mobile_input_dialog = 0x7f030013;

        public static final int zinny_sdk_agreement_kakao = 0x7f030014;

        public static final int zinny_sdk_coupon_popup = 0x7f030015;

        public static final int zinny_sdk_dialog_web_kakao = 0x7f030016;

        public static final int zinny_sdk_notification = 0x7f030017;

        public static final int zinny_sdk_progress = 0x7f030018;

        public static final int zinny_sdk_promotion_ending_popup = 0x7f030019;

        public static final int zinny_sdk_promotion_start_popup_land = 0x7f03001a;

        public static final int zinny_sdk_promotion_start_popup_port = 0x7f03001b;
    }

    public static final class string {

        public static final int Facebook_App_ID = 0x7f06009b;

        public static final int app_name = 0x7f060026;

        public static final int appsflyer_key = 0x7f06009c;

        public static final int cancel = 0x7f060093;

        public static final int close = 0x7f06002b;

        public static final int close_button = 0x7f060027;

        public static final int com_kakao_account_cancel = 0x7f06001e;

        public static final int com_kakao_alert_appKey = 0x7f060023;

        public static final int com_kakao_alert_install_kakaotalk = 0x7f060024;

        public static final int com_kakao_cancel_button = 0x7f060015;

        public static final int com_kakao_confirm_logout = 0x7f060013;

        public static final int com_kakao_confirm_unlink = 0x7f060018;

        public static final int com_kakao_kakaostory_account = 0x7f06001c;

        public static final int com_kakao_kakaotalk_account = 0x7f06001b;

        public static final int com_kakao_login_button = 0x7f060011;

        public static final int com_kakao_logout_button = 0x7f060012;

        public static final int com_kakao_ok_button = 0x7f060014;

        public static final int com_kakao_other_kakaoaccount = 0x7f06001d;

        public static final int com_kakao_profile_nickname = 0x7f060019;

        public static final int com_kakao_profile_userId = 0x7f06001a;

        public static final int com_kakao_tokeninfo_button = 0x7f060017;

        public static final int com_kakao_unlink_button = 0x7f060016;

        public static final int common_google_play_services_enable_button = 0x7f060001;

        public static final int common_google_play_services_enable_text = 0x7f060002;

        public static final int common_google_play_services_enable_title = 0x7f060003;

        public static final int common_google_play_services_install_button = 0x7f060004;

        public static final int common_google_play_services_install_text = 0x7f060005;

        public static final int common_google_play_services_install_title = 0x7f060006;

        public static final int common_google_play_services_notification_ticker = 0x7f060007;

        public static final int common_google_play_services_unknown_issue = 0x7f060000;

        public static final int common_google_play_services_unsupported_text = 0x7f060008;

        public static final int common_google_play_services_update_button = 0x7f060009;

        public static final int common_google_play_services_update_text = 0x7f06000a;

        public static final int common_google_play_services_update_title = 0x7f06000b;

        public static final int common_google_play_services_updating_text = 0x7f06000c;

        public static final int common_google_play_services_wear_update_text = 0x7f06000d;

        public static final int common_open_on_phone = 0x7f06000e;

        public static final int common_signin_button_text = 0x7f06000f;

        public static final int common_signin_button_text_long = 0x7f060010;

        public static final int core_com_kakao_sdk_loading = 0x7f060025;

        public static final int default_web_client_id = 0x7f060092;

        public static final int different_user_as_kakaotalk = 0x7f06002a;

        public static final int done = 0x7f060094;

        public static final int firebase_database_url = 0x7f06008b;

        public static final int gcm_defaultSenderId = 0x7f06008c;

        public static final int google_api_key = 0x7f06008f;

        public static final int google_app_id = 0x7f060091;

        public static final int google_crash_reporting_api_key = 0x7f060090;

        public static final int google_storage_bucket = 0x7f06008d;

        public static final int install_gshop_shortcut = 0x7f06002d;

        public static final int kakao_app_key = 0x7f060030;

        public static final int kakao_game_sdk_connect_agreement_cancel = 0x7f060053;

        public static final int kakao_game_sdk_connect_desc = 0x7f06003b;

        public static final int kakao_game_sdk_connect_idp = 0x7f06003c;

        public static final int kakao_game_sdk_connect_idp_kakao = 0x7f06003d;

        public static final int kakao_game_sdk_connect_popup_from_google = 0x7f06003f;

        public static final int kakao_game_sdk_connect_popup_title = 0x7f06003e;

        public static final int kakao_game_sdk_connect_title = 0x7f06003a;

        public static final int kakao_game_sdk_idp_facebook = 0x7f06004a;

        public static final int kakao_game_sdk_idp_google = 0x7f06004b;

        public static final int kakao_game_sdk_idp_googleplaygame = 0x7f06004d;

        public static final int kakao_game_sdk_idp_kakaocapri = 0x7f060049;

        public static final int kakao_game_sdk_idp_zd3 = 0x7f06004c;

        public static final int kakao_game_sdk_login_desc = 0x7f060036;

        public static final int kakao_game_sdk_login_idp = 0x7f060037;

        public static final int kakao_game_sdk_login_idp_guest = 0x7f060039;

        public static final int kakao_game_sdk_login_idp_guest_check_desc = 0x7f06004f;

        public static final int kakao_game_sdk_login_idp_guest_check_title = 0x7f06004e;

        public static final int kakao_game_sdk_login_idp_kakao = 0x7f060038;

        public static final int kakao_game_sdk_login_title = 0x7f060035;

        public static final int kakao_game_sdk_logout_btn = 0x7f060044;

        public static final int kakao_game_sdk_logout_desc = 0x7f060042;

        public static final int kakao_game_sdk_logout_desc_guest = 0x7f060043;

        public static final int kakao_game_sdk_logout_idp = 0x7f060041;

        public static final int kakao_game_sdk_logout_title = 0x7f060040;

        public static final int kakao_game_sdk_open_external_browser = 0x7f060050;

        public static final int kakao_game_sdk_open_external_browser_cancel = 0x7f060052;

        public static final int kakao_game_sdk_open_external_browser_ok = 0x7f060051;

        public static final int kakao_game_sdk_unregister_btn = 0x7f060048;

        public static final int kakao_game_sdk_unregister_desc = 0x7f060046;

        public static final int kakao_game_sdk_unregister_desc_kakao = 0x7f060047;

        public static final int kakao_game_sdk_unregister_title = 0x7f060045;

        public static final int kakao_game_sdk_version = 0x7f060054;

        public static final int kakao_scheme = 0x7f060031;

        public static final int teltarix_scheme = 0x7f06009a;

        public static final int kakaolink_host = 0x7f060033;

        public static final int kakaopay_failed_by_unknown_error = 0x7f060029;

        public static final int kakaostory_host = 0x7f060034;

        public static final int kakaotalk_host = 0x7f060032;

        public static final int new_order = 0x7f060028;

        public static final int no = 0x7f06002e;

        public static final int no_storage_card = 0x7f060097;

        public static final int not_enough_space = 0x7f060098;

        public static final int payment_list = 0x7f06002c;

        public static final int preparing_card = 0x7f060096;

        public static final int project_id = 0x7f06008e;

        public static final int save = 0x7f060099;

        public static final int saving_image = 0x7f060095;

        public static final int txt_open_browser = 0x7f060021;

        public static final int txt_open_button = 0x7f060022;

        public static final int txt_web_view_update = 0x7f06001f;

        public static final int txt_web_view_update_button = 0x7f060020;

        public static final int yes = 0x7f06002f;

        public static final int zinny_sdk_app_finish = 0x7f060066;

        public static final int zinny_sdk_app_service_status_close = 0x7f06005b;

        public static final int zinny_sdk_app_update_button_later = 0x7f06005e;

        public static final int zinny_sdk_app_update_button_now = 0x7f06005f;

        public static final int zinny_sdk_app_update_recommended = 0x7f06005d;

        public static final int zinny_sdk_app_update_required = 0x7f06005c;

        public static final int zinny_sdk_common_button_cancel = 0x7f060059;

        public static final int zinny_sdk_common_button_detail = 0x7f06005a;

        public static final int zinny_sdk_common_button_ok = 0x7f060058;

        public static final int zinny_sdk_coupon_error_ddos = 0x7f060075;

        public static final int zinny_sdk_coupon_error_empty = 0x7f06006d;

        public static final int zinny_sdk_coupon_error_exceed = 0x7f060072;

        public static final int zinny_sdk_coupon_error_expired = 0x7f060071;

        public static final int zinny_sdk_coupon_error_invalid = 0x7f06006e;

        public static final int zinny_sdk_coupon_error_not_owner = 0x7f060073;

        public static final int zinny_sdk_coupon_error_progress = 0x7f060076;

        public static final int zinny_sdk_coupon_error_server = 0x7f060074;

        public static final int zinny_sdk_coupon_error_soldout = 0x7f060070;

        public static final int zinny_sdk_coupon_error_used = 0x7f06006f;

        public static final int zinny_sdk_coupon_popup_desc = 0x7f06006a;

        public static final int zinny_sdk_coupon_popup_title = 0x7f060069;

        public static final int zinny_sdk_coupon_success = 0x7f06006c;

        public static final int zinny_sdk_error = 0x7f06006b;

        public static final int zinny_sdk_error_msg_auth = 0x7f060081;

        public static final int zinny_sdk_error_msg_common = 0x7f060080;

        public static final int zinny_sdk_error_msg_connect = 0x7f060082;

        public static final int zinny_sdk_error_msg_login_forbidden = 0x7f060083;

        public static final int zinny_sdk_error_msg_network = 0x7f06007f;

        public static final int zinny_sdk_error_system_webview = 0x7f060088;

        public static final int zinny_sdk_error_system_webview_update = 0x7f060089;

        public static final int zinny_sdk_kakao_agreement_push_all_on = 0x7f060087;

        public static final int zinny_sdk_kakao_agreement_push_data_foramt = 0x7f060084;

        public static final int zinny_sdk_kakao_agreement_push_night_on = 0x7f060086;

        public static final int zinny_sdk_kakao_agreement_push_player_on = 0x7f060085;

        public static final int zinny_sdk_maintenance_remain_time = 0x7f06008a;

        public static final int zinny_sdk_notification_time_format = 0x7f060078;

        public static final int zinny_sdk_permission_denied = 0x7f06007a;

        public static final int zinny_sdk_permission_denied_forever = 0x7f06007b;

        public static final int zinny_sdk_permission_guide = 0x7f060079;

        public static final int zinny_sdk_player_punishment = 0x7f060060;

        public static final int zinny_sdk_player_punishment_date_format = 0x7f060062;

        public static final int zinny_sdk_player_punishment_forever = 0x7f060061;

        public static final int zinny_sdk_player_unregister = 0x7f060063;

        public static final int zinny_sdk_player_unregister_no = 0x7f060065;

        public static final int zinny_sdk_player_unregister_restore = 0x7f060064;

        public static final int zinny_sdk_promotion_ending_popup_title = 0x7f060068;

        public static final int zinny_sdk_promotion_error_not_exist = 0x7f060077;

        public static final int zinny_sdk_promotion_starting_popup_check = 0x7f060067;

        public static final int zinny_sdk_promotion_url_achieved = 0x7f06007d;

        public static final int zinny_sdk_promotion_url_already_achieved = 0x7f06007e;

        public static final int zinny_sdk_promotion_url_ended = 0x7f06007c;

        public static final int zinny_sdk_reach_kakao_age_check_failed = 0x7f060057;

        public static final int zinny_sdk_reach_kakao_age_check_guide = 0x7f060056;

        public static final int zinny_sdk_reach_kakao_age_limit = 0x7f060055;
    }

    public static final class style {

        public static final int AppTheme = 0x7f0a0000;

        public static final int CropButton = 0x7f0a0003;

        public static final int NewDialog = 0x7f0a0004;

        public static final int UnityThemeSelector = 0x7f0a0005;

        public static final int WebViewBaseTheme = 0x7f0a0002;

        public static final int payment_webview = 0x7f0a0001;
    }

    public static final class styleable {

        public static final int[] LoadingImageView = { 0x7f010000, 0x7f010001, 0x7f010002 };

        public static final int LoadingImageView_circleCrop = 2;

        public static final int LoadingImageView_imageAspectRatio = 1;

        public static final int LoadingImageView_imageAspectRatioAdjust = 0;

        public static final int[] SignInButton = { 0x7f010003, 0x7f010004, 0x7f010005 };

        public static final int SignInButton_buttonSize = 0;

        public static final int SignInButton_colorScheme = 1;

        public static final int SignInButton_scopeUris = 2;
    }
}
