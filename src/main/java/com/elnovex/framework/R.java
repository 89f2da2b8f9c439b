package com.elnovex.framework;

public final class R {
    private R() {}

    public static final class string {
        private string() {  }
        public static final int app_name = 2131623962;

        public static final int copy = 2131624038;
        public static final int cut = 2131624044;
        public static final int paste = 2131624370;
        public static final int ebenap_penset_string_penshow = 2131624077;
        public static final int ebenap_penset_string_pensize = 2131624078;
    }

    public static final class layout{
        private layout() {  }
        public static final int elnovex_penset = 2131361873;
        public static final int elnovex_penset_gridview_item = 2131361874;
    }

    public static final class id{
        private id() {  }
        public static final int edit_text = 2131231105;
        public static final int ebenap_penset_regulate_color_panel = 2131231099;
        public static final int ebenap_penset_color_choose_item = 2131231091;
        public static final int ebenap_penset_color_choose_panel = 2131231092;
        public static final int ebenap_penset_font_show_image = 2131231093;
        public static final int ebenap_penset_text_width = 2131231101;
        public static final int ebenap_penset_seekbar_width = 2131231100;
        public static final int ebenap_penset_penname_pen = 2131231097;
        public static final int ebenap_penset_penname_brush = 2131231094;
        public static final int ebenap_penset_penname_pencil = 2131231098;
        public static final int ebenap_penset_penname_oilpen = 2131231096;
        public static final int ebenap_penset_penname_mark = 2131231095;
    }

    public static final class drawable {
        private drawable() {  }
        public static final int ebenap_penset_bg = 2131165591;
    	public static final int ebenap_penset_custom_color_bg = 2131165601;
        public static final int ebenap_penset_no_custom_color = 2131165604;
        public static final int ebenap_penset_mark = 2131165602;
        public static final int ebenap_penset_brush = 2131165592;
        public static final int ebenap_penset_pencil = 2131165609;
        public static final int ebenap_penset_oilpen = 2131165605;
        public static final int ebenap_penset_pen = 2131165607;
        public static final int ebenap_penset_pencil_off = 2131165610;
        public static final int ebenap_penset_oilpen_off = 2131165606;
        public static final int ebenap_penset_pen_off = 2131165608;
        public static final int ebenap_penset_mark_off = 2131165603;
        public static final int ebenap_penset_brush_off = 2131165593;
        public static final int ebenap_penset_thumb = 2131165619;
        public static final int ebenap_penset_seekbar_bg_panel = 2131165616;
        public static final int ebenap_penset_seekbar_style = 2131165617;
        public static final int ebenap_penset_btn_style = 2131165598;
        public static final int ebenap_penset_thume_normal = 2131165620;
        public static final int ebenap_penset_thume_press = 2131165621;
        public static final int ebenap_penset_verseekbar_thums = 2131165623;
        public static final int ebenap_penset_rectext_short_bg = 2131165615;
        public static final int ebenap_penset_rectext_mid_bg = 2131165613;
        public static final int ebenap_penset_rectext_line_bg = 2131165612;
        public static final int ebenap_penset_rectext_left_bg = 2131165611;
        public static final int ebenap_penset_rectext_right_bg = 2131165614;
        public static final int ebenap_penset_show_bg = 2131165618;
        public static final int ebenap_penset_btn_normal = 2131165594;
        public static final int ebenap_penset_btn_press = 2131165595;
        public static final int ebenap_penset_color_normal = 2131165599;
        public static final int ebenap_penset_color_press = 2131165600;
    	public static final int ebenap_penset_btn_src_a = 2131165596;
        public static final int ebenap_penset_btn_src_b = 2131165597;
        public static final int ic_sysbar_pen = 2131165794;
        public static final int image_save_fail = 2131165847;
    }
}
