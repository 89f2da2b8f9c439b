package com.elnovex.enote.draft;

public final class R {
    public static final class anim {
        public static final int fade_in = 0x7f010007;
        public static final int fade_out = 0x7f010008;
        public static final int selectionbar_candidate_bt_dismiss = 0x7f010012;
        public static final int selectionbar_candidate_bt_show = 0x7f010013;
        public static final int selectionbar_candidate_view_dismiss = 0x7f010014;
        public static final int selectionbar_candidate_view_show = 0x7f010015;
        public static final int selectionbar_style_bt_dismiss = 0x7f010016;
        public static final int selectionbar_style_bt_show = 0x7f010017;
        public static final int selectionbar_style_view_dismiss = 0x7f010018;
        public static final int selectionbar_style_view_show = 0x7f010019;
        public static final int slide_in = 0x7f01001d;
        public static final int slide_out = 0x7f010020;
        public static final int translate_copy_left_action = 0x7f010026;
        public static final int translate_copy_right_action = 0x7f010027;
        public static final int translate_left_action = 0x7f010028;
        public static final int translate_right_action = 0x7f010029;

        private anim() {}
    }

    public static final class array {
        /**
         * 段落对齐方式
         */
        public static final int para_align = 0x7f020002;
        /**
         * 文字大小显示效果
         */
        public static final int style_size_show = 0x7f02000c;
        public static final int style_stroke_size_use = 0x7f02000d;
        /**
         * 文字大小选定
         */
        public static final int style_text_size_use = 0x7f02000f;
        public static final int textlist = 0x7f020010;
        /**
         * 文字样式
         */
        public static final int word_style = 0x7f020011;

        private array() {}
    }

    public static final class attr {
        public static final int arrowSource = 0x7f030002;
        public static final int dividerColor = 0x7f030011;
        public static final int ebenbackground = 0x7f030019;
        public static final int horizontalSpan = 0x7f03001d;
        public static final int keyheight = 0x7f030023;
        public static final int keytype = 0x7f030024;
        public static final int keywidth_land = 0x7f030025;
        public static final int keywidth_port = 0x7f030026;
        public static final int shiftcode = 0x7f030045;
        public static final int shifticon = 0x7f030046;
        public static final int shifttext = 0x7f030047;
        public static final int unshiftcode = 0x7f03004d;
        public static final int unshifticon = 0x7f03004e;
        public static final int unshifttext = 0x7f03004f;
        public static final int verticalSpan = 0x7f030050;

        private attr() {}
    }

    public static final class color {
        public static final int action_bar_bg_color = 0x7f05000b;
        public static final int actionbar_background_dark = 0x7f05000c;
        public static final int actionbar_background_light = 0x7f05000d;
        public static final int black = 0x7f050012;
        public static final int black_mask_color = 0x7f050016;
        public static final int dark_gray = 0x7f050029;
        public static final int dialog_text_color = 0x7f050031;
        /**
         * Active drag target color.
         */
        public static final int drag_active_color = 0x7f050032;
        /**
         * EnoteWriter选择区域的颜色。
         */
        public static final int enote_writer_selection_color = 0x7f050034;
        public static final int gray = 0x7f050039;
        public static final int info_color = 0x7f05003f;
        public static final int light_gray = 0x7f050045;
        public static final int light_red = 0x7f050047;
        public static final int list_lookup_selected = 0x7f050050;
        public static final int menu_dropdown_panel_line_color = 0x7f050054;
        public static final int notice_board_bg = 0x7f050059;
        public static final int option_popup_text = 0x7f05005a;
        public static final int option_popup_text_disable = 0x7f05005b;
        public static final int option_popup_text_enable = 0x7f05005c;
        public static final int red = 0x7f05006a;
        public static final int search_win_bg = 0x7f05006f;
        public static final int symbol_normal_color = 0x7f050073;
        public static final int symbol_select_color = 0x7f050074;
        public static final int title_text = 0x7f05007a;
        public static final int transparent = 0x7f05007f;
        public static final int white = 0x7f050083;

        private color() {}
    }

    public static final class dimen {
        public static final int action_bar_icon_height = 0x7f060002;
        public static final int action_bar_icon_width = 0x7f060003;
        public static final int actionbar_height = 0x7f060005;
        /**
         * 候选栏上手写Handwriting view的容器的宽度
         */
        public static final int candidate_handwriting_width = 0x7f060020;
        public static final int candidate_window_height = 0x7f060024;
        public static final int candidate_window_width = 0x7f060025;
        public static final int color_selector_popup_color_area_width = 0x7f060027;
        public static final int color_selector_popup_color_bt_height = 0x7f060028;
        public static final int color_selector_popup_color_bt_padding = 0x7f060029;
        public static final int color_selector_popup_color_bt_width = 0x7f06002a;
        public static final int color_selector_popup_height = 0x7f06002b;
        public static final int color_selector_popup_width = 0x7f06002c;
        public static final int default_word_size = 0x7f060036;
        public static final int encryption_progress_dialog_height = 0x7f060054;
        public static final int encryption_progress_dialog_width = 0x7f060055;
        public static final int free_control_padding_top = 0x7f060058;
        public static final int img_default_max_height = 0x7f060063;
        public static final int img_default_max_width = 0x7f060064;
        public static final int input_candidate_content_width = 0x7f060068;
        public static final int inputwindow_height = 0x7f06006b;
        public static final int selection_candidate_content_width = 0x7f060083;
        public static final int selectionbar_content_height = 0x7f060084;
        public static final int selectionbar_height = 0x7f060085;
        public static final int selectionbar_stroke_width = 0x7f060086;
        public static final int selectionbar_text_width = 0x7f060087;
        public static final int setting_dialog_height = 0x7f060088;
        public static final int setting_dialog_width = 0x7f060089;
        public static final int setting_preview_width = 0x7f06008a;
        public static final int setting_stroke_color_bt_height = 0x7f06008b;
        public static final int setting_stroke_color_bt_width = 0x7f06008c;
        public static final int setting_stroke_color_pick_space = 0x7f06008d;
        public static final int text_spinner_dropdown_textsize = 0x7f060096;
        /**
         * TextSpinner   title文字大小
         */
        public static final int text_spinner_title_textsize = 0x7f060097;

        private dimen() {}
    }

    public static final class drawable {
        public static final int action_bar_select_all = 0x7f070007;
        public static final int action_exit_pen_select = 0x7f070009;
        public static final int action_export = 0x7f07000a;
        public static final int action_paste = 0x7f07000b;
        public static final int actionbar_bg = 0x7f07000c;
        public static final int actionbar_clean = 0x7f07000d;
        public static final int actionbar_clean_normal = 0x7f07000e;
        public static final int actionbar_clean_pressed = 0x7f07000f;
        public static final int actionbar_delete = 0x7f070010;
        public static final int actionbar_export = 0x7f070011;
        public static final int actionbar_export_normal = 0x7f070012;
        public static final int actionbar_export_pressed = 0x7f070013;
        public static final int actionbar_guestureguide = 0x7f070014;
        public static final int actionbar_guestureguide_normal = 0x7f070015;
        public static final int actionbar_guestureguide_pressed = 0x7f070016;
        public static final int actionbar_icon_bg = 0x7f070017;
        public static final int actionbar_import = 0x7f070018;
        public static final int actionbar_import_normal = 0x7f070019;
        public static final int actionbar_import_pressed = 0x7f07001a;
        public static final int actionbar_option_btn = 0x7f07001b;
        public static final int actionbar_option_normal = 0x7f07001c;
        public static final int actionbar_option_pressed = 0x7f07001d;
        public static final int actionbar_paste = 0x7f07001e;
        public static final int actionbar_paste_normal = 0x7f07001f;
        public static final int actionbar_paste_pressed = 0x7f070020;
        public static final int actionbar_pen_sel = 0x7f070021;
        public static final int actionbar_pen_select_off = 0x7f070022;
        public static final int actionbar_pen_select_on = 0x7f070023;
        public static final int actionbar_redo = 0x7f070024;
        public static final int actionbar_redo_normal = 0x7f070025;
        public static final int actionbar_redo_pressed = 0x7f070026;
        public static final int actionbar_save = 0x7f070027;
        public static final int actionbar_save_normal = 0x7f070028;
        public static final int actionbar_save_pressed = 0x7f070029;
        public static final int actionbar_search = 0x7f07002a;
        public static final int actionbar_search_normal = 0x7f07002b;
        public static final int actionbar_search_pressed = 0x7f07002c;
        public static final int actionbar_setting = 0x7f07002d;
        public static final int actionbar_setting_normal = 0x7f07002e;
        public static final int actionbar_setting_pressed = 0x7f07002f;
        public static final int actionbar_share = 0x7f070030;
        public static final int actionbar_share_normal = 0x7f070031;
        public static final int actionbar_share_pressed = 0x7f070032;
        public static final int actionbar_undo = 0x7f070033;
        public static final int actionbar_undo_normal = 0x7f070034;
        public static final int actionbar_undo_pressed = 0x7f070035;
        public static final int actionbar_useguide = 0x7f070036;
        public static final int actionbar_useguide_normal = 0x7f070037;
        public static final int actionbar_useguide_pressed = 0x7f070038;
        public static final int back_btn_src = 0x7f070061;
        public static final int backspace_button = 0x7f070064;
        public static final int backspace_normal = 0x7f070065;
        public static final int backspace_press = 0x7f070066;
        public static final int book_num_clear = 0x7f07009a;
        public static final int btn_base_normal = 0x7f0700ab;
        public static final int btn_default_pressed = 0x7f0700b7;
        public static final int button_default_bg = 0x7f070100;
        public static final int candbar_arrows_background = 0x7f070104;
        public static final int candbar_background = 0x7f070105;
        public static final int candbar_press = 0x7f070106;
        public static final int candidate_arrow_left = 0x7f070107;
        public static final int candidate_arrow_left_disable = 0x7f070108;
        public static final int candidate_arrow_left_normal = 0x7f070109;
        public static final int candidate_arrow_left_pressed = 0x7f07010a;
        public static final int candidate_arrow_right = 0x7f07010b;
        public static final int candidate_arrow_right_disable = 0x7f07010c;
        public static final int candidate_arrow_right_normal = 0x7f07010d;
        public static final int candidate_arrow_right_pressed = 0x7f07010e;
        public static final int candidate_bar_btn_left = 0x7f070110;
        public static final int candidate_bar_btn_left_normal = 0x7f070111;
        public static final int candidate_bar_btn_left_pressed = 0x7f070112;
        public static final int candidate_bar_btn_right = 0x7f070113;
        public static final int candidate_bar_btn_right_normal = 0x7f070114;
        public static final int candidate_bar_btn_right_pressed = 0x7f070115;
        public static final int candidate_bg = 0x7f070116;
        public static final int candidate_data_button = 0x7f070117;
        public static final int candidate_divider = 0x7f070118;
        public static final int candidate_text_button = 0x7f070119;
        public static final int candidate_text_button_pressed = 0x7f07011a;
        public static final int candidate_view_handwriting_bg = 0x7f07011b;
        public static final int candidate_window_bg = 0x7f07011c;
        public static final int color_picker_color_bt_bg = 0x7f070125;
        public static final int color_selector_button = 0x7f070126;
        public static final int color_selector_button_normal = 0x7f070127;
        public static final int color_selector_button_pressed = 0x7f070128;
        public static final int color_selector_choose = 0x7f070129;
        public static final int color_selector_choose_normal = 0x7f07012a;
        public static final int color_selector_choose_pressed = 0x7f07012b;
        public static final int color_selector_popup_bg = 0x7f07012c;
        public static final int color_spinner_bg = 0x7f07012d;
        public static final int comma_btn = 0x7f07012e;
        public static final int copy_btn_bg = 0x7f07015c;
        public static final int cut_btn_bg = 0x7f07015d;
        /**
         * 默认鼠标形状
         */
        public static final int default_arrow_cursor = 0x7f070160;
        public static final int delete_btn_bg = 0x7f070166;
        public static final int desktop_widget_enryption = 0x7f070169;
        public static final int dialog_warning = 0x7f07016a;
        public static final int eben_switch = 0x7f070192;
        public static final int eben_switch_bg = 0x7f070193;
        public static final int eben_switch_off = 0x7f070194;
        public static final int eben_switch_on = 0x7f070195;
        public static final int ebenap_penset_bg = 0x7f070197;
        public static final int ebenap_penset_brush = 0x7f070198;
        public static final int ebenap_penset_brush_off = 0x7f070199;
        public static final int ebenap_penset_btn_normal = 0x7f07019a;
        public static final int ebenap_penset_btn_press = 0x7f07019b;
        public static final int ebenap_penset_btn_src_a = 0x7f07019c;
        public static final int ebenap_penset_btn_src_b = 0x7f07019d;
        public static final int ebenap_penset_btn_style = 0x7f07019e;
        public static final int ebenap_penset_color_normal = 0x7f07019f;
        public static final int ebenap_penset_color_press = 0x7f0701a0;
        public static final int ebenap_penset_custom_color_bg = 0x7f0701a1;
        public static final int ebenap_penset_mark = 0x7f0701a2;
        public static final int ebenap_penset_mark_off = 0x7f0701a3;
        public static final int ebenap_penset_no_custom_color = 0x7f0701a4;
        public static final int ebenap_penset_oilpen = 0x7f0701a5;
        public static final int ebenap_penset_oilpen_off = 0x7f0701a6;
        public static final int ebenap_penset_pen = 0x7f0701a7;
        public static final int ebenap_penset_pen_off = 0x7f0701a8;
        public static final int ebenap_penset_pencil = 0x7f0701a9;
        public static final int ebenap_penset_pencil_off = 0x7f0701aa;
        public static final int ebenap_penset_rectext_left_bg = 0x7f0701ab;
        public static final int ebenap_penset_rectext_line_bg = 0x7f0701ac;
        public static final int ebenap_penset_rectext_mid_bg = 0x7f0701ad;
        public static final int ebenap_penset_rectext_right_bg = 0x7f0701ae;
        public static final int ebenap_penset_rectext_short_bg = 0x7f0701af;
        public static final int ebenap_penset_seekbar_bg_panel = 0x7f0701b0;
        public static final int ebenap_penset_seekbar_style = 0x7f0701b1;
        public static final int ebenap_penset_show_bg = 0x7f0701b2;
        public static final int ebenap_penset_thumb = 0x7f0701b3;
        public static final int ebenap_penset_thume_normal = 0x7f0701b4;
        public static final int ebenap_penset_thume_press = 0x7f0701b5;
        public static final int ebenap_penset_thume_pressa = 0x7f0701b6;
        public static final int ebenap_penset_verseekbar_thums = 0x7f0701b7;
        public static final int ebenap_progress_progress_dialog_horizontal = 0x7f0701b8;
        public static final int enote_editor_bg = 0x7f0701bc;
        public static final int enote_input_window_bg = 0x7f0701bd;
        public static final int enote_search_view_bg = 0x7f0701be;
        public static final int enote_tab_radio_contract = 0x7f0701bf;
        public static final int enote_tab_radio_stroke = 0x7f0701c0;
        public static final int enote_tab_radio_text = 0x7f0701c1;
        public static final int enote_writer_app = 0x7f0701c2;
        public static final int enotemode_contract_normal = 0x7f0701c3;
        public static final int enotemode_contract_selected = 0x7f0701c4;
        public static final int enotemode_stroke_normal = 0x7f0701c5;
        public static final int enotemode_stroke_selected = 0x7f0701c6;
        public static final int enotemode_text_normal = 0x7f0701c7;
        public static final int enotemode_text_selected = 0x7f0701c8;
        public static final int enter_button = 0x7f0701cb;
        public static final int enter_normal = 0x7f0701cc;
        public static final int enter_pressed = 0x7f0701cd;
        public static final int exclamation = 0x7f0701ce;
        public static final int exit_pen_select_normal = 0x7f0701cf;
        public static final int exit_pen_select_press = 0x7f0701d0;
        public static final int free_arrow_bottom = 0x7f0701d6;
        public static final int free_arrow_top = 0x7f0701d7;
        public static final int free_back_btn_bg = 0x7f0701d8;
        public static final int free_back_normal = 0x7f0701d9;
        public static final int free_back_pressed = 0x7f0701db;
        public static final int free_candidate_bg = 0x7f0701dc;
        public static final int free_comma_btn_bg = 0x7f0701dd;
        public static final int free_comma_normal = 0x7f0701de;
        public static final int free_comma_pressed = 0x7f0701e0;
        public static final int free_control_window_bg = 0x7f0701e1;
        public static final int free_enter_btn_bg = 0x7f0701e2;
        public static final int free_enter_normal = 0x7f0701e3;
        public static final int free_enter_pressed = 0x7f0701e5;
        public static final int free_keyboard = 0x7f0701e6;
        public static final int free_keyboard_btn_bg = 0x7f0701e8;
        public static final int free_keyboard_normal = 0x7f0701e9;
        public static final int free_keyboard_pressed = 0x7f0701eb;
        public static final int free_period_btn_bg = 0x7f0701ec;
        public static final int free_period_normal = 0x7f0701ed;
        public static final int free_period_pressed = 0x7f0701ef;
        public static final int free_question_btn_bg = 0x7f0701f0;
        public static final int free_question_normal = 0x7f0701f1;
        public static final int free_question_pressed = 0x7f0701f3;
        public static final int free_space_btn_bg = 0x7f0701f4;
        public static final int free_space_normal = 0x7f0701f5;
        public static final int free_space_pressed = 0x7f0701f7;
        public static final int free_switch_mode_btn_bg = 0x7f0701f8;
        public static final int free_switch_mode_normal = 0x7f0701f9;
        public static final int free_switch_mode_pressed = 0x7f0701fa;
        public static final int free_symbol_btn_bg = 0x7f0701fb;
        public static final int free_symbol_normal = 0x7f0701fc;
        public static final int free_symbol_pressed = 0x7f0701fe;
        public static final int guide_guesture_bg = 0x7f07023c;
        public static final int guide_input_bg = 0x7f07023d;
        public static final int guide_select_bg = 0x7f07023e;
        public static final int hand_input_bg = 0x7f07023f;
        public static final int ic_action_mode_finish = 0x7f07024b;
        public static final int ic_action_mode_finish_normal = 0x7f07024c;
        public static final int ic_action_mode_finish_pressed = 0x7f07024d;
        public static final int ic_action_share = 0x7f070251;
        public static final int ic_launcher = 0x7f070259;
        public static final int ic_sysbar_pen = 0x7f070262;
        public static final int icon_back = 0x7f07027b;
        public static final int icon_normal = 0x7f07027c;
        public static final int icon_press = 0x7f07027d;
        public static final int image_save_fail = 0x7f070297;
        public static final int input_backspace_button = 0x7f07029d;
        public static final int input_backspace_normal = 0x7f07029e;
        public static final int input_backspace_pressed = 0x7f07029f;
        public static final int input_comma_mode_normal = 0x7f0702a0;
        public static final int input_keyboard_mode_normal = 0x7f0702a1;
        public static final int input_period_mode_normal = 0x7f0702a4;
        public static final int input_question_mode_normal = 0x7f0702a5;
        public static final int input_space_mode_normal = 0x7f0702a6;
        public static final int input_symbol_mode_normal = 0x7f0702a7;
        public static final int keybkg_mode0_normal = 0x7f0702b0;
        public static final int keybkg_mode0_press = 0x7f0702b1;
        public static final int keybkg_mode1_normal = 0x7f0702b2;
        public static final int keybkg_mode1_press = 0x7f0702b3;
        public static final int keyboard_btn_src = 0x7f0702b4;
        public static final int list_progress = 0x7f0702bf;
        public static final int list_progress_image = 0x7f0702c0;
        public static final int menu_popup_window = 0x7f0702ea;
        public static final int not_remind_bg = 0x7f070302;
        public static final int not_remind_normal = 0x7f070303;
        public static final int not_remind_pressed = 0x7f070304;
        public static final int open_or_save_progress = 0x7f070306;
        public static final int open_or_save_progress_bg = 0x7f070307;
        public static final int option_popup_bg = 0x7f070308;
        public static final int option_popup_pointer = 0x7f070309;
        public static final int option_popup_split_line = 0x7f07030a;
        public static final int password_input_bg = 0x7f07033e;
        public static final int paste_btn = 0x7f07033f;
        public static final int paste_button = 0x7f070340;
        public static final int paste_normal = 0x7f070341;
        public static final int paste_press = 0x7f070342;
        public static final int period_btn = 0x7f070348;
        public static final int popup_window_text_bg = 0x7f070350;
        public static final int popup_window_warn_img = 0x7f070351;
        public static final int pwd_cancel_normal = 0x7f07035f;
        public static final int pwd_cancel_press = 0x7f070360;
        public static final int pwd_cancel_selector = 0x7f070361;
        public static final int pwd_key_normal = 0x7f070362;
        public static final int pwd_key_press = 0x7f070363;
        public static final int pwd_key_selector = 0x7f070364;
        public static final int pwd_ok_normal = 0x7f070365;
        public static final int pwd_ok_press = 0x7f070366;
        public static final int pwd_ok_selector = 0x7f070367;
        public static final int pwd_win_bg = 0x7f070368;
        public static final int question_mark_btn = 0x7f07036b;
        public static final int round_rect = 0x7f07038b;
        public static final int search_cancel_btn_normal = 0x7f070396;
        public static final int search_cancel_btn_press = 0x7f070397;
        public static final int search_cancel_button = 0x7f070398;
        public static final int search_keyboard_btn_normal = 0x7f070399;
        public static final int search_keyboard_btn_press = 0x7f07039a;
        public static final int search_keyboard_button = 0x7f07039b;
        public static final int search_next_btn_normal = 0x7f07039c;
        public static final int search_next_btn_press = 0x7f07039d;
        public static final int search_next_button = 0x7f07039e;
        public static final int search_prev_btn_normal = 0x7f07039f;
        public static final int search_prev_btn_press = 0x7f0703a0;
        public static final int search_prev_button = 0x7f0703a1;
        public static final int select_action_window_bg_bottom = 0x7f0703a4;
        public static final int select_action_window_bg_middle = 0x7f0703a5;
        public static final int select_action_window_bg_top = 0x7f0703a6;
        public static final int select_end = 0x7f0703a7;
        public static final int select_mode_keyboard_normal = 0x7f0703a8;
        public static final int select_mode_keyboard_pressed = 0x7f0703a9;
        public static final int select_paste_btn_bg = 0x7f0703aa;
        public static final int select_start = 0x7f0703ab;
        public static final int selectionbar_bg = 0x7f0703b6;
        public static final int selectionbar_style_bg = 0x7f0703b7;
        public static final int selectionbar_to_candidate_bt = 0x7f0703b8;
        public static final int selectionbar_to_candidate_disable = 0x7f0703b9;
        public static final int selectionbar_to_candidate_normal = 0x7f0703ba;
        public static final int selectionbar_to_candidate_pressed = 0x7f0703bb;
        public static final int selectionbar_to_style_bt = 0x7f0703bc;
        public static final int selectionbar_to_style_disable = 0x7f0703bd;
        public static final int selectionbar_to_style_normal = 0x7f0703be;
        public static final int selectionbar_to_style_pressed = 0x7f0703bf;
        public static final int selector_mode0 = 0x7f0703c1;
        public static final int selector_mode1 = 0x7f0703c2;
        public static final int selector_mode_keyboard = 0x7f0703c3;
        public static final int setting_dialog_divider_horizontal = 0x7f0703c5;
        public static final int setting_dialog_divider_vertical = 0x7f0703c6;
        public static final int space_button = 0x7f0703e0;
        public static final int space_char = 0x7f0703e1;
        public static final int space_normal = 0x7f0703e2;
        public static final int space_press = 0x7f0703e3;
        public static final int spinner_spinner_bg_default = 0x7f0703eb;
        public static final int spinner_spinner_bg_pressed = 0x7f0703ec;
        public static final int split_line = 0x7f0703ed;
        public static final int styleview_divide = 0x7f0703f5;
        public static final int styleview_stroke_align_center = 0x7f0703f6;
        public static final int styleview_stroke_align_center_checked = 0x7f0703f7;
        public static final int styleview_stroke_align_center_normal = 0x7f0703f8;
        public static final int styleview_stroke_align_center_pressed = 0x7f0703f9;
        public static final int styleview_stroke_align_left = 0x7f0703fa;
        public static final int styleview_stroke_align_left_checked = 0x7f0703fb;
        public static final int styleview_stroke_align_left_normal = 0x7f0703fc;
        public static final int styleview_stroke_align_left_pressed = 0x7f0703fd;
        public static final int styleview_stroke_align_right = 0x7f0703fe;
        public static final int styleview_stroke_align_right_checked = 0x7f0703ff;
        public static final int styleview_stroke_align_right_normal = 0x7f070400;
        public static final int styleview_stroke_align_right_pressed = 0x7f070401;
        public static final int styleview_stroke_wordsize_down = 0x7f070402;
        public static final int styleview_stroke_wordsize_down_disable = 0x7f070403;
        public static final int styleview_stroke_wordsize_down_normal = 0x7f070404;
        public static final int styleview_stroke_wordsize_down_pressed = 0x7f070405;
        public static final int styleview_stroke_wordsize_up = 0x7f070406;
        public static final int styleview_stroke_wordsize_up_disable = 0x7f070407;
        public static final int styleview_stroke_wordsize_up_normal = 0x7f070408;
        public static final int styleview_stroke_wordsize_up_pressed = 0x7f070409;
        public static final int styleview_text_align_center = 0x7f07040a;
        public static final int styleview_text_align_center_checked = 0x7f07040b;
        public static final int styleview_text_align_center_normal = 0x7f07040c;
        public static final int styleview_text_align_center_pressed = 0x7f07040d;
        public static final int styleview_text_align_left = 0x7f07040e;
        public static final int styleview_text_align_left_checked = 0x7f07040f;
        public static final int styleview_text_align_left_normal = 0x7f070410;
        public static final int styleview_text_align_left_pressed = 0x7f070411;
        public static final int styleview_text_align_right = 0x7f070412;
        public static final int styleview_text_align_right_checked = 0x7f070413;
        public static final int styleview_text_align_right_normal = 0x7f070414;
        public static final int styleview_text_align_right_pressed = 0x7f070415;
        public static final int styleview_text_bold = 0x7f070416;
        public static final int styleview_text_bold_checked = 0x7f070417;
        public static final int styleview_text_bold_normal = 0x7f070418;
        public static final int styleview_text_bold_pressed = 0x7f070419;
        public static final int styleview_text_italic = 0x7f07041a;
        public static final int styleview_text_italic_checked = 0x7f07041b;
        public static final int styleview_text_italic_normal = 0x7f07041c;
        public static final int styleview_text_italic_pressed = 0x7f07041d;
        public static final int styleview_text_typeface = 0x7f07041e;
        public static final int styleview_text_typeface_normal = 0x7f07041f;
        public static final int styleview_text_typeface_pressed = 0x7f070420;
        public static final int styleview_text_underline = 0x7f070421;
        public static final int styleview_text_underline_checked = 0x7f070422;
        public static final int styleview_text_underline_normal = 0x7f070423;
        public static final int styleview_text_underline_pressed = 0x7f070424;
        public static final int styleview_text_wordsize = 0x7f070425;
        public static final int styleview_text_wordsize_normal = 0x7f070426;
        public static final int styleview_text_wordsize_pressed = 0x7f070427;
        public static final int switch_input_mode_btn_bg = 0x7f070476;
        public static final int switch_input_mode_normal = 0x7f070477;
        public static final int switch_input_mode_pressed = 0x7f070478;
        public static final int sym_keyboard_delete = 0x7f070479;
        public static final int sym_keyboard_shift = 0x7f07047a;
        public static final int symbol_btn = 0x7f07047c;
        public static final int symbol_input_bg = 0x7f07047d;
        public static final int symbol_window_bg = 0x7f07047e;
        public static final int symbol_window_btn_press = 0x7f07047f;
        public static final int t5_action_bar_bg = 0x7f070480;
        public static final int tab_indicator_holo = 0x7f070481;
        public static final int tab_selected_focused_holo = 0x7f070482;
        public static final int tab_selected_holo = 0x7f070483;
        public static final int tab_selected_pressed_holo = 0x7f070484;
        public static final int tab_unselected_focused_holo = 0x7f070485;
        public static final int tab_unselected_holo = 0x7f070486;
        public static final int tab_unselected_pressed_holo = 0x7f070487;
        public static final int textspinner_dropdown_bg = 0x7f07048e;
        public static final int toast_bg = 0x7f07049a;
        public static final int transparence = 0x7f07049e;
        public static final int writer_for_widget = 0x7f0704d7;

        private drawable() {}
    }

    public static final class id {
        public static final int action_enote_mode_tab = 0x7f08000e;
        public static final int actionbar_clean = 0x7f080012;
        /**
         * 导出按钮
         */
        public static final int actionbar_export = 0x7f080013;
        /**
         * 导入按钮
         */
        public static final int actionbar_import = 0x7f080014;
        public static final int actionbar_option = 0x7f080015;
        public static final int actionbar_paste = 0x7f080016;
        /**
         * 粘贴按钮TextView
         */
        public static final int actionbar_paste_tv = 0x7f080017;
        /**
         * actionbar笔形状选择按钮
         */
        public static final int actionbar_pen_select = 0x7f080018;
        public static final int actionbar_redo = 0x7f080019;
        /**
         * 保存按钮
         */
        public static final int actionbar_save = 0x7f08001a;
        public static final int actionbar_search = 0x7f08001b;
        public static final int actionbar_setting = 0x7f08001c;
        /**
         * 分享按钮
         */
        public static final int actionbar_share = 0x7f08001d;
        public static final int actionbar_title = 0x7f08001e;
        public static final int actionbar_undo = 0x7f08001f;
        public static final int actionbar_useguide = 0x7f080020;
        public static final int arrow_cursor = 0x7f080036;
        public static final int back_btn = 0x7f080043;
        public static final int backspace_btn = 0x7f080045;
        public static final int busy_progressbar = 0x7f0800b3;
        public static final int button_area = 0x7f0800b6;
        public static final int cancel_button = 0x7f0800c1;
        public static final int cancel_export = 0x7f0800c3;
        public static final int candbar_btnleft = 0x7f0800c6;
        public static final int candbar_btnright = 0x7f0800c7;
        public static final int candbar_text = 0x7f0800c9;
        public static final int candidate_area = 0x7f0800ca;
        public static final int candidate_container = 0x7f0800cb;
        public static final int candidate_view_arrow_area = 0x7f0800cc;
        public static final int candidate_view_arrow_left = 0x7f0800cd;
        public static final int candidate_view_arrow_right = 0x7f0800ce;
        public static final int candidate_view_candidate_area = 0x7f0800cf;
        public static final int candidate_view_handwriting_area = 0x7f0800d0;
        public static final int candidate_view_handwriting_text = 0x7f0800d1;
        public static final int color_selector_button = 0x7f0800fa;
        public static final int color_selector_choose = 0x7f0800fb;
        public static final int color_selector_show = 0x7f0800fc;
        public static final int comma_btn = 0x7f0800fe;
        public static final int confirm_export = 0x7f080126;
        public static final int content_select = 0x7f08012a;
        public static final int contract_mode = 0x7f08012b;
        public static final int copy_btn = 0x7f08012e;
        public static final int copy_file = 0x7f08012f;
        public static final int copy_warning = 0x7f080130;
        public static final int cut_btn = 0x7f080133;
        public static final int delete_btn = 0x7f080149;
        public static final int dialog_progress_buttons = 0x7f08014c;
        public static final int dialog_progress_tips = 0x7f08014d;
        public static final int ebenap_penset_color_choose_item = 0x7f080173;
        public static final int ebenap_penset_color_choose_panel = 0x7f080174;
        public static final int ebenap_penset_font_show_image = 0x7f080175;
        public static final int ebenap_penset_penname_brush = 0x7f080176;
        public static final int ebenap_penset_penname_mark = 0x7f080177;
        public static final int ebenap_penset_penname_oilpen = 0x7f080178;
        public static final int ebenap_penset_penname_pen = 0x7f080179;
        public static final int ebenap_penset_penname_pencil = 0x7f08017a;
        public static final int ebenap_penset_regulate_color_panel = 0x7f08017b;
        public static final int ebenap_penset_seekbar_width = 0x7f08017c;
        public static final int ebenap_penset_text_width = 0x7f08017d;
        public static final int edit_text = 0x7f080181;
        public static final int editor = 0x7f080183;
        public static final int encryptionView = 0x7f08018d;
        public static final int encryption_confirm_text = 0x7f08018e;
        public static final int enote_search_input_view = 0x7f080190;
        public static final int enter_btn = 0x7f080191;
        public static final int exit_pen_select = 0x7f080195;
        public static final int export_cancel = 0x7f08019a;
        public static final int export_finish = 0x7f08019c;
        public static final int export_finish_text = 0x7f08019d;
        /**
         * 导出格式选择下拉选择框
         */
        public static final int export_format_spinner = 0x7f08019e;
        /**
         * 继续按钮（弹窗）
         */
        public static final int export_goon = 0x7f08019f;
        public static final int export_look = 0x7f0801a0;
        /**
         * 导出文件名
         */
        public static final int export_name = 0x7f0801a1;
        /**
         * 文件路径
         */
        public static final int export_path = 0x7f0801a5;
        public static final int export_warning_text = 0x7f0801a6;
        public static final int exporting_progress_text = 0x7f0801a7;
        public static final int exporting_progressbar = 0x7f0801a8;
        public static final int exporting_warning_text = 0x7f0801a9;
        public static final int folder_name_input = 0x7f0801cb;
        public static final int format_title = 0x7f0801cd;
        public static final int free_control_win = 0x7f0801cf;
        public static final int free_input_view = 0x7f0801d1;
        public static final int free_mode_control_view = 0x7f0801d2;
        public static final int hand_content = 0x7f0801fc;
        public static final int hand_input_view = 0x7f0801fd;
        public static final int hand_text_content = 0x7f0801fe;
        public static final int info_bar = 0x7f080228;
        public static final int input_area = 0x7f08022b;
        public static final int input_editor = 0x7f08022d;
        public static final int keyboard_btn = 0x7f080238;
        public static final int keyboard_panel = 0x7f080239;
        public static final int keyboard_view = 0x7f08023a;
        public static final int layout_canditem = 0x7f08023f;
        public static final int line_info = 0x7f080259;
        public static final int line_infos = 0x7f08025a;
        public static final int lines_info = 0x7f08025c;
        public static final int message = 0x7f0802f6;
        public static final int more_symbol_btn = 0x7f0802ff;
        public static final int msg_dialog_text = 0x7f080310;
        public static final int name_title = 0x7f080318;
        public static final int not_remind = 0x7f08031f;
        public static final int ok_button = 0x7f080361;
        public static final int ok_button_copy = 0x7f080362;
        public static final int ok_button_validate = 0x7f080363;
        public static final int overwrite_file = 0x7f08036a;
        public static final int paste_btn = 0x7f080380;
        public static final int period_btn = 0x7f080388;
        public static final int popup_text = 0x7f080393;
        public static final int popup_warn_img = 0x7f080394;
        public static final int progress_circle_bar = 0x7f0803b9;
        public static final int progress_long_bar = 0x7f0803bb;
        public static final int pwd_edit_text = 0x7f0803c6;
        public static final int pwd_edit_text_copy = 0x7f0803c7;
        public static final int pwd_edit_text_validate = 0x7f0803c8;
        public static final int pwd_input_num_and_tips = 0x7f0803c9;
        public static final int pwd_input_num_and_tips_copy = 0x7f0803ca;
        public static final int pwd_input_num_and_tips_validate = 0x7f0803cb;
        public static final int pwd_input_tips = 0x7f0803cc;
        public static final int pwd_input_tips_validate = 0x7f0803cd;
        public static final int pwd_label = 0x7f0803ce;
        public static final int pwd_label_copy = 0x7f0803cf;
        public static final int pwd_label_validate = 0x7f0803d0;
        public static final int pwd_title = 0x7f0803d1;
        public static final int question_mark_btn = 0x7f0803d2;
        public static final int remind_text = 0x7f0803df;
        public static final int save_content = 0x7f0803f9;
        public static final int save_content_title = 0x7f0803fa;
        public static final int save_load_popup_progress = 0x7f0803fb;
        public static final int save_load_popup_text = 0x7f0803fc;
        public static final int search_cancel_btn = 0x7f08040f;
        public static final int search_input_back_btn = 0x7f080410;
        public static final int search_keyboard_btn = 0x7f080411;
        public static final int search_next_btn = 0x7f080412;
        public static final int search_prev_btn = 0x7f080413;
        public static final int search_view = 0x7f080414;
        public static final int select_mode_keyboard_btn = 0x7f080417;
        public static final int selectionbar_candidate_bt = 0x7f08041a;
        public static final int selectionbar_candidate_view = 0x7f08041b;
        public static final int selectionbar_style_bt = 0x7f08041c;
        public static final int selectionbar_style_view = 0x7f08041d;
        public static final int setting_color_listitem_img = 0x7f08041f;
        public static final int setting_dialog_buttom_area = 0x7f080420;
        public static final int setting_dialog_cancel = 0x7f080421;
        public static final int setting_dialog_confirm = 0x7f080422;
        public static final int setting_paragraph_indent = 0x7f080424;
        public static final int setting_recog = 0x7f080425;
        public static final int setting_recog_hw = 0x7f080426;
        public static final int setting_recog_vo = 0x7f080427;
        public static final int setting_writing_color = 0x7f080428;
        public static final int setting_writing_stroke_width = 0x7f080429;
        public static final int setting_writing_stroke_width_normal = 0x7f08042a;
        public static final int setting_writing_stroke_width_thick = 0x7f08042b;
        public static final int setting_writing_stroke_width_thin = 0x7f08042c;
        public static final int space_btn = 0x7f080435;
        public static final int status_bar = 0x7f08043d;
        public static final int stroke_mode = 0x7f080443;
        public static final int style_bar_stroke_align = 0x7f080446;
        public static final int style_bar_stroke_align_center = 0x7f080447;
        public static final int style_bar_stroke_align_left = 0x7f080448;
        public static final int style_bar_stroke_align_right = 0x7f080449;
        public static final int style_bar_stroke_bold = 0x7f08044a;
        public static final int style_bar_stroke_color = 0x7f08044b;
        public static final int style_bar_stroke_italic = 0x7f08044c;
        public static final int style_bar_stroke_underline = 0x7f08044d;
        public static final int style_bar_stroke_wordsize_down = 0x7f08044e;
        public static final int style_bar_stroke_wordsize_up = 0x7f08044f;
        public static final int style_bar_text_align = 0x7f080450;
        public static final int style_bar_text_align_center = 0x7f080451;
        public static final int style_bar_text_align_left = 0x7f080452;
        public static final int style_bar_text_align_right = 0x7f080453;
        public static final int style_bar_text_bold = 0x7f080454;
        public static final int style_bar_text_color = 0x7f080455;
        public static final int style_bar_text_italic = 0x7f080456;
        public static final int style_bar_text_typeface = 0x7f080457;
        public static final int style_bar_text_underline = 0x7f080458;
        public static final int style_bar_text_wordsize = 0x7f080459;
        public static final int switch_input_mode_btn = 0x7f080464;
        public static final int switch_window_input_mode_btn = 0x7f080468;
        public static final int symbol_btn = 0x7f08046a;
        public static final int symbol_container = 0x7f08046b;
        public static final int symbol_input_view = 0x7f08046d;
        public static final int tbvSymbol = 0x7f080478;
        public static final int text_content = 0x7f08047e;
        public static final int text_mode = 0x7f08047f;
        public static final int verifyPasswordView = 0x7f080509;
        public static final int word_info = 0x7f080525;
        public static final int word_infos = 0x7f080526;
        public static final int words_info = 0x7f080527;

        private id() {}
    }

    public static final class integer {
        public static final int selectionbar_style_candidate_anim_time = 0x7f090001;

        private integer() {}
    }

    public static final class layout {
        public static final int actionbar_option_popup = 0x7f0a0002;
        public static final int candidate_view = 0x7f0a0010;
        public static final int color_selector = 0x7f0a0016;
        public static final int dialog_buttons = 0x7f0a003d;
        public static final int dialog_input_password = 0x7f0a003e;
        public static final int dialog_progress = 0x7f0a003f;
        public static final int elnovex_penset = 0x7f0a0051;
        public static final int elnovex_penset_gridview_item = 0x7f0a0052;
        public static final int edraff_symbol_window = 0x7f0a005c;
        public static final int encryption = 0x7f0a005d;
        public static final int encryption_confirm_dialog = 0x7f0a005e;
        public static final int encryption_main = 0x7f0a005f;
        public static final int enote_action_custom_view = 0x7f0a0060;
        public static final int enote_candidate_bar = 0x7f0a0061;
        public static final int enote_free_mode_control_view = 0x7f0a0062;
        public static final int enote_input_window = 0x7f0a0063;
        public static final int enote_search_view = 0x7f0a0064;
        public static final int enote_select_action_window = 0x7f0a0065;
        public static final int enote_symbol_window = 0x7f0a0066;
        public static final int enote_tab_select = 0x7f0a0067;
        public static final int enote_toast = 0x7f0a0068;
        public static final int entry_toast = 0x7f0a0069;
        public static final int expandable_folder_item = 0x7f0a006a;
        public static final int export_dialog = 0x7f0a006c;
        public static final int export_finish = 0x7f0a006d;
        public static final int export_progress = 0x7f0a006e;
        public static final int export_same_file = 0x7f0a006f;
        public static final int export_type_spinner_item = 0x7f0a0071;
        public static final int free_control_window = 0x7f0a0080;
        public static final int guide_guester = 0x7f0a0085;
        public static final int guide_input = 0x7f0a0086;
        public static final int guide_select = 0x7f0a0087;
        public static final int guide_window = 0x7f0a0088;
        public static final int input_editor = 0x7f0a0098;
        public static final int main = 0x7f0a00ae;
        public static final int msg_dialog = 0x7f0a00b8;
        public static final int normal_folder_item = 0x7f0a00be;
        public static final int popup_widow = 0x7f0a00de;
        /**
         * ActionBar上弹出的保存，加载菜单
         */
        public static final int save_load_popup = 0x7f0a00ea;
        public static final int selection_bar = 0x7f0a00f3;
        public static final int selection_bar_style_stroke = 0x7f0a00f4;
        public static final int selection_bar_style_text = 0x7f0a00f5;
        public static final int setting_color_listitem = 0x7f0a00f6;
        public static final int setting_dialog = 0x7f0a00f7;
        public static final int simple_toast = 0x7f0a00fa;
        public static final int waiting_popup = 0x7f0a0126;

        private layout() {}
    }

    public static final class string {
        public static final int actionbar_delete = 0x7f0e0013;
        public static final int app_name = 0x7f0e001a;
        public static final int bad_data_to_load = 0x7f0e0023;
        public static final int book_input_new_password = 0x7f0e0031;
        public static final int book_input_new_password_again = 0x7f0e0032;
        public static final int book_input_old_password = 0x7f0e0033;
        public static final int book_input_password_hint_incomplete = 0x7f0e0034;
        public static final int book_input_password_label_6num = 0x7f0e0035;
        public static final int book_input_password_label_6num_again = 0x7f0e0036;
        public static final int book_two_password_different = 0x7f0e0037;
        public static final int book_verify_password_hint_error = 0x7f0e003b;
        public static final int cancel_operate_success = 0x7f0e003e;
        public static final int change_pwd_confirm_txt = 0x7f0e0040;
        public static final int comma = 0x7f0e0057;
        public static final int confirm = 0x7f0e0065;
        public static final int copy = 0x7f0e0066;
        public static final int copy_same_file = 0x7f0e0069;
        public static final int cover_same_file = 0x7f0e006a;
        public static final int cut = 0x7f0e006c;
        /**
         * 输入文档密码进行解密
         */
        public static final int decrypt_confirm_txt = 0x7f0e006f;
        public static final int delete = 0x7f0e0070;
        public static final int dialog_cancel_encrypted = 0x7f0e0079;
        public static final int dialog_cancel_title = 0x7f0e007a;
        public static final int dialog_confirm_next = 0x7f0e007b;
        public static final int dialog_operate_fail = 0x7f0e007c;
        public static final int dialog_title = 0x7f0e007d;
        public static final int dialog_title_tip = 0x7f0e007e;
        public static final int dialog_validate = 0x7f0e007f;
        public static final int ebenap_penset_string_penshow = 0x7f0e008d;
        public static final int ebenap_penset_string_pensize = 0x7f0e008e;
        /**
         * 执行加密
         */
        public static final int encrypt_confirm_txt = 0x7f0e0091;
        /**
         * 加密须知
         */
        public static final int encryption_tips = 0x7f0e0092;
        public static final int enote_writer_hand_mode = 0x7f0e0093;
        public static final int enote_writer_mix_mode = 0x7f0e0094;
        public static final int enote_writer_text_mode = 0x7f0e0095;
        public static final int export_fail_dialog_msg = 0x7f0e0097;
        public static final int export_fail_dialog_title = 0x7f0e0098;
        public static final int export_fail_filemanager_not_install = 0x7f0e0099;
        public static final int export_finish = 0x7f0e009a;
        public static final int export_path = 0x7f0e009e;
        public static final int export_path_mydoc = 0x7f0e00a0;
        public static final int export_path_sdcard = 0x7f0e00a2;
        public static final int export_path_u_disc = 0x7f0e00a3;
        public static final int export_rename_warning = 0x7f0e00a4;
        public static final int export_title = 0x7f0e00a7;
        public static final int exporting_progress = 0x7f0e00a8;
        public static final int exporting_warning = 0x7f0e00a9;
        public static final int freespace_warning = 0x7f0e00ae;
        public static final int freespace_warning_close = 0x7f0e00af;
        public static final int freespace_warning_msg = 0x7f0e00b0;
        public static final int freespace_warning_open = 0x7f0e00b1;
        public static final int freespace_warning_title = 0x7f0e00b2;
        public static final int guide_show_input_window = 0x7f0e00ba;
        public static final int ime_nocandidate = 0x7f0e00be;
        public static final int import_deny_largefile_docx = 0x7f0e00c0;
        public static final int import_fail = 0x7f0e00c1;
        public static final int import_fail_filenotexist = 0x7f0e00c2;
        public static final int import_fail_filetype = 0x7f0e00c3;
        public static final int import_fail_pls_reimport = 0x7f0e00c4;
        public static final int import_msg = 0x7f0e00c5;
        public static final int import_preparing = 0x7f0e00c6;
        public static final int import_title = 0x7f0e00c7;
        public static final int import_warning_cancel = 0x7f0e00c8;
        public static final int import_warning_confirm = 0x7f0e00c9;
        public static final int import_warning_largefile = 0x7f0e00ca;
        public static final int import_warning_manyword = 0x7f0e00cb;
        public static final int import_warning_notall = 0x7f0e00cc;
        public static final int label_cancel = 0x7f0e00d9;
        public static final int label_change_password = 0x7f0e00da;
        public static final int label_choose_share_type = 0x7f0e00db;
        public static final int label_close = 0x7f0e00dd;
        public static final int label_comma = 0x7f0e00de;
        public static final int label_confirm = 0x7f0e00df;
        /**
         * 弹窗 继续 字符
         */
        public static final int label_continue = 0x7f0e00e0;
        public static final int label_decryption = 0x7f0e00e2;
        public static final int label_encryption = 0x7f0e00e6;
        public static final int label_export = 0x7f0e00e7;
        /**
         * 导出文件名/文件保存名称
         */
        public static final int label_file_name = 0x7f0e00e8;
        public static final int label_folder_name = 0x7f0e00e9;
        /**
         * 手势指南字符
         */
        public static final int label_guesture_guide = 0x7f0e00ed;
        public static final int label_import = 0x7f0e00ee;
        public static final int label_keyboard = 0x7f0e00f4;
        public static final int label_look = 0x7f0e00f5;
        public static final int label_mode_ink = 0x7f0e00f6;
        public static final int label_mode_text = 0x7f0e00f7;
        public static final int label_mode_text_plus_ink = 0x7f0e00f8;
        public static final int label_ok = 0x7f0e00fb;
        public static final int label_password_setting = 0x7f0e00fd;
        public static final int label_pen_select = 0x7f0e00fe;
        public static final int label_peroid = 0x7f0e00ff;
        public static final int label_question_mark = 0x7f0e0100;
        public static final int label_save = 0x7f0e0101;
        public static final int label_save_content = 0x7f0e0102;
        /**
         * 文件保存的格式
         */
        public static final int label_save_format = 0x7f0e0103;
        public static final int label_search = 0x7f0e0104;
        public static final int label_setting = 0x7f0e0107;
        public static final int label_share = 0x7f0e0108;
        public static final int label_symbol = 0x7f0e010a;
        public static final int label_use_guide = 0x7f0e010b;
        public static final int line = 0x7f0e010f;
        public static final int load_data_failed = 0x7f0e0110;
        public static final int load_from_repaired = 0x7f0e0111;
        public static final int loading_file = 0x7f0e0112;
        public static final int msg_folder_name_too_long = 0x7f0e0164;
        public static final int msg_input_folder_name = 0x7f0e0165;
        public static final int msg_name_contains_invalid_char = 0x7f0e0166;
        public static final int msg_open_failed = 0x7f0e0168;
        public static final int msg_operation_fail = 0x7f0e0169;
        /**
         * 请手写要查找的关键字
         */
        public static final int msg_write_key_word_hint = 0x7f0e016b;
        public static final int my_doc_not_available_cause_fail = 0x7f0e016d;
        public static final int my_doc_not_available_on_start = 0x7f0e016e;
        public static final int mydoc_low_space = 0x7f0e0171;
        public static final int password_length_less_min = 0x7f0e01b0;
        public static final int password_length_more_max = 0x7f0e01b1;
        public static final int paste = 0x7f0e01b2;
        public static final int period = 0x7f0e01b5;
        public static final int question_mark = 0x7f0e01c7;
        public static final int redo_title = 0x7f0e01d1;
        public static final int same_file_warning = 0x7f0e01d8;
        public static final int save_failed = 0x7f0e01de;
        public static final int save_failed_backup2sd_success = 0x7f0e01df;
        public static final int saved_successfully = 0x7f0e01e1;
        public static final int saving_file = 0x7f0e01e2;
        public static final int sdcard_low_space = 0x7f0e01e7;
        public static final int sdcard_not_available = 0x7f0e01e8;
        public static final int selectionbar_candidate = 0x7f0e01ea;
        public static final int selectionbar_style = 0x7f0e01eb;
        public static final int setting_dialog_cancel = 0x7f0e01ec;
        public static final int setting_dialog_confirm = 0x7f0e01ed;
        public static final int setting_dialog_title = 0x7f0e01ee;
        public static final int setting_paragraph_indent_label = 0x7f0e01ef;
        public static final int setting_paragraph_indent_no = 0x7f0e01f0;
        public static final int setting_paragraph_indent_yes = 0x7f0e01f1;
        public static final int setting_recog_label = 0x7f0e01f2;
        public static final int setting_recog_neat = 0x7f0e01f3;
        public static final int setting_recog_scrib = 0x7f0e01f4;
        public static final int setting_stroke_color = 0x7f0e01f5;
        public static final int setting_stroke_width = 0x7f0e01f6;
        public static final int setting_stroke_width_normal = 0x7f0e01f7;
        public static final int setting_stroke_width_thick = 0x7f0e01f8;
        public static final int setting_stroke_width_thin = 0x7f0e01f9;
        public static final int share_warning_cancel = 0x7f0e01fc;
        public static final int share_warning_confirm = 0x7f0e01fd;
        public static final int share_warning_manyword = 0x7f0e01fe;
        public static final int space = 0x7f0e0204;
        public static final int state_ok = 0x7f0e0206;
        public static final int switch_off = 0x7f0e0215;
        public static final int switch_on = 0x7f0e0216;
        public static final int textSelectionCABTitle = 0x7f0e0218;
        public static final int title_open_failed = 0x7f0e0220;
        public static final int undo_title = 0x7f0e0225;
        public static final int word = 0x7f0e024c;
        public static final int word_over_limit_warning = 0x7f0e024d;
        public static final int writer_search_end_warning = 0x7f0e0252;
        public static final int writer_search_head_warning = 0x7f0e0253;
        public static final int writer_search_notmatch = 0x7f0e0254;

        private string() {}
    }

    public static final class style {
        public static final int ActionBar = 0x7f0f0000;
        public static final int ActionBar_Dark = 0x7f0f0001;
        public static final int ActionBar_Light = 0x7f0f0002;
        /**
         * Style to define ActionBar Tab Text style. <br/>
         */
        public static final int ActionBar_TabText = 0x7f0f0003;
        public static final int AlertTextAppearance = 0x7f0f0008;
        public static final int Animation = 0x7f0f000b;
        public static final int Animation_FadeInOut = 0x7f0f000c;
        public static final int AppTheme_Dark = 0x7f0f000f;
        public static final int AppTheme_Light = 0x7f0f0010;
        /**
         * General dialog Style
         */
        public static final int DialogStyle = 0x7f0f005c;
        public static final int Enter_Encryption_KeyboardView = 0x7f0f005d;
        /**
         * Style used to configure the Fonts type of the Encryption buttons.
         * 
         * <br/>
         */
        public static final int FontencryptionBtn = 0x7f0f005e;
        public static final int PasswordText = 0x7f0f006d;
        public static final int TextAppearance_Medium = 0x7f0f0078;
        public static final int Widget_Holo_Light_ActionBar_Custom = 0x7f0f0091;
        public static final int Widget_Holo_Light_ActionMode = 0x7f0f0092;
        /**
         * Define AlertDialog's button style.
         */
        public static final int alert_dialog_button_style = 0x7f0f0096;
        public static final int base_text_style = 0x7f0f009f;
        public static final int color_picker_dialog = 0x7f0f00a2;
        public static final int info_bar_text = 0x7f0f00aa;
        public static final int option_popup_text = 0x7f0f00af;
        /**
         * Style for Setting Controls
         */
        public static final int setting_spinner = 0x7f0f00b3;
        public static final int setting_tab = 0x7f0f00b4;
        public static final int setting_textview = 0x7f0f00b5;
        public static final int single_btn_alert_dialog_button = 0x7f0f00b7;
        public static final int status_bar_text = 0x7f0f00b8;
        public static final int t9_action_bar = 0x7f0f00bd;
        public static final int title_text_style = 0x7f0f00bf;
        public static final int widget_actionbar_title_custom = 0x7f0f00c1;

        private style() {}
    }

    public static final class styleable {
        /**
         * Attributes for CandidateArrow
         */
        public static final int[] candidateArrow = {
                0x7f030002
        };
        public static final int candidateArrow_arrowSource = 0;
        public static final int[] ebenime = {
                0x7f030019, 0x7f030023, 0x7f030024, 0x7f030025, 0x7f030026, 0x7f030045, 0x7f030046, 0x7f030047,
                0x7f03004d, 0x7f03004e, 0x7f03004f
        };
        public static final int ebenime_ebenbackground = 0;
        public static final int ebenime_keyheight = 1;
        public static final int ebenime_keytype = 2;
        public static final int ebenime_keywidth_land = 3;
        public static final int ebenime_keywidth_port = 4;
        public static final int ebenime_shiftcode = 5;
        public static final int ebenime_shifticon = 6;
        public static final int ebenime_shifttext = 7;
        public static final int ebenime_unshiftcode = 8;
        public static final int ebenime_unshifticon = 9;
        public static final int ebenime_unshifttext = 10;
        public static final int[] tableview = {
                0x7f030011, 0x7f03001d, 0x7f030050
        };
        /**
         * Divider color
         */
        public static final int tableview_dividerColor = 0;
        public static final int tableview_horizontalSpan = 1;
        public static final int tableview_verticalSpan = 2;

        private styleable() {}
    }

    public static final class xml {
        public static final int free_method_symbols_pinyin = 0x7f110002;
        public static final int qwerty = 0x7f110004;
        public static final int symbols = 0x7f110005;
        public static final int symbols_pinyin = 0x7f110006;
        public static final int symbols_pinyin_second = 0x7f110007;

        private xml() {}
    }

    public static final class raw {
        @SuppressWarnings("unused")
        private raw() {}

        public static final int template = 0x7f0d0004;
    }

    private R() {}

    public static final class plurals {
        public static final int curPage = 0x7f0c0001;
        public static final int curPageChangePwd = 0x7f0c0002;
        public static final int curPageDecryption = 0x7f0c0003;
        public static final int maxPage = 0x7f0c0004;

        private plurals() {}
    }
}
