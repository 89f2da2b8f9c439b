package com.calbeno.eink;

public final class R {
	private R() {}
	
	public static final class layout {
		private layout() {}
		public static final int elnovex_penset = 0x7f0a0051;
		public static final int elnovex_penset_gridview_item = 0x7f0a0052;
	}
	
	public static final class id {
		private id() {}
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
	}
	
	public static final class drawable {
		private drawable() {}
		public static final int ic_sysbar_pen = 0x7f070262;			
		public static final int btn_only_normal = 0x7f0700d5;
		public static final int btn_only_press = 0x7f0700d6;
		public static final int btn_only_selector = 0x7f0700d7;
		public static final int btn_left_normal = 0x7f0700cd;
		public static final int btn_left_press = 0x7f0700ce;
		public static final int btn_left_selector = 0x7f0700cf;
		public static final int btn_center_normal = 0x7f0700ae;
		public static final int btn_center_press = 0x7f0700af;
		public static final int btn_center_selector = 0x7f0700b0;
		public static final int btn_right_normal = 0x7f0700e6;
		public static final int btn_right_press = 0x7f0700e7;
		public static final int btn_right_selector = 0x7f0700e8;
	  public static final int eben_paste_normal = 0x7f070187;
	  public static final int eben_paste_press = 0x7f070188;
		public static final int eben_enter = 0x7f070185;
		public static final int eben_text_box_bg = 0x7f070196;
		public static final int selection_item_northwest_down = 0x7f0703b0;
		public static final int selection_item_northwest_up = 0x7f0703b1;
		public static final int selection_item_northeast_down = 0x7f0703ae;
		public static final int selection_item_northeast_up = 0x7f0703af;
		public static final int selection_item_southwest_down = 0x7f0703b4;
		public static final int selection_item_southwest_up = 0x7f0703b5;
		public static final int selection_item_southeast_down = 0x7f0703b2;
		public static final int selection_item_southeast_up = 0x7f0703b3;
		public static final int select_text_start = 0x7f0703ad;
		public static final int select_text_end = 0x7f0703ac; 
		public static final int eben_candidate_button_middle_press = 0x7f07017c;
		public static final int eben_candidate_button_middle_normal = 0x7f07017a;
		public static final int eben_candidate_button_left_normal = 0x7f070176;
		public static final int eben_candidate_button_left_press = 0x7f070178;
		public static final int eben_candidate_button_right_normal = 0x7f07017e;
		public static final int eben_candidate_button_right_press = 0x7f070180;
		public static final int eben_paste = 0x7f070186;
		public static final int ebenap_penset_btn_normal = 0x7f07019a;
		public static final int ebenap_penset_btn_press = 0x7f07019b;
		public static final int ebenap_penset_btn_src_a = 0x7f07019c;
		public static final int ebenap_penset_btn_src_b = 0x7f07019d;
		public static final int ebenap_penset_btn_style = 0x7f07019e;
		public static final int ebenap_penset_color_normal = 0x7f07019f;
		public static final int ebenap_penset_color_press = 0x7f0701a0;
		public static final int ebenap_penset_custom_color_bg = 0x7f0701a1;
		public static final int ebenap_penset_no_custom_color = 0x7f0701a4;
		public static final int ebenap_penset_brush = 0x7f070198;
		public static final int ebenap_penset_oilpen = 0x7f0701a5;
		public static final int ebenap_penset_pencil = 0x7f0701a9;
		public static final int ebenap_penset_pen = 0x7f0701a7;
		public static final int ebenap_penset_mark = 0x7f0701a2;
		public static final int ebenap_penset_rectext_left_bg = 0x7f0701ab;
		public static final int ebenap_penset_rectext_mid_bg = 0x7f0701ad;
		public static final int ebenap_penset_rectext_right_bg = 0x7f0701ae;
		public static final int ebenap_penset_rectext_line_bg = 0x7f0701ac;
		public static final int ebenap_penset_rectext_short_bg = 0x7f0701af;
		public static final int ebenap_penset_bg = 0x7f070197;
		public static final int ebenap_penset_seekbar_bg_panel = 0x7f0701b0;
		public static final int ebenap_penset_seekbar_style = 0x7f0701b1;
		public static final int ebenap_penset_brush_off = 0x7f070199;
		public static final int ebenap_penset_mark_off = 0x7f0701a3;
		public static final int ebenap_penset_oilpen_off = 0x7f0701a6;
		public static final int ebenap_penset_pencil_off = 0x7f0701aa;
		public static final int ebenap_penset_pen_off = 0x7f0701a8;
		public static final int ebenap_penset_show_bg = 0x7f0701b2;
		public static final int ebenap_penset_verseekbar_thums = 0x7f0701b7;
		public static final int ebenap_penset_thume_normal = 0x7f0701b4;
		public static final int ebenap_penset_thume_press = 0x7f0701b5;
		public static final int ebenap_penset_thumb = 0x7f0701b3;
	}
	
	public static final class string {
		private string() {}
		public static final int ebenap_penset_string_penshow  = 0x7f0e008d;
		public static final int ebenap_penset_string_pensize  = 0x7f0e008e;
	}
	
	public static final class dimen {
		private dimen(){}
		public static final int select_width = 0x7f060082;
		public static final int copy_paste_font_size = 0x7f060034;
		public static final int linespace = 0x7f06006c;
	}
	
	public static final class color {
		private color(){}
		public static final int select_color = 0x7f050071;
	}

}
