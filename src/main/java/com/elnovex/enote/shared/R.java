package com.elnovex.enote.shared;

public final class R {
    private R() {}

    public static final class xml {
        private xml() {}
        public static final int qwerty = 2131820548;
        public static final int symbols = 2131820549;
    }
    public static final class style {
        private style() {}
        public static final int AlertTextAppearance = 2131689480;
        public static final int alert_dialog_button_style = 2131689622;
        public static final int FontencryptionBtn = 2131689566;
        public static final int PasswordText = 2131689581;
        public static final int single_btn_alert_dialog_button = 2131689655;
        public static final int title_text_style = 2131689663;
        public static final int base_text_style = 2131689631;
        public static final int Enter_Encryption_KeyboardView = 2131689565;
    }
    public static final class string {
        private string() {}
        public static final int dialog_title_tip = 2131624062;
        public static final int cancel_operate_success = 2131623998;
        public static final int msg_operation_fail = 2131624297;
        public static final int dialog_operate_fail = 2131624060;
        public static final int dialog_cancel_encrypted = 2131624057;
        public static final int dialog_validate = 2131624063;
        public static final int book_input_old_password = 2131623987;
        public static final int book_input_new_password = 2131623985;
        public static final int book_input_new_password_again = 2131623986;
        public static final int book_verify_password_hint_error = 2131623995;
        public static final int book_input_password_hint_incomplete = 2131623988;
        public static final int book_two_password_different = 2131623991;
        public static final int password_length_less_min = 2131624368;
        public static final int password_length_more_max = 2131624369;
        public static final int bad_data_to_load = 2131623971;
        public static final int label_cancel = 2131624153;
        public static final int label_confirm = 2131624159;
        public static final int book_input_password_label_6num = 2131623989;
        public static final int book_input_password_label_6num_again = 2131623990;
        public static final int my_doc_not_available_cause_fail = 2131624301;
        public static final int state_ok = 2131624454;
        public static final int mydoc_low_space = 2131624305;
        public static final int save_failed = 2131624414;
        public static final int save_failed_backup2sd_success = 2131624415;
        public static final int label_folder_name = 2131624169;
        public static final int my_doc_not_available_on_start = 2131624302;
        public static final int load_data_failed = 2131624208;
        public static final int load_from_repaired = 2131624209;
        public static final int ebenap_penset_string_pensize = 2131624078;
        public static final int ebenap_penset_string_penshow = 2131624077;
        public static final int label_encryption = 2131624166;
        public static final int encryption_tips = 2131624082;
        public static final int dialog_confirm_next = 2131624059;
        public static final int label_change_password = 2131624154;
        public static final int label_password_setting = 2131624189;
        public static final int label_decryption = 2131624162;
        public static final int app_name = 2131623962;
        public static final int sdcard_low_space = 2131624423;
        public static final int sdcard_not_available = 2131624424;
        public static final int dialog_cancel_title = 2131624058;
        public static final int change_pwd_confirm_txt = 2131624000;
        public static final int decrypt_confirm_txt = 2131624047;
        public static final int encrypt_confirm_txt = 2131624081;
        public static final int cut = 2131624044;
        public static final int copy = 2131624038;
        public static final int paste = 2131624370;
        public static final int edit = 2131624079;
    }
    public static final class raw {
        private raw() {}
        public static final int template = 2131558404;
    }
    public static final class plurals {
        private plurals() {}
        public static final int curPageDecryption = 2131492867;
        public static final int curPage = 2131492865;
        public static final int curPageChangePwd = 2131492866;
        public static final int maxPage = 2131492868;
    }
    public static final class layout {
        private layout() {}
        public static final int popup_widow = 2131362014;
        public static final int encryption_main = 2131361887;
        public static final int encryption = 2131361885;
        public static final int elnovex_penset = 2131361873;
        public static final int dialog_progress = 2131361855;
        public static final int dialog_buttons = 2131361853;
        public static final int simple_toast = 2131362042;
        public static final int dialog_input_password = 2131361854;
        public static final int entry_toast = 2131361897;
        public static final int elnovex_penset_gridview_item = 2131361874;
        public static final int encryption_confirm_dialog = 2131361886;
    }
    public static final class id {
        private id() {}
		public static final int pwd_title = 2131231697;
		public static final int pwd_label = 2131231694;
		public static final int pwd_edit_text = 2131231686;
		public static final int pwd_input_tips = 2131231692;
		public static final int rl_input_pwd = 2131231725;
		public static final int progress_long_bar = 2131231675;
		public static final int progress_circle_bar = 2131231673;
		public static final int dialog_progress_tips = 2131231053;
		public static final int dialog_progress_buttons = 2131231052;
		public static final int message = 2131231478;
		public static final int popup_warn_img = 2131231636;
		public static final int popup_text = 2131231635;
		public static final int ll_split_select = 2131231381;
		public static final int cancel_button_cancel_split = 2131230914;
		public static final int ok_button_validate_split = 2131231588;
		public static final int cancel_button = 2131230913;
		public static final int ok_button = 2131231585;
		public static final int ebenap_penset_seekbar_width = 2131231100;
		public static final int ebenap_penset_font_show_image = 2131231093;
		public static final int ebenap_penset_text_width = 2131231101;
		public static final int ebenap_penset_regulate_color_panel = 2131231099;
		public static final int ebenap_penset_color_choose_panel = 2131231092;
        public static final int ebenap_penset_penname_brush = 2131231094;
        public static final int ebenap_penset_penname_pencil = 2131231098;
        public static final int ebenap_penset_penname_mark = 2131231095;
        public static final int ebenap_penset_penname_oilpen = 2131231096;
        public static final int ebenap_penset_penname_pen = 2131231097;
        public static final int ebenap_penset_color_choose_item = 2131231091;
        public static final int ok_button_validate = 2131231587;
		public static final int pwd_input_tips_validate = 2131231693;
		public static final int pwd_edit_text_validate = 2131231688;
		public static final int pwd_label_validate = 2131231696;
		public static final int pwd_label_copy = 2131231695;
        public static final int pwd_edit_text_copy = 2131231687;
        public static final int ok_button_copy = 2131231586;
        public static final int pwd_input_num_and_tips = 2131231689;
        public static final int pwd_input_num_and_tips_validate = 2131231691;
        public static final int pwd_input_num_and_tips_copy = 2131231690;
        public static final int keyboard_panel = 2131231289;
        public static final int keyboard_view = 2131231290;
        public static final int folder_name_input = 2131231179;
        public static final int edit_text = 2131231105;
        public static final int encryptionView = 2131231117;
        public static final int verifyPasswordView = 2131232009;
        public static final int encryption_confirm_text = 2131231118;
    }
    public static final class drawable {
        private drawable() {}
        public static final int button_default_bg = 2131165440;
        public static final int pwd_cancel_selector = 2131166049;
        public static final int pwd_win_bg = 2131166056;
        public static final int pwd_key_selector = 2131166052;
        public static final int pwd_ok_selector = 2131166055;
        public static final int password_input_bg = 2131166014;
        public static final int image_save_fail = 2131165847;
        public static final int exclamation = 2131165646;
        public static final int popup_window_warn_img = 2131166033;
        public static final int toast_bg = 2131166362;
        public static final int round_rect = 2131166091;
        public static final int popup_window_text_bg = 2131166032;
        public static final int btn_default_pressed = 2131165367;
        public static final int book_num_clear = 2131165338;
        public static final int bg_screen_password = 2131165316;
        public static final int pwd_key_normal = 2131166050;
        public static final int pwd_key_press = 2131166051;
        public static final int pwd_cancel_normal = 2131166047;
        public static final int pwd_cancel_press = 2131166048;
        public static final int pwd_ok_normal = 2131166053;
        public static final int pwd_ok_press = 2131166054;
        public static final int ic_sysbar_pen = 2131165794;
        public static final int ebenap_penset_pencil = 2131165609;
        public static final int ebenap_penset_mark = 2131165602;
        public static final int ebenap_penset_oilpen = 2131165605;
        public static final int ebenap_penset_pen = 2131165607;
        public static final int ebenap_penset_brush = 2131165592;
        public static final int ebenap_penset_show_bg = 2131165618;
        public static final int ebenap_penset_btn_style = 2131165598;
        public static final int ebenap_penset_btn_press = 2131165595;
        public static final int ebenap_penset_btn_normal = 2131165594;
        public static final int ebenap_penset_btn_src_b = 2131165597;
        public static final int ebenap_penset_btn_src_a = 2131165596;
        public static final int ebenap_penset_seekbar_bg_panel = 2131165616;
        public static final int ebenap_penset_rectext_short_bg = 2131165615;
        public static final int ebenap_penset_rectext_left_bg = 2131165611;
        public static final int ebenap_penset_rectext_right_bg = 2131165614;
        public static final int ebenap_penset_rectext_mid_bg = 2131165613;
        public static final int ebenap_penset_rectext_line_bg = 2131165612;
        public static final int ebenap_penset_custom_color_bg = 2131165601;
        public static final int ebenap_penset_color_press = 2131165600;
        public static final int ebenap_penset_color_normal = 2131165599;
        public static final int ebenap_penset_thume_press = 2131165621;
        public static final int ebenap_penset_thume_normal = 2131165620;
        public static final int ebenap_penset_pencil_off = 2131165610;
        public static final int ebenap_penset_pen_off = 2131165608;
        public static final int ebenap_penset_oilpen_off = 2131165606;
        public static final int ebenap_penset_mark_off = 2131165603;
        public static final int ebenap_penset_no_custom_color = 2131165604;
        public static final int ebenap_penset_brush_off = 2131165593;
        public static final int ebenap_penset_bg = 2131165591;
        public static final int ebenap_penset_verseekbar_thums = 2131165623;
        public static final int ebenap_penset_seekbar_style = 2131165617;
        public static final int ebenap_penset_thumb = 2131165619;
        public static final int ebenap_penset_thume_pressa = 2131165622;
        public static final int sym_keyboard_delete = 2131166329;
        public static final int sym_keyboard_shift = 2131166330;
    }
    public static final class dimen {
        private dimen() {}
        public static final int encryption_progress_dialog_width = 2131099733;
        public static final int encryption_progress_dialog_height = 2131099732;
    }
    public static final class color {
        private color() {}
        public static final int red = 2131034218;
        public static final int menu_dropdown_panel_line_color = 2131034196;
        public static final int notice_board_bg = 2131034201;
        public static final int dialog_text_color = 2131034161;
        public static final int search_win_bg = 2131034223;
        public static final int light_red = 2131034183;
        public static final int gray = 2131034169;
        public static final int light_gray = 2131034181;
        public static final int black = 2131034130;
        public static final int white = 2131034243;
    }
    public static final class anim {
        private anim() {}
        public static final int slide_out = 2130772000;
        public static final int slide_in = 2130771997;
        public static final int translate_right_action = 2130772009;
        public static final int translate_left_action = 2130772008;
        public static final int translate_copy_left_action = 2130772006;
        public static final int translate_copy_right_action = 2130772007;
    }
}
