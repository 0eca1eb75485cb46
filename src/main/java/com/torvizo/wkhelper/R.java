package com.torvizo.wkhelper;

public final class R {
    public static final class anim {
        public static final int cache_rotate_anim = 2130771968;
        public static final int home_bg_fade_in = 2130771969;
        public static final int home_bg_fade_out = 2130771970;
        public static final int pause_btn_scale_anim = 2130771971;
        public static final int power_boot_remind_out = 2130771972;
        public static final int slide_in_down = 2130771973;
        public static final int slide_in_from_left = 2130771974;
        public static final int slide_in_from_right = 2130771975;
        public static final int slide_in_up = 2130771976;
        public static final int slide_out_down = 2130771977;
        public static final int slide_out_from_left = 2130771978;
        public static final int slide_out_from_right = 2130771979;
        public static final int slide_out_up = 2130771980;
        public static final int tv_main_ment_anim = 2130771981;
    }

    public static final class array {
        public static final int clear_memory_white_list = 2130837504;
    }

    public static final class attr {
        public static final int minTextSize = 2130903040;
        public static final int precision = 2130903041;
        public static final int sizeToFit = 2130903042;
    }

    public static final class color {
        public static final int balloon_color = 2130968576;
        public static final int button = 2130968577;
        public static final int button_focused = 2130968578;
        public static final int button_pressed = 2130968579;
        public static final int c2_80 = 2130968580;
        public static final int c5 = 2130968581;
        public static final int c7 = 2130968582;
        public static final int cache_clean_text_color = 2130968583;
        public static final int calorie_text_color = 2130968584;
        public static final int caloriebgcolor = 2130968585;
        public static final int color_444444 = 2130968586;
        public static final int color_45474b = 2130968587;
        public static final int color_50eeeeee = 2130968588;
        public static final int color_a3a4a8 = 2130968589;
        public static final int color_b0976b = 2130968590;
        public static final int color_e61d7cfe = 2130968591;
        public static final int color_eeeeee = 2130968592;
        public static final int composing_color_idle = 2130968593;
        public static final int contentTextColor = 2130968594;
        public static final int defaultColor = 2130968595;
        public static final int download_faild = 2130968596;
        public static final int download_normal = 2130968597;
        public static final int download_progressbar = 2130968598;
        public static final int download_success = 2130968599;
        public static final int eye_mode_def_color = 2130968600;
        public static final int footnote_color = 2130968601;
        public static final int ime_dialog_bgcolor = 2130968602;
        public static final int ime_dialog_black = 2130968603;
        public static final int ime_dialog_blue = 2130968604;
        public static final int ime_dialog_btn_bgcolor = 2130968605;
        public static final int ime_dialog_btn_bgcolor_selected = 2130968606;
        public static final int ime_dialog_btn_stroke = 2130968607;
        public static final int ime_dialog_btn_stroke_selected = 2130968608;
        public static final int ime_dialog_txtcolor = 2130968609;
        public static final int ime_dialog_txtcolor_selected = 2130968610;
        public static final int label_color = 2130968611;
        public static final int line = 2130968612;
        public static final int mediaplayer_controller = 2130968613;
        public static final int player_about_ver_txt_color = 2130968614;
        public static final int player_indicator_item_selected_color = 2130968615;
        public static final int player_item_bg_origin_color = 2130968616;
        public static final int player_item_bg_origin_color2 = 2130968617;
        public static final int player_item_bg_target_color = 2130968618;
        public static final int player_item_txt_selector = 2130968619;
        public static final int processColor = 2130968620;
        public static final int progress_color = 2130968621;
        public static final int recommended_candidate_color = 2130968622;
        public static final int ss_notice_bg = 2130968623;
        public static final int ss_notice_bg_stroke = 2130968624;
        public static final int ss_setting_checked_end_color = 2130968625;
        public static final int ss_setting_checked_start_color = 2130968626;
        public static final int ss_setting_checked_stroke = 2130968627;
        public static final int ss_setting_outer_bg = 2130968628;
        public static final int ss_setting_ss_hint = 2130968629;
        public static final int ss_setting_unchecked_bg_color = 2130968630;
        public static final int ss_symbol_color = 2130968631;
        public static final int ss_text_color = 2130968632;
        public static final int text_privacy_services_selector = 2130968633;
        public static final int titleColor = 2130968634;
        public static final int transparent = 2130968635;
        public static final int tv_color_toast_desc = 2130968636;
        public static final int tv_color_toast_title = 2130968637;
        public static final int tv_setting_selected_bg = 2130968638;
        public static final int tv_setting_subname = 2130968639;
        public static final int txt_info_green = 2130968640;
        public static final int update_text_selector = 2130968641;
        public static final int white15 = 2130968642;
        public static final int white50 = 2130968643;
        public static final int white60 = 2130968644;
        public static final int white8 = 2130968645;
        public static final int white80 = 2130968646;
        public static final int wukongprogressbarbg = 2130968647;
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131034112;
        public static final int activity_vertical_margin = 2131034113;
        public static final int candidate_margin_left_right = 2131034114;
        public static final int composing_height = 2131034115;
        public static final int icon_width_px = 2131034116;
        public static final int match_parent_height = 2131034117;
        public static final int match_parent_width = 2131034118;
        public static final int player_about_width = 2131034119;
        public static final int player_list_item_content_width = 2131034120;
        public static final int player_list_item_height = 2131034121;
        public static final int player_list_item_img_size = 2131034122;
        public static final int setting_margin_top = 2131034123;
        public static final int txt_install_toast_margin = 2131034124;
        public static final int txt_install_view_text_size = 2131034125;
    }

    public static final class drawable {
        public static final int btn_custom_selector = 2131099648;
        public static final int btn_privacy_services_selector = 2131099649;
        public static final int cache_clean_begin = 2131099650;
        public static final int cache_clean_buttom_bg = 2131099651;
        public static final int cache_clean_scan_complete = 2131099652;
        public static final int cache_clean_top_bg = 2131099653;
        public static final int cache_clean_wait = 2131099654;
        public static final int calorie_bg = 2131099655;
        public static final int cha_icn = 2131099656;
        public static final int childlock_bottom_icon = 2131099657;
        public static final int childlock_pic = 2131099658;
        public static final int crack_screen_type_1 = 2131099659;
        public static final int cursor = 2131099660;
        public static final int download_bg = 2131099661;
        public static final int focus = 2131099662;
        public static final int hd_icn = 2131099663;
        public static final int home_device_bg = 2131099664;
        public static final int home_devicelist_selected = 2131099665;
        public static final int ic_any_key = 2131099666;
        public static final int ic_childlock = 2131099667;
        public static final int ic_menu = 2131099668;
        public static final int ic_ss = 2131099669;
        public static final int icon_play_holder = 2131099670;
        public static final int icon_st_with_stroke = 2131099671;
        public static final int ime_candidate_hl_bg = 2131099672;
        public static final int ime_candidates_vertical_line = 2131099673;
        public static final int ime_cands_container_bg = 2131099674;
        public static final int ime_composing_area_bg = 2131099675;
        public static final int ime_composing_area_cursor = 2131099676;
        public static final int ime_composing_hl_bg = 2131099677;
        public static final int install_ad_toast_bg = 2131099678;
        public static final int install_progress_bar_bg = 2131099679;
        public static final int install_toast_pic_bg = 2131099680;
        public static final int ip_icn = 2131099681;
        public static final int jiasu_icn = 2131099682;
        public static final int jiazai_00027 = 2131099683;
        public static final int jiazai_00028 = 2131099684;
        public static final int jiazai_00029 = 2131099685;
        public static final int jiazai_00030 = 2131099686;
        public static final int jiazai_00031 = 2131099687;
        public static final int jiazai_00032 = 2131099688;
        public static final int jiazai_00033 = 2131099689;
        public static final int jiazai_00034 = 2131099690;
        public static final int jiazai_00035 = 2131099691;
        public static final int jiazai_00036 = 2131099692;
        public static final int jiazai_00037 = 2131099693;
        public static final int jiazai_00038 = 2131099694;
        public static final int jiazai_00039 = 2131099695;
        public static final int jiazai_00040 = 2131099696;
        public static final int jiazai_00041 = 2131099697;
        public static final int jiazai_00042 = 2131099698;
        public static final int jiazai_00043 = 2131099699;
        public static final int jiazai_00044 = 2131099700;
        public static final int jiazai_00045 = 2131099701;
        public static final int jiazai_00046 = 2131099702;
        public static final int jiazai_00047 = 2131099703;
        public static final int jiazai_00048 = 2131099704;
        public static final int jiazai_00049 = 2131099705;
        public static final int jiazai_00050 = 2131099706;
        public static final int jiazai_00051 = 2131099707;
        public static final int jiazai_00052 = 2131099708;
        public static final int jiazai_00053 = 2131099709;
        public static final int jiazai_00054 = 2131099710;
        public static final int jiazai_00055 = 2131099711;
        public static final int jiazai_00056 = 2131099712;
        public static final int jiazai_00057 = 2131099713;
        public static final int jiazai_00058 = 2131099714;
        public static final int key_right_selector = 2131099715;
        public static final int keybord_check = 2131099716;
        public static final int keybord_checked = 2131099717;
        public static final int main_client_bk = 2131099718;
        public static final int main_down_arrows = 2131099719;
        public static final int main_hint_bg_selector = 2131099720;
        public static final int main_roll_title1 = 2131099721;
        public static final int main_roll_title2 = 2131099722;
        public static final int main_tv_logo = 2131099723;
        public static final int main_tv_right_title_level = 2131099724;
        public static final int man_update_back_btn_bk = 2131099725;
        public static final int music_1 = 2131099726;
        public static final int music_2 = 2131099727;
        public static final int music_3 = 2131099728;
        public static final int music_4 = 2131099729;
        public static final int music_player_bg = 2131099730;
        public static final int notify_icon_holder = 2131099731;
        public static final int notify_icon_holder1 = 2131099732;
        public static final int notify_icon_holder10 = 2131099733;
        public static final int notify_icon_holder2 = 2131099734;
        public static final int notify_icon_holder3 = 2131099735;
        public static final int notify_icon_holder4 = 2131099736;
        public static final int notify_icon_holder5 = 2131099737;
        public static final int notify_icon_holder6 = 2131099738;
        public static final int notify_icon_holder7 = 2131099739;
        public static final int notify_icon_holder8 = 2131099740;
        public static final int notify_icon_holder9 = 2131099741;
        public static final int player_bili_ic = 2131099742;
        public static final int player_bili_selected_ic = 2131099743;
        public static final int player_bili_selector = 2131099744;
        public static final int player_fast_back = 2131099745;
        public static final int player_fast_forward = 2131099746;
        public static final int player_guanyu_ic = 2131099747;
        public static final int player_guanyu_selected_ic = 2131099748;
        public static final int player_guanyu_selector = 2131099749;
        public static final int player_jiema_ic = 2131099750;
        public static final int player_jiema_selected_ic = 2131099751;
        public static final int player_jiema_selector = 2131099752;
        public static final int player_pause_ic = 2131099753;
        public static final int player_seekbar_mask = 2131099754;
        public static final int player_setting_bg_mask = 2131099755;
        public static final int player_setting_hint_ic = 2131099756;
        public static final int player_zimu_ic = 2131099757;
        public static final int player_zimu_selected_ic = 2131099758;
        public static final int player_zimu_selector = 2131099759;
        public static final int pluglogo = 2131099760;
        public static final int progress_bar_jiazai_anim = 2131099761;
        public static final int progress_bar_ruchang_anim = 2131099762;
        public static final int progress_selector = 2131099763;
        public static final int progressbar = 2131099764;
        public static final int prompt_btn_select = 2131099765;
        public static final int qq_ic = 2131099766;
        public static final int qq_icn = 2131099767;
        public static final int qrcode = 2131099768;
        public static final int ruchang_00000 = 2131099769;
        public static final int ruchang_00001 = 2131099770;
        public static final int ruchang_00002 = 2131099771;
        public static final int ruchang_00003 = 2131099772;
        public static final int ruchang_00004 = 2131099773;
        public static final int ruchang_00005 = 2131099774;
        public static final int ruchang_00006 = 2131099775;
        public static final int ruchang_00007 = 2131099776;
        public static final int ruchang_00008 = 2131099777;
        public static final int ruchang_00009 = 2131099778;
        public static final int ruchang_00010 = 2131099779;
        public static final int ruchang_00011 = 2131099780;
        public static final int ruchang_00012 = 2131099781;
        public static final int ruchang_00013 = 2131099782;
        public static final int ruchang_00014 = 2131099783;
        public static final int ruchang_00015 = 2131099784;
        public static final int ruchang_00016 = 2131099785;
        public static final int ruchang_00017 = 2131099786;
        public static final int ruchang_00018 = 2131099787;
        public static final int ruchang_00019 = 2131099788;
        public static final int ruchang_00020 = 2131099789;
        public static final int ruchang_00021 = 2131099790;
        public static final int ruchang_00022 = 2131099791;
        public static final int ruchang_00023 = 2131099792;
        public static final int ruchang_00024 = 2131099793;
        public static final int ruchang_00025 = 2131099794;
        public static final int seekbar = 2131099795;
        public static final int seekbar_drawable = 2131099796;
        public static final int selector_button = 2131099797;
        public static final int selector_ime_btn_color = 2131099798;
        public static final int selector_ime_guider_button = 2131099799;
        public static final int selector_install_button = 2131099800;
        public static final int selector_install_text = 2131099801;
        public static final int selector_text = 2131099802;
        public static final int share_icn = 2131099803;
        public static final int shelter_default = 2131099804;
        public static final int ss_notice_bg = 2131099805;
        public static final int ss_setting_bg = 2131099806;
        public static final int ss_switcher_selector = 2131099807;
        public static final int st_shadow_bg = 2131099808;
        public static final int text_msk = 2131099809;
        public static final int tv_main_arrow = 2131099810;
        public static final int tv_main_back = 2131099811;
        public static final int tv_main_biaoti = 2131099812;
        public static final int tv_main_down_drawable = 2131099813;
        public static final int tv_main_down_drawable_right = 2131099814;
        public static final int tv_main_down_icon = 2131099815;
        public static final int tv_main_icon_yaokongqi = 2131099816;
        public static final int tv_main_icon_yingshi = 2131099817;
        public static final int tv_main_icon_yingyong = 2131099818;
        public static final int tv_main_icon_zhaopian = 2131099819;
        public static final int tv_main_menu_icon = 2131099820;
        public static final int tv_main_point_hight = 2131099821;
        public static final int tv_main_point_normal = 2131099822;
        public static final int tv_setting_back_icon = 2131099823;
        public static final int tv_setting_selected_left = 2131099824;
        public static final int tv_setting_selected_right = 2131099825;
        public static final int umeng_update_button_cancel_bg_focused = 2131099826;
        public static final int umeng_update_button_cancel_bg_normal = 2131099827;
        public static final int umeng_update_button_cancel_bg_selector = 2131099828;
        public static final int umeng_update_button_cancel_bg_tap = 2131099829;
        public static final int umeng_update_button_ok_bg_focused = 2131099830;
        public static final int umeng_update_button_ok_bg_normal = 2131099831;
        public static final int umeng_update_button_ok_bg_selector = 2131099832;
        public static final int umeng_update_button_ok_bg_tap = 2131099833;
        public static final int umeng_update_dialog_bg = 2131099834;
        public static final int update_button_selector = 2131099835;
        public static final int validate_code_back = 2131099836;
        public static final int video_default_i = 2131099837;
        public static final int warning = 2131099838;
        public static final int wifi_icn = 2131099839;
        public static final int wukong = 2131099840;
        public static final int xia_00000 = 2131099841;
        public static final int xia_00001 = 2131099842;
        public static final int xia_00002 = 2131099843;
        public static final int xia_00003 = 2131099844;
        public static final int xia_00004 = 2131099845;
        public static final int xia_00005 = 2131099846;
        public static final int xia_00006 = 2131099847;
        public static final int xia_00007 = 2131099848;
        public static final int xia_00008 = 2131099849;
        public static final int xia_00009 = 2131099850;
        public static final int xia_00010 = 2131099851;
        public static final int xia_00011 = 2131099852;
        public static final int xia_00012 = 2131099853;
        public static final int xia_00013 = 2131099854;
        public static final int xia_00014 = 2131099855;
        public static final int xia_00015 = 2131099856;
        public static final int xia_00016 = 2131099857;
        public static final int xia_00017 = 2131099858;
        public static final int xia_00018 = 2131099859;
        public static final int xia_00019 = 2131099860;
        public static final int xia_00020 = 2131099861;
        public static final int xia_00021 = 2131099862;
        public static final int xia_00022 = 2131099863;
        public static final int xia_00023 = 2131099864;
        public static final int xia_00024 = 2131099865;
        public static final int xml_add_point = 2131099866;
    }

    public static final class id {
        public static final int activity_pause_btn = 2131165184;
        public static final int after_buy_layout = 2131165185;
        public static final int after_buy_text = 2131165186;
        public static final int bottom_button = 2131165187;
        public static final int btn_ime_guider_cancel = 2131165188;
        public static final int btn_ime_guider_not_notify = 2131165189;
        public static final int btn_ime_guider_ok = 2131165190;
        public static final int btn_ime_middle_line = 2131165191;
        public static final int btn_start_rl = 2131165192;
        public static final int btn_volume = 2131165193;
        public static final int buffering = 2131165194;
        public static final int buffering_spin = 2131165195;
        public static final int buffering_text = 2131165196;
        public static final int button_layout = 2131165197;
        public static final int cache_top = 2131165198;
        public static final int cachefile_count_layout = 2131165199;
        public static final int check_update_layout = 2131165200;
        public static final int clean_cache_complete = 2131165201;
        public static final int clean_cache_file_size = 2131165202;
        public static final int clean_cache_layout = 2131165203;
        public static final int clean_complete_layout = 2131165204;
        public static final int clean_wait = 2131165205;
        public static final int cleaned = 2131165206;
        public static final int click_hint = 2131165207;
        public static final int close_ijk_mediaplayer = 2131165208;
        public static final int count_down_text = 2131165209;
        public static final int covers = 2131165210;
        public static final int crown = 2131165211;
        public static final int device_info_adb = 2131165212;
        public static final int device_info_channel = 2131165213;
        public static final int device_info_control = 2131165214;
        public static final int device_info_host = 2131165215;
        public static final int device_info_layout = 2131165216;
        public static final int device_info_model = 2131165217;
        public static final int device_info_net = 2131165218;
        public static final int device_info_plugin = 2131165219;
        public static final int device_info_plugin_match = 2131165220;
        public static final int device_info_plugin_md5 = 2131165221;
        public static final int device_info_root = 2131165222;
        public static final int device_info_storage_detail1 = 2131165223;
        public static final int device_info_storage_detail2 = 2131165224;
        public static final int device_info_storage_detail3 = 2131165225;
        public static final int device_info_storage_detail4 = 2131165226;
        public static final int device_info_storage_detail5 = 2131165227;
        public static final int device_info_storage_title = 2131165228;
        public static final int dialog_cancel = 2131165229;
        public static final int dialog_ok = 2131165230;
        public static final int disclaimer = 2131165231;
        public static final int download_sound_switcher_layout = 2131165232;
        public static final int file_count = 2131165233;
        public static final int fl_shadow_root = 2131165234;
        public static final int guide_point = 2131165235;
        public static final int guide_qr_code = 2131165236;
        public static final int guide_qr_description = 2131165237;
        public static final int guide_switcher_image = 2131165238;
        public static final int hd = 2131165239;
        public static final int hd_text = 2131165240;
        public static final int hd_text_hint = 2131165241;
        public static final int i_know = 2131165242;
        public static final int icon = 2131165243;
        public static final int ignore_reminder = 2131165244;
        public static final int img_child_lock_bg = 2131165245;
        public static final int img_install_ad = 2131165246;
        public static final int img_switcher_screen_saver_main = 2131165247;
        public static final int install_btn = 2131165248;
        public static final int install_failure = 2131165249;
        public static final int install_not_notify = 2131165250;
        public static final int install_text = 2131165251;
        public static final int install_title = 2131165252;
        public static final int item_bg_layout = 2131165253;
        public static final int item_bg_view = 2131165254;
        public static final int item_content_layout = 2131165255;
        public static final int iv_player_primary_item = 2131165256;
        public static final int line = 2131165257;
        public static final int ll_child_lock_root = 2131165258;
        public static final int ll_curr_version = 2131165259;
        public static final int main_down_arrows = 2131165260;
        public static final int main_in_guide_layout = 2131165261;
        public static final int main_qr_code = 2131165262;
        public static final int main_qr_description = 2131165263;
        public static final int mediacontroller_progress = 2131165264;
        public static final int message = 2131165265;
        public static final int message_bt = 2131165266;
        public static final int move_time_textview = 2131165267;
        public static final int music_ganer = 2131165268;
        public static final int music_poster_item = 2131165269;
        public static final int name = 2131165270;
        public static final int no = 2131165271;
        public static final int occupied_view = 2131165272;
        public static final int other_logo = 2131165273;
        public static final int pause_layout = 2131165274;
        public static final int percent = 2131165275;
        public static final int pic_1 = 2131165276;
        public static final int pic_2 = 2131165277;
        public static final int pic_3 = 2131165278;
        public static final int pic_4 = 2131165279;
        public static final int pic_5 = 2131165280;
        public static final int pic_6 = 2131165281;
        public static final int player_about_layout = 2131165282;
        public static final int player_about_qq = 2131165283;
        public static final int player_about_qr_code = 2131165284;
        public static final int player_about_title = 2131165285;
        public static final int player_about_ver = 2131165286;
        public static final int player_setting_hint_layout = 2131165287;
        public static final int player_setting_view = 2131165288;
        public static final int player_tv_logo = 2131165289;
        public static final int power_boot_hint_layout = 2131165290;
        public static final int primary_indicator_listview = 2131165291;
        public static final int primary_listview = 2131165292;
        public static final int progress = 2131165293;
        public static final int progress_bar_imageview = 2131165294;
        public static final int prompt = 2131165295;
        public static final int prompt_NoLonger = 2131165296;
        public static final int prompt_cancel = 2131165297;
        public static final int prompt_image1 = 2131165298;
        public static final int prompt_image2 = 2131165299;
        public static final int pullScreen_imageswitcher = 2131165300;
        public static final int pullscreen_progress = 2131165301;
        public static final int pushscreen_imageswitcher = 2131165302;
        public static final int pushscreen_progress_bar = 2131165303;
        public static final int pushscreen_progress_layout = 2131165304;
        public static final int pushscreen_videoview = 2131165305;
        public static final int scan_cache_layout = 2131165306;
        public static final int scan_complete = 2131165307;
        public static final int scan_wait = 2131165308;
        public static final int screen_saver_hint_layout = 2131165309;
        public static final int screen_saver_switcher_layout = 2131165310;
        public static final int screen_saver_txt = 2131165311;
        public static final int screen_sound_txt = 2131165312;
        public static final int secondary_listview = 2131165313;
        public static final int see_end_hint = 2131165314;
        public static final int see_end_title = 2131165315;
        public static final int seek_image = 2131165316;
        public static final int seek_layout = 2131165317;
        public static final int setting_ok_btn = 2131165318;
        public static final int share = 2131165319;
        public static final int share_text = 2131165320;
        public static final int shelter_layout = 2131165321;
        public static final int shelter_pic = 2131165322;
        public static final int speed = 2131165323;
        public static final int surface_view = 2131165324;
        public static final int sv_danmaku = 2131165325;
        public static final int text = 2131165326;
        public static final int text_1 = 2131165327;
        public static final int text_2 = 2131165328;
        public static final int text_3 = 2131165329;
        public static final int text_4 = 2131165330;
        public static final int text_5 = 2131165331;
        public static final int text_6 = 2131165332;

        public static final int time = 2131165333;

        public static final int time_current = 2131165334;

        public static final int time_layout = 2131165335;

        public static final int time_text = 2131165336;

        public static final int timeline = 2131165337;

        public static final int title = 2131165338;

        public static final int top_qr_description = 2131165339;

        public static final int try_see_end = 2131165340;

        public static final int tvInfo = 2131165341;

        public static final int tv_childlock_msg = 2131165342;

        public static final int tv_im_check_title = 2131165343;

        public static final int tv_ime = 2131165344;

        public static final int tv_info = 2131165345;

        public static final int tv_log = 2131165346;

        public static final int tv_main_menu = 2131165347;

        public static final int tv_player_primary_indicator = 2131165348;

        public static final int tv_player_primary_item = 2131165349;

        public static final int tv_secondary_item = 2131165350;

        public static final int tv_setting_devicename = 2131165351;

        public static final int tv_setting_ipaddress = 2131165352;

        public static final int tv_setting_qqcode = 2131165353;

        public static final int tv_setting_versionname = 2131165354;

        public static final int tv_setting_wifi = 2131165355;

        public static final int tv_title = 2131165356;

        public static final int tv_title_ime_dialog = 2131165357;

        public static final int tv_update_text = 2131165358;

        public static final int txt_privacy = 2131165359;

        public static final int txt_services = 2131165360;

        public static final int update_progress = 2131165361;

        public static final int update_title = 2131165362;

        public static final int user_face_drawable = 2131165363;

        public static final int verify_code = 2131165364;

        public static final int video_name = 2131165365;

        public static final int warning_img = 2131165366;

        public static final int webview_progressbar = 2131165367;

        public static final int wifi_layout = 2131165368;

        public static final int wm_root_view = 2131165369;

        public static final int wv_message = 2131165370;

        public static final int xian = 2131165371;

        public static final int yes = 2131165372;
    }

    public static final class integer {
        public static final int main_arrows_dim = 2131230720;
    }

    public static final class layout {
        public static final int activity_clean_cache = 2131296256;

        public static final int activity_eye_mode = 2131296257;

        public static final int activity_info = 2131296258;

        public static final int activity_install_plugin = 2131296259;

        public static final int activity_music_try_see_end = 2131296260;

        public static final int activity_newplayer = 2131296261;

        public static final int activity_poweroff_hint = 2131296262;

        public static final int activity_pushscreen_image_new = 2131296263;

        public static final int activity_pushscreen_music = 2131296264;

        public static final int activity_pushscreen_video_new = 2131296265;

        public static final int activity_screen_saver = 2131296266;

        public static final int activity_setting = 2131296267;

        public static final int activity_try_see_end = 2131296268;

        public static final int child_view_icon = 2131296269;

        public static final int device_info_item = 2131296270;

        public static final int dialog_layout = 2131296271;

        public static final int dialog_pause = 2131296272;

        public static final int dialog_refuse_service_privacy = 2131296273;

        public static final int dialog_service_privacy = 2131296274;

        public static final int dialog_wkime_guider = 2131296275;

        public static final int guide_act = 2131296276;

        public static final int home_image = 2131296277;

        public static final int homedevice_simple_list_item = 2131296278;

        public static final int ime_hint_dialog = 2131296279;

        public static final int ime_keyboard_container = 2131296280;

        public static final int install_toast = 2131296281;

        public static final int main_new_act = 2131296282;

        public static final int media_controller = 2131296283;

        public static final int media_controller_layout = 2131296284;

        public static final int player_anim_list_item_layout = 2131296285;

        public static final int player_primary_indicator_item_layout = 2131296286;

        public static final int player_primary_item_layout = 2131296287;

        public static final int player_secondary_item_layout = 2131296288;

        public static final int player_setting_about_layout = 2131296289;

        public static final int player_setting_layout = 2131296290;

        public static final int player_videoview = 2131296291;

        public static final int progress_bar_layout = 2131296292;

        public static final int prompt_activity = 2131296293;

        public static final int pullscreen_image_act = 2131296294;

        public static final int screen_saver_layout = 2131296295;

        public static final int verify_code_act_dialog = 2131296296;

        public static final int view_child_lock = 2131296297;

        public static final int wk_hint_textview = 2131296298;

        public static final int wk_toast = 2131296299;

        public static final int wm_danmaku = 2131296300;

        public static final int wv_wukong = 2131296301;
    }

    public static final class raw {
        public static final int cfokwowbfv = 2131361792;
        public static final int voice_install = 2131361793;
    }

    public static final class string {
        public static final int Toast_link = 2131427328;
        public static final int Toast_start = 2131427329;
        public static final int Toast_uninstall = 2131427330;
        public static final int action_settings = 2131427331;
        public static final int after_buy_can_see_these = 2131427332;
        public static final int app_name = 2131427333;
        public static final int app_push_dialog_bottom = 2131427334;
        public static final int app_push_dialog_title = 2131427335;
        public static final int ask_setting = 2131427336;
        public static final int ask_setting_ime_title = 2131427337;
        public static final int ask_setting_title = 2131427338;
        public static final int assign_channel_back_error = 2131427339;
        public static final int batch_uninstall_complete = 2131427340;
        public static final int batch_uninstall_count = 2131427341;
        public static final int batch_uninstall_ing = 2131427342;
        public static final int batch_uninstall_wait = 2131427343;
        public static final int btn_rl_log = 2131427344;
        public static final int cache_clean_cache_size = 2131427345;
        public static final int cache_clean_ed = 2131427346;
        public static final int cache_clean_ing = 2131427347;
        public static final int cache_clean_item = 2131427348;
        public static final int cache_clean_no_cache = 2131427349;
        public static final int cache_clean_no_sdcard = 2131427350;
        public static final int cache_clean_process = 2131427351;
        public static final int cache_scan_ing = 2131427352;
        public static final int change_m3u8 = 2131427353;
        public static final int check_chk_update_desc = 2131427354;
        public static final int check_ing_update = 2131427355;
        public static final int check_no_update = 2131427356;
        public static final int check_update = 2131427357;
        public static final int checking_back_update = 2131427358;
        public static final int child_lock = 2131427359;
        public static final int childlock_activity_class_name = 2131427360;
        public static final int childlock_start_a_quarter = 2131427361;
        public static final int childlock_start_halfhour = 2131427362;
        public static final int childlock_start_hour = 2131427363;
        public static final int cibn_back_twice = 2131427364;
        public static final int cibn_member = 2131427365;
        public static final int cibn_video_try_see_finish = 2131427366;
        public static final int clean_finish = 2131427367;
        public static final int clean_ing = 2131427368;
        public static final int clean_memory = 2131427369;
        public static final int clean_memory_def = 2131427370;
        public static final int clean_speed_up = 2131427371;
        public static final int clean_speed_up_def = 2131427372;
        public static final int clean_when_startup_msg = 2131427373;
        public static final int clearing_memory = 2131427374;
        public static final int click_hint = 2131427375;
        public static final int click_hint_normal_txt = 2131427376;
        public static final int close_child_lock = 2131427377;
        public static final int close_ijkplayer = 2131427378;
        public static final int closing_child_lock = 2131427379;
        public static final int content = 2131427380;
        public static final int default_server_name = 2131427381;
        public static final int devices = 2131427382;
        public static final int download_ijkplayer = 2131427383;
        public static final int download_sound_switcher_summary = 2131427384;
        public static final int download_sound_switcher_title = 2131427385;
        public static final int download_waitcount = 2131427386;
        public static final int dummy_button = 2131427387;
        public static final int dummy_content = 2131427388;
        public static final int ext_data_no_available = 2131427389;
        public static final int ext_download_no_available = 2131427390;
        public static final int finished = 2131427391;
        public static final int friendly_remainder = 2131427392;
        public static final int func_child_lock = 2131427393;
        public static final int hasgonecarlor = 2131427394;
        public static final int hd_text = 2131427395;
        public static final int hd_text_hint = 2131427396;
        public static final int hello_world = 2131427397;
        public static final int i_know = 2131427398;
        public static final int ignore_reminder = 2131427399;
        public static final int ijkplayer_dummy = 2131427400;
        public static final int ime_control_volume_has_problem = 2131427401;
        public static final int ime_hint = 2131427402;
        public static final int ime_hint_hisense = 2131427403;
        public static final int ime_hint_know = 2131427404;
        public static final int ime_install_guider = 2131427405;
        public static final int ime_name = 2131427406;
        public static final int ime_ok = 2131427407;
        public static final int info1 = 2131427408;
        public static final int info2 = 2131427409;
        public static final int info4 = 2131427410;
        public static final int install_end_open_video = 2131427411;
        public static final int install_failure = 2131427412;
        public static final int install_ing = 2131427413;
        public static final int install_ok = 2131427414;
        public static final int install_success = 2131427415;
        public static final int install_text = 2131427416;
        public static final int install_title = 2131427417;
        public static final int install_wait = 2131427418;
        public static final int intall_plugin_text = 2131427419;
        public static final int intetnet_disconnect_text = 2131427420;
        public static final int ios_update = 2131427421;
        public static final int jiasu_text = 2131427422;
        public static final int jiasu_text_hint = 2131427423;
        public static final int ka = 2131427424;
        public static final int keyboard_del = 2131427425;
        public static final int keyboard_enter = 2131427426;
        public static final int keyboard_space = 2131427427;
        public static final int live_not_allow_rewandffwd = 2131427428;
        public static final int local_play_error = 2131427429;
        public static final int main_market_test = 2131427430;
        public static final int main_no_connect_device = 2131427431;
        public static final int main_qq_group5 = 2131427432;
        public static final int mian_hua_tang = 2131427433;
        public static final int more_tv = 2131427434;
        public static final int network_failed = 2131427435;
        public static final int network_good = 2131427436;
        public static final int network_may_wrong = 2131427437;
        public static final int new_version = 2131427438;
        public static final int new_version_found = 2131427439;
        public static final int noquit = 2131427440;
        public static final int not_setting = 2131427441;
        public static final int notification_remote_running = 2131427442;
        public static final int ok = 2131427443;
        public static final int open_child_lock = 2131427444;
        public static final int play_error_try = 2131427445;
        public static final int player_about_title_txt = 2131427446;
        public static final int player_about_ver_txt = 2131427447;
        public static final int player_already_change_to = 2131427448;
        public static final int player_bili_16_9 = 2131427449;
        public static final int player_bili_4_3 = 2131427450;
        public static final int player_bili_origin = 2131427451;
        public static final int player_buffering_text = 2131427452;
        public static final int player_end = 2131427453;
        public static final int player_jiema_ruanjie = 2131427454;
        public static final int player_jiema_yingjie = 2131427455;
        public static final int player_jiema_zhineng = 2131427456;
        public static final int player_network = 2131427457;
        public static final int player_primary_bili_txt = 2131427458;
        public static final int player_primary_guanyu_txt = 2131427459;
        public static final int player_primary_jiema_txt = 2131427460;
        public static final int player_primary_zimu_txt = 2131427461;
        public static final int player_quit_toast = 2131427462;
        public static final int player_setting_about_qq_txt = 2131427463;
        public static final int player_setting_hint_txt = 2131427464;
        public static final int player_settings_disclaimer = 2131427465;
        public static final int player_settings_disclaimer_iqiyi = 2131427466;
        public static final int player_settings_disclaimer_note = 2131427467;
        public static final int player_settings_disclaimer_tengxun = 2131427468;
        public static final int player_toast_no_zimu = 2131427469;
        public static final int playlocalvideo = 2131427470;
        public static final int please_buy_cibn_in_wk = 2131427471;
        public static final int please_buy_music_wk = 2131427472;
        public static final int power_off_cancel_hint = 2131427473;
        public static final int power_off_text = 2131427474;
        public static final int power_off_title = 2131427475;
        public static final int powerboot_failure_msg = 2131427476;
        public static final int powerboot_hint = 2131427477;
        public static final int powerboot_still_cancel = 2131427478;
        public static final int powerboot_warning_hint = 2131427479;
        public static final int push_screen_error = 2131427480;
        public static final int push_screen_error1 = 2131427481;
        public static final int pushscreen_image_error = 2131427482;
        public static final int pushscreen_loading = 2131427483;
        public static final int pushscreen_two_back = 2131427484;
        public static final int qihu = 2131427485;
        public static final int reboot_reminder = 2131427486;
        public static final int right_key = 2131427487;
        public static final int screen_saver_menu_hint = 2131427488;
        public static final int screen_saver_quit_hint = 2131427489;
        public static final int screen_saver_title = 2131427490;
        public static final int set_immediate = 2131427491;
        public static final int setting = 2131427492;
        public static final int setting_ime_hint = 2131427493;
        public static final int share_text = 2131427494;
        public static final int share_text_hint = 2131427495;
        public static final int shut_down_after_30_sec = 2131427496;
        public static final int shut_down_delay = 2131427497;
        public static final int sidebar_cancel = 2131427498;
        public static final int sidebar_noprompt = 2131427499;
        public static final int sidebar_not_notify = 2131427500;
        public static final int silent_install_toast = 2131427501;
        public static final int size = 2131427502;
        public static final int solve = 2131427503;
        public static final int ss_advice = 2131427504;
        public static final int ss_switcher = 2131427505;
        public static final int ss_switcher_summary = 2131427506;
        public static final int suning = 2131427507;
        public static final int surplus_memory_lack = 2131427508;
        public static final int symbol_line = 2131427509;
        public static final int tencent_video = 2131427510;
        public static final int text_continue = 2131427511;
        public static final int title_activity_install_plugin = 2131427512;
        public static final int title_activity_proxy = 2131427513;
        public static final int to_clean_memory = 2131427514;
        public static final int toast_app_open = 2131427515;
        public static final int toast_app_uninstal_success = 2131427516;
        public static final int toast_install_enqueued = 2131427517;
        public static final int toast_install_error = 2131427518;
        public static final int toast_install_inqueue = 2131427519;
        public static final int toast_install_installed = 2131427520;
        public static final int toast_installing = 2131427521;
        public static final int toast_installing_app = 2131427522;
        public static final int toast_installing_faild = 2131427523;
        public static final int toast_installing_faild_desc = 2131427524;
        public static final int toast_installing_success = 2131427525;
        public static final int toast_installing_system_ui = 2131427526;
        public static final int toast_installings = 2131427527;
        public static final int toast_memory_clean = 2131427528;
        public static final int toast_open_faild = 2131427529;
        public static final int toast_open_file = 2131427530;
        public static final int toast_opening = 2131427531;
        public static final int toast_opening_app = 2131427532;
        public static final int toast_opening_success = 2131427533;
        public static final int toast_remote_connected = 2131427534;
        public static final int toast_retrying = 2131427535;
        public static final int toast_st_installing = 2131427536;
        public static final int toast_st_installing_success = 2131427537;
        public static final int toast_uninstall_app = 2131427538;
        public static final int toastl_app_uninstal = 2131427539;
        public static final int toastl_app_uninstal_success = 2131427540;
        public static final int toinstall = 2131427541;
        public static final int try_see_is_end = 2131427542;
        public static final int tuzi = 2131427543;
        public static final int tuzi_video = 2131427544;
        public static final int tuzivideo_open_video = 2131427545;
        public static final int tv_home_shaoma_download_apk = 2131427546;
        public static final int tv_home_shaoma_download_phone = 2131427547;
        public static final int tv_home_shaomiaotitle = 2131427548;
        public static final int tv_home_txt_appmanager = 2131427549;
        public static final int tv_home_txt_control = 2131427550;
        public static final int tv_home_txt_movie = 2131427551;
        public static final int tv_home_txt_picture = 2131427552;
        public static final int txt_app_and = 2131427553;
        public static final int txt_app_privacy = 2131427554;
        public static final int txt_app_service_privacy_tip1 = 2131427555;
        public static final int txt_app_service_privacy_tip2 = 2131427556;
        public static final int txt_app_services = 2131427557;
        public static final int txt_app_sp_append_end = 2131427558;
        public static final int txt_app_sp_append_start = 2131427559;
        public static final int txt_box_status = 2131427560;
        public static final int txt_box_status_desc = 2131427561;
        public static final int txt_cancel_shut_down = 2131427562;
        public static final int txt_check_privacy_service = 2131427563;
        public static final int txt_check_update = 2131427564;
        public static final int txt_clean_cache_zero = 2131427565;
        public static final int txt_clean_cache_zero_persent = 2131427566;
        public static final int txt_close = 2131427567;
        public static final int txt_current_version = 2131427568;
        public static final int txt_current_version2 = 2131427569;
        public static final int txt_danmaku_close = 2131427570;
        public static final int txt_danmaku_open = 2131427571;
        public static final int txt_danmaku_title = 2131427572;
        public static final int txt_device_info = 2131427573;
        public static final int txt_eyemode_close = 2131427574;
        public static final int txt_eyemode_close_desc = 2131427575;
        public static final int txt_eyemode_open = 2131427576;
        public static final int txt_eyemode_open_desc = 2131427577;
        public static final int txt_get_url_error = 2131427578;
        public static final int txt_network_ip = 2131427579;
        public static final int txt_network_ip2 = 2131427580;
        public static final int txt_network_wifi = 2131427581;
        public static final int txt_network_wifi2 = 2131427582;
        public static final int txt_no = 2131427583;
        public static final int txt_open = 2131427584;
        public static final int txt_privacy_service_agree = 2131427585;
        public static final int txt_privacy_service_disagree = 2131427586;
        public static final int txt_privacy_service_part1 = 2131427587;
        public static final int txt_privacy_service_part2 = 2131427588;
        public static final int txt_privacy_service_part3 = 2131427589;
        public static final int txt_privacy_service_part4 = 2131427590;
        public static final int txt_privacy_service_part5 = 2131427591;
        public static final int txt_privacy_service_title = 2131427592;
        public static final int txt_qq_code = 2131427593;
        public static final int txt_quit_privacy_service = 2131427594;
        public static final int txt_refuse_privacy_service = 2131427595;
        public static final int txt_result_is_null = 2131427596;
        public static final int txt_service_privacy_title = 2131427597;
        public static final int txt_speedball_descripinfo = 2131427598;
        public static final int txt_speedball_descripinfo_suffix = 2131427599;
        public static final int txt_speedball_mem_suffix = 2131427600;
        public static final int txt_speedball_memroy_prefix = 2131427601;
        public static final int txt_speedball_no_need_clean = 2131427602;
        public static final int txt_speedball_percent_prefix = 2131427603;
        public static final int txt_speedball_suffix = 2131427604;
        public static final int txt_st_uninstall_app_desc = 2131427605;
        public static final int txt_update_title_desc = 2131427606;
        public static final int txt_webview_loading = 2131427607;
        public static final int txt_wkremote_toast = 2131427608;
        public static final int txt_yes = 2131427609;
        public static final int unfinished = 2131427610;
        public static final int uninstall_preloaded = 2131427611;
        public static final int uninstall_preloaded_faild = 2131427612;
        public static final int uninstall_preloaded_faild_content = 2131427613;
        public static final int uninstall_preloaded_succeed = 2131427614;
        public static final int update_in_back = 2131427615;
        public static final int update_liangdian = 2131427616;
        public static final int update_not_now = 2131427617;
        public static final int update_now = 2131427618;
        public static final int valuestype = 2131427619;
        public static final int version = 2131427620;
        public static final int video_for_phone = 2131427621;
        public static final int video_play_decode_failure = 2131427622;
        public static final int video_play_failure = 2131427623;
        public static final int vision_press_anykeyback = 2131427624;
        public static final int vision_press_anykeyback2 = 2131427625;
        public static final int vision_protect_act_msg = 2131427626;
        public static final int vision_protect_act_msg15 = 2131427627;
        public static final int vision_protect_title = 2131427628;
        public static final int vision_protect_view_bottom = 2131427629;
        public static final int vision_protect_view_msg = 2131427630;
        public static final int vst2 = 2131427631;
        public static final int warning = 2131427632;
        public static final int wk_hint = 2131427633;
        public static final int wukong_client = 2131427634;
    }

    public static final class style {
        public static final int AppTheme = 2131492864;
        public static final int Theme_Cleanmanager = 2131492865;
        public static final int Theme_NoTitle = 2131492866;
        public static final int Theme_Transparent = 2131492867;
        public static final int error = 2131492868;
        public static final int ime_candidates_style = 2131492869;
        public static final int ime_hint_style = 2131492870;
        public static final int ime_keyboard_container_style = 2131492871;
        public static final int tv_main_miaoshu_txt = 2131492872;
    }

    public static final class styleable {

        public static final int[] AutofitTextView = new int[]{R.attr.minTextSize, R.attr.precision,
                R.attr.sizeToFit};

        public static final int AutofitTextView_minTextSize = 0;

        public static final int AutofitTextView_precision = 1;

        public static final int AutofitTextView_sizeToFit = 2;
    }

    public static final class xml {
        public static final int method = 2131623936;
        public static final int wk_file_path = 2131623937;
    }
}
