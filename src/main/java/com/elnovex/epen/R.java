package com.elnovex.epen;

public final class R {
    private R() {}
    
    public static final class string {
        private string() {}
        public static final int app_name=2131623962;
        public static final int cut=2131624044;
        public static final int copy=2131624038;
        public static final int paste=2131624370;
        public static final int edit=2131624079;
        public static final int ebenap_penset_string_penshow=2131624077;
        public static final int ebenap_penset_string_pensize=2131624078;
    }
    public static final class drawable {
        private drawable() {}
        public static final int ic_sysbar_pen;
        public static final int ebenap_penset_bg=2131165591;
        public static final int ebenap_penset_btn_normal=2131165594;
        public static final int ebenap_penset_btn_press=2131165595;
        public static final int ebenap_penset_btn_src_a=2131165596;
        public static final int ebenap_penset_btn_src_b=2131165597;
        public static final int ebenap_penset_btn_style=2131165598;
        public static final int ebenap_penset_custom_color_bg=2131165601;
        public static final int ebenap_penset_no_custom_color=2131165604;
        public static final int ebenap_penset_rectext_left_bg=2131165611;
        public static final int ebenap_penset_rectext_line_bg=2131165612;
        public static final int ebenap_penset_rectext_mid_bg=2131165613;
        public static final int ebenap_penset_rectext_right_bg=2131165614;
        public static final int ebenap_penset_rectext_short_bg=2131165615;
        public static final int ebenap_penset_seekbar_bg_panel=2131165616;
        public static final int ebenap_penset_seekbar_style=2131165617;
        public static final int ebenap_penset_show_bg=2131165618;
        public static final int ebenap_penset_thumb=2131165619;
        public static final int ebenap_penset_thume_normal=2131165620;
        public static final int ebenap_penset_thume_press=2131165621;
        public static final int ebenap_penset_thume_pressa=2131165622;
        public static final int ebenap_penset_verseekbar_thums=2131165623;
        public static final int ebenap_penset_brush;
        public static final int ebenap_penset_brush_off;
        public static final int ebenap_penset_color_normal;
        public static final int ebenap_penset_color_press;
        public static final int ebenap_penset_mark;
        public static final int ebenap_penset_mark_off;
        public static final int ebenap_penset_oilpen;
        public static final int ebenap_penset_oilpen_off;
        public static final int ebenap_penset_pen;
        public static final int ebenap_penset_pen_off;
        public static final int ebenap_penset_pencil;
        public static final int ebenap_penset_pencil_off;
        public static final int image_save_fail;

        static {
            ebenap_penset_brush=2131165592;
            ebenap_penset_brush_off=2131165593;
            ebenap_penset_color_normal=2131165599;
            ebenap_penset_color_press=2131165600;
            ebenap_penset_mark=2131165602;
            ebenap_penset_mark_off=2131165603;
            ebenap_penset_oilpen=2131165605;
            ebenap_penset_oilpen_off=2131165606;
            ebenap_penset_pen=2131165607;
            ebenap_penset_pen_off=2131165608;
            ebenap_penset_pencil=2131165609;
            ebenap_penset_pencil_off=2131165610;
            ic_sysbar_pen=2131165794;
            image_save_fail=2131165847;
        }
    }
    public static final class id {
        private id() {}
	public static final int edit_text;
        public static final int home=2131231241;
        public static final int ebenap_penset_seekbar_width;
		public static final int ebenap_penset_color_choose_item;
        public static final int ebenap_penset_text_width;
        public static final int ebenap_penset_regulate_color_panel;
        public static final int ebenap_penset_color_choose_panel=2131231092;
        public static final int ebenap_penset_font_show_image;
        public static final int ebenap_penset_penname_brush;
        public static final int ebenap_penset_penname_mark;
        public static final int ebenap_penset_penname_oilpen;
        public static final int ebenap_penset_penname_pen;
        public static final int ebenap_penset_penname_pencil;
        public static final int none=2131231517;
        public static final int action_bar=2131230730;
        public static final int icon=2131231243;
        public static final int image=2131231244;
        public static final int never=2131231515;
        public static final int title=2131231879;

        static {
            ebenap_penset_color_choose_item=2131231091;
            ebenap_penset_font_show_image=2131231093;
            ebenap_penset_penname_brush=2131231094;
            ebenap_penset_penname_mark=2131231095;
            ebenap_penset_penname_oilpen=2131231096;
            ebenap_penset_penname_pen=2131231097;
            ebenap_penset_penname_pencil=2131231098;
            ebenap_penset_regulate_color_panel=2131231099;
            ebenap_penset_seekbar_width=2131231100;
            ebenap_penset_text_width=2131231101;
            edit_text=2131231105;
        }
    }
    public static final class layout {
        private layout() {}
		public static final int elnovex_penset;
		public static final int elnovex_penset_gridview_item;

        static {
            elnovex_penset=2131361873;
            elnovex_penset_gridview_item=2131361874;
        }
    }
}
