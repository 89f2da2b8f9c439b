package com.elnovex.eink;

public final class R {

    public static final class string {
        public static final int app_name = 2131623962;
        public static final int copy = 2131624038;
        public static final int cut = 2131624044;
        public static final int delete_ink_no_support_msg = 2131624050;
        public static final int delete_ink_record_msg = 2131624051;
        public static final int ebenap_penset_string_penshow = 2131624077;
        public static final int ebenap_penset_string_pensize = 2131624078;
        public static final int edit = 2131624079;
        public static final int label_ink_cancel = 2131624175;
        public static final int label_ink_confirm = 2131624176;
        public static final int label_ink_delete = 2131624177;
        public static final int label_ink_disable_delete = 2131624178;
        public static final int label_ink_i_konw = 2131624179;
        public static final int paste = 2131624370;

        private string() {
        }
    }

    private R() {
    }

    public static final class style {
        public static final int delete_dialog = 2131689637;

        private style() {
        }
    }

    public static final class color {
        public static final int select_black = 2131034224;
        public static final int select_color = 2131034225;

        private color() {
        }
    }

    public static final class dimen {
        public static final int copy_paste_font_size = 2131099700;
        public static final int linespace = 2131099756;
        public static final int select_width = 2131099778;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int btn_center_normal = 2131165358;
        public static final int btn_center_press = 2131165359;
        public static final int btn_center_selector = 2131165360;
        public static final int btn_chart_normal = 2131165361;
        public static final int btn_chart_press = 2131165362;
        public static final int btn_chart_selector = 2131165363;
        public static final int btn_left_normal = 2131165389;
        public static final int btn_left_press = 2131165390;
        public static final int btn_left_selector = 2131165391;
        public static final int btn_math_normal = 2131165392;
        public static final int btn_math_press = 2131165393;
        public static final int btn_math_selector = 2131165394;
        public static final int btn_only_normal = 2131165397;
        public static final int btn_only_press = 2131165398;
        public static final int btn_only_selector = 2131165399;
        public static final int btn_right_normal = 2131165414;
        public static final int btn_right_press = 2131165415;
        public static final int btn_right_selector = 2131165416;
        public static final int eben_candidate_button_left_normal = 2131165558;
        public static final int eben_candidate_button_left_press = 2131165560;
        public static final int eben_candidate_button_middle_normal = 2131165562;
        public static final int eben_candidate_button_middle_press = 2131165564;
        public static final int eben_candidate_button_right_normal = 2131165566;
        public static final int eben_candidate_button_right_press = 2131165568;
        public static final int eben_enter = 2131165573;
        public static final int eben_paste = 2131165574;
        public static final int eben_paste_normal = 2131165575;
        public static final int eben_paste_press = 2131165576;
        public static final int eben_text_box_bg = 2131165590;
        public static final int ebenap_penset_bg = 2131165591;
        public static final int ebenap_penset_brush = 2131165592;
        public static final int ebenap_penset_brush_off = 2131165593;
        public static final int ebenap_penset_btn_normal = 2131165594;
        public static final int ebenap_penset_btn_press = 2131165595;
        public static final int ebenap_penset_btn_src_a = 2131165596;
        public static final int ebenap_penset_btn_src_b = 2131165597;
        public static final int ebenap_penset_btn_style = 2131165598;
        public static final int ebenap_penset_color_normal = 2131165599;
        public static final int ebenap_penset_color_press = 2131165600;
        public static final int ebenap_penset_custom_color_bg = 2131165601;
        public static final int ebenap_penset_mark = 2131165602;
        public static final int ebenap_penset_mark_off = 2131165603;
        public static final int ebenap_penset_no_custom_color = 2131165604;
        public static final int ebenap_penset_oilpen = 2131165605;
        public static final int ebenap_penset_oilpen_off = 2131165606;
        public static final int ebenap_penset_pen = 2131165607;
        public static final int ebenap_penset_pen_off = 2131165608;
        public static final int ebenap_penset_pencil = 2131165609;
        public static final int ebenap_penset_pencil_off = 2131165610;
        public static final int ebenap_penset_rectext_left_bg = 2131165611;
        public static final int ebenap_penset_rectext_line_bg = 2131165612;
        public static final int ebenap_penset_rectext_mid_bg = 2131165613;
        public static final int ebenap_penset_rectext_right_bg = 2131165614;
        public static final int ebenap_penset_rectext_short_bg = 2131165615;
        public static final int ebenap_penset_seekbar_bg_panel = 2131165616;
        public static final int ebenap_penset_seekbar_style = 2131165617;
        public static final int ebenap_penset_show_bg = 2131165618;
        public static final int ebenap_penset_thumb = 2131165619;
        public static final int ebenap_penset_thume_normal = 2131165620;
        public static final int ebenap_penset_thume_press = 2131165621;
        public static final int ebenap_penset_thume_pressa = 2131165622;
        public static final int ebenap_penset_verseekbar_thums = 2131165623;
        public static final int ic_sysbar_pen = 2131165794;
        public static final int image_save_fail = 2131165847;
        public static final int select_text_end = 2131166124;
        public static final int select_text_start = 2131166125;
        public static final int selection_item_northeast_down = 2131166126;
        public static final int selection_item_northeast_up = 2131166127;
        public static final int selection_item_northwest_down = 2131166128;
        public static final int selection_item_northwest_up = 2131166129;
        public static final int selection_item_southeast_down = 2131166130;
        public static final int selection_item_southeast_up = 2131166131;
        public static final int selection_item_southwest_down = 2131166132;
        public static final int selection_item_southwest_up = 2131166133;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_bar = 2131230730;
        public static final int ebenap_penset_color_choose_item = 2131231091;
        public static final int ebenap_penset_color_choose_panel = 2131231092;
        public static final int ebenap_penset_font_show_image = 2131231093;
        public static final int ebenap_penset_penname_brush = 2131231094;
        public static final int ebenap_penset_penname_mark = 2131231095;
        public static final int ebenap_penset_penname_oilpen = 2131231096;
        public static final int ebenap_penset_penname_pen = 2131231097;
        public static final int ebenap_penset_penname_pencil = 2131231098;
        public static final int ebenap_penset_regulate_color_panel = 2131231099;
        public static final int ebenap_penset_seekbar_width = 2131231100;
        public static final int ebenap_penset_text_width = 2131231101;
        public static final int edit_text = 2131231105;
        public static final int home = 2131231241;
        public static final int icon = 2131231243;
        public static final int image = 2131231244;
        public static final int never = 2131231515;
        public static final int none = 2131231517;
        public static final int title = 2131231879;

        private id() {
        }
    }

    public static final class layout {
        public static final int elnovex_penset = 2131361873;
        public static final int elnovex_penset_gridview_item = 2131361874;

        private layout() {
        }
    }
}
