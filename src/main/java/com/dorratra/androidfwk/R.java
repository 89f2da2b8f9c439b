package com.dorratra.androidfwk;

public final class R {

    public static final class anim {
        public static final int layout_slide_bottom_in = 2130771978;
        public static final int layout_slide_bottom_out = 2130771979;
        public static final int layout_slide_left_in = 2130771980;
        public static final int layout_slide_left_out = 2130771981;
        public static final int layout_slide_right_in = 2130771982;
        public static final int layout_slide_right_out = 2130771983;
        public static final int layout_slide_top_in = 2130771984;
        public static final int layout_slide_top_out = 2130771985;
        public static final int slide_in_from_bottom = 2130771998;
        public static final int slide_in_from_top = 2130771999;
        public static final int slide_out_to_bottom = 2130772001;
        public static final int slide_out_to_top = 2130772002;
        public static final int swipe_listview_delete_button_fade_in = 2130772003;
        public static final int swipe_listview_delete_button_fade_out = 2130772004;
        public static final int widgets_progress_alert_spinner = 2130772011;

        private anim() {
        }
    }

    public static final class attr {
        public static final int bottomLayoutBackgroundDrawable = 2130903047;
        public static final int bottomLayoutBackgroundSrc = 2130903048;
        public static final int bottomLayoutHeight = 2130903049;
        public static final int changeInterval = 2130903052;
        public static final int collapsible = 2130903056;
        public static final int dividerWidth = 2130903058;
        public static final int dotBackground = 2130903059;
        public static final int dotBgAlpha = 2130903060;
        public static final int dotFocusImage = 2130903061;
        public static final int dotNormalmage = 2130903062;
        public static final int dotSpacing = 2130903063;
        public static final int dotViewHeight = 2130903064;
        public static final int handle_trackball_press = 2130903068;
        public static final int ignoreTouchRectLeft = 2130903070;
        public static final int indent_width = 2130903071;
        public static final int indicator_background = 2130903072;
        public static final int indicator_gravity = 2130903073;
        public static final int loading_title = 2130903080;
        public static final int ptrAdapterViewBackground = 2130903082;
        public static final int ptrAnimationStyle = 2130903083;
        public static final int ptrDrawable = 2130903084;
        public static final int ptrDrawableBottom = 2130903085;
        public static final int ptrDrawableEnd = 2130903086;
        public static final int ptrDrawableStart = 2130903087;
        public static final int ptrDrawableTop = 2130903088;
        public static final int ptrHeaderBackground = 2130903089;
        public static final int ptrHeaderSubTextColor = 2130903090;
        public static final int ptrHeaderTextAppearance = 2130903091;
        public static final int ptrHeaderTextColor = 2130903092;
        public static final int ptrListViewExtrasEnabled = 2130903093;
        public static final int ptrMode = 2130903094;
        public static final int ptrOverScroll = 2130903095;
        public static final int ptrRefreshableViewBackground = 2130903096;
        public static final int ptrRotateDrawableWhilePulling = 2130903097;
        public static final int ptrScrollingWhileRefreshingEnabled = 2130903098;
        public static final int ptrShowIndicator = 2130903099;
        public static final int ptrSubHeaderTextAppearance = 2130903100;
        public static final int readonly = 2130903101;
        public static final int right_width = 2130903102;
        public static final int rigthtPadding = 2130903103;
        public static final int row_background = 2130903104;
        public static final int src_collapsed = 2130903112;
        public static final int src_expanded = 2130903113;

        private attr() {
        }
    }

    public static final class color {
        public static final int black = 2131034130;
        public static final int blue = 2131034135;
        public static final int deepblue = 2131034154;
        public static final int deepgray = 2131034155;
        public static final int deepgreen = 2131034156;
        public static final int deepwhite = 2131034157;
        public static final int deepyellow = 2131034158;
        public static final int gray = 2131034169;
        public static final int green = 2131034170;
        public static final int light_grey = 2131034182;
        public static final int lightblue = 2131034184;
        public static final int lightgray = 2131034185;
        public static final int lightgreen = 2131034186;
        public static final int lightyellow = 2131034187;
        public static final int md__defaultBackground = 2131034195;
        public static final int pull_to_refresh_header_colorstatelist_text = 2131034211;
        public static final int red = 2131034218;
        public static final int transparent = 2131034239;
        public static final int white = 2131034243;
        public static final int yellow = 2131034244;

        private color() {
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131099656;
        public static final int activity_vertical_margin = 2131099657;
        public static final int header_footer_left_right_padding = 2131099742;
        public static final int header_footer_top_bottom_padding = 2131099743;
        public static final int indicator_corner_radius = 2131099749;
        public static final int indicator_internal_padding = 2131099750;
        public static final int indicator_right_padding = 2131099751;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int circulate_image_no_read = 2131165474;
        public static final int circulate_image_read = 2131165475;
        public static final int collapsed = 2131165476;
        public static final int common_popup_titlemenu_frame_below = 2131165516;
        public static final int common_scrollbar_vertical_thumb = 2131165518;
        public static final int common_scrollbar_vertical_track = 2131165519;
        public static final int common_shape_button_light_red = 2131165522;
        public static final int common_shape_button_red = 2131165523;
        public static final int default_ptr_flip = 2131165540;
        public static final int default_ptr_rotate = 2131165541;
        public static final int divider = 2131165547;
        public static final int expanded = 2131165649;
        public static final int ic_launcher = 2131165785;
        public static final int indicator_arrow = 2131165849;
        public static final int indicator_bg_bottom = 2131165850;
        public static final int indicator_bg_top = 2131165851;
        public static final int infobg = 2131165852;
        public static final int list_selector_background = 2131165889;
        public static final int list_selector_background_disabled = 2131165890;
        public static final int list_selector_background_focus = 2131165891;
        public static final int list_selector_background_longpress = 2131165892;
        public static final int list_selector_background_pressed = 2131165893;
        public static final int list_selector_background_transition = 2131165894;
        public static final int progress_large_holo = 2131166042;
        public static final int progress_medium_holo = 2131166043;
        public static final int pull_to_refresh_header_bg = 2131166046;
        public static final int spinner_48_inner_holo = 2131166183;
        public static final int spinner_48_outer_holo = 2131166184;
        public static final int spinner_76_inner_holo = 2131166185;
        public static final int spinner_76_outer_holo = 2131166186;
        public static final int transparent = 2131166367;
        public static final int wheel_bg = 2131166400;
        public static final int wheel_val = 2131166401;
        public static final int widgets_progress_alert_hud_bg = 2131166403;
        public static final int widgets_progress_alert_spinner_0 = 2131166404;
        public static final int widgets_progress_alert_spinner_1 = 2131166405;
        public static final int widgets_progress_alert_spinner_10 = 2131166406;
        public static final int widgets_progress_alert_spinner_11 = 2131166407;
        public static final int widgets_progress_alert_spinner_2 = 2131166408;
        public static final int widgets_progress_alert_spinner_3 = 2131166409;
        public static final int widgets_progress_alert_spinner_4 = 2131166410;
        public static final int widgets_progress_alert_spinner_5 = 2131166411;
        public static final int widgets_progress_alert_spinner_6 = 2131166412;
        public static final int widgets_progress_alert_spinner_7 = 2131166413;
        public static final int widgets_progress_alert_spinner_8 = 2131166414;
        public static final int widgets_progress_alert_spinner_9 = 2131166415;
        public static final int z22_3 = 2131166425;

        private drawable() {
        }
    }

    public static final class id {
        public static final int TextView1 = 2131230728;
        public static final int circulate_view_ll_bottom_main = 2131230964;
        public static final int circulate_view_ll_dots = 2131230965;
        public static final int circulate_view_tv_title = 2131230966;
        public static final int common_bottom_rl_main = 2131230976;
        public static final int common_bottom_tabs_rg = 2131230977;
        public static final int common_left_rl_main = 2131230981;
        public static final int common_left_tabs_rg = 2131230982;
        public static final int common_loadmore_btn_loadMore = 2131230991;
        public static final int common_loadmore_ll_container = 2131230992;
        public static final int common_loadmore_pb_left = 2131230993;
        public static final int common_loadmore_tv_loadMore = 2131230994;
        public static final int common_popup_titlemenu_ll_mainframe = 2131231000;
        public static final int common_popup_titlemenu_lv_list = 2131231001;
        public static final int day = 2131231031;
        public static final int fl_inner = 2131231156;
        public static final int gridview = 2131231220;
        public static final int hour = 2131231242;
        public static final int listview = 2131231350;
        public static final int mdActiveViewPosition = 2131231464;
        public static final int mdContent = 2131231465;
        public static final int mdMenu = 2131231466;
        public static final int md__content = 2131231467;
        public static final int md__drawer = 2131231468;
        public static final int md__menu = 2131231469;
        public static final int md__translationX = 2131231470;
        public static final int md__translationY = 2131231471;
        public static final int menu_pop_grid_view_im_icon = 2131231473;
        public static final int menu_pop_grid_view_iv_bg = 2131231474;
        public static final int menu_pop_grid_view_ll_icons = 2131231475;
        public static final int menu_pop_grid_view_tv_title = 2131231476;
        public static final int menu_pop_gv_main = 2131231477;
        public static final int message = 2131231478;
        public static final int min = 2131231479;
        public static final int month = 2131231480;
        public static final int popupwindow_btn = 2131231637;
        public static final int pull_to_refresh_image = 2131231681;
        public static final int pull_to_refresh_ll_text = 2131231682;
        public static final int pull_to_refresh_progress = 2131231683;
        public static final int pull_to_refresh_sub_text = 2131231684;
        public static final int pull_to_refresh_text = 2131231685;
        public static final int scrollview = 2131231755;
        public static final int sec = 2131231765;
        public static final int spinnerImageView = 2131231798;
        public static final int textView = 2131231866;
        public static final int timePicker1 = 2131231875;
        public static final int treeview_list_item_frame = 2131231925;
        public static final int treeview_list_item_image = 2131231926;
        public static final int treeview_list_item_image_layout = 2131231927;
        public static final int webview = 2131232019;
        public static final int year = 2131232079;

        private id() {
        }
    }

    public static final class layout {
        public static final int circulate_view_bottom_main = 2131361812;
        public static final int common_bottom_mian_menu = 2131361819;
        public static final int common_bottom_radiobtn_base = 2131361820;
        public static final int common_button_loadmore = 2131361821;
        public static final int common_left_mian_menu = 2131361822;
        public static final int common_left_radiobtn_base = 2131361823;
        public static final int common_popup_titlemenu = 2131361828;
        public static final int common_swipe_listview_delete_popupwindow = 2131361833;
        public static final int common_timepicker = 2131361834;
        public static final int dl_loading_dialog = 2131361856;
        public static final int menu_pop_grid_view = 2131361967;
        public static final int menu_pop_grid_view_item_ = 2131361968;
        public static final int pop_spiner_item_layout = 2131362012;
        public static final int pop_spiner_window_layout = 2131362013;
        public static final int progress_layout = 2131362022;
        public static final int pull_to_refresh_header_horizontal = 2131362023;
        public static final int pull_to_refresh_header_vertical = 2131362024;
        public static final int tree_list_item_wrapper = 2131362082;

        private layout() {
        }
    }

    public static final class string {
        public static final int DLCommonBtnLoadMore = 2131623936;
        public static final int DLCommonBtnLoading = 2131623937;
        public static final int DLCommonCancel = 2131623938;
        public static final int DLCommonDelete = 2131623939;
        public static final int app_dir = 2131623961;
        public static final int cancel = 2131623997;
        public static final int db_dir = 2131624046;
        public static final int dir = 2131624064;
        public static final int dl_prompt = 2131624065;
        public static final int get_data_fail = 2131624118;
        public static final int img_dir = 2131624127;
        public static final int last_month = 2131624205;
        public static final int md__drawerClosedIndicatorDesc = 2131624241;
        public static final int md__drawerOpenIndicatorDesc = 2131624242;
        public static final int next_month = 2131624312;
        public static final int ok = 2131624325;
        public static final int pull_to_refresh_from_bottom_pull_label = 2131624384;
        public static final int pull_to_refresh_from_bottom_refreshing_label = 2131624385;
        public static final int pull_to_refresh_from_bottom_release_label = 2131624386;
        public static final int pull_to_refresh_pull_label = 2131624387;
        public static final int pull_to_refresh_refreshing_label = 2131624388;
        public static final int pull_to_refresh_release_label = 2131624389;
        public static final int select_date = 2131624425;

        private string() {
        }
    }

    public static final class style {
        public static final int DLCommonItemButtonBaseDe = 2131689511;
        public static final int DLCommonItemButtonCancel = 2131689512;
        public static final int DLCommonItemButtonDelete = 2131689513;
        public static final int DLFwkAppTheme = 2131689538;
        public static final int DLSwipeListViewDeleteButtonAnimationPreview = 2131689552;
        public static final int Widget = 2131689616;
        public static final int dialog = 2131689638;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] CirculateImageViewPager = {android.R.attr.gravity, android.R.attr.scaleType, R.attr.bottomLayoutBackgroundDrawable, R.attr.bottomLayoutBackgroundSrc, R.attr.bottomLayoutHeight, R.attr.changeInterval, R.attr.dotBackground, R.attr.dotBgAlpha, R.attr.dotFocusImage, R.attr.dotNormalmage, R.attr.dotSpacing, R.attr.dotViewHeight};
        public static final int CirculateImageViewPager_android_gravity = 0;
        public static final int CirculateImageViewPager_android_scaleType = 1;
        public static final int CirculateImageViewPager_bottomLayoutBackgroundDrawable = 2;
        public static final int CirculateImageViewPager_bottomLayoutBackgroundSrc = 3;
        public static final int CirculateImageViewPager_bottomLayoutHeight = 4;
        public static final int CirculateImageViewPager_changeInterval = 5;
        public static final int CirculateImageViewPager_dotBackground = 6;
        public static final int CirculateImageViewPager_dotBgAlpha = 7;
        public static final int CirculateImageViewPager_dotFocusImage = 8;
        public static final int CirculateImageViewPager_dotNormalmage = 9;
        public static final int CirculateImageViewPager_dotSpacing = 10;
        public static final int CirculateImageViewPager_dotViewHeight = 11;
        public static final int[] DLLoadingDialog = {R.attr.loading_title};
        public static final int DLLoadingDialog_loading_title = 0;
        public static final int[] DLSlidingHorizontalView = {R.attr.rigthtPadding};
        public static final int DLSlidingHorizontalView_rigthtPadding = 0;
        public static final int[] DLSlidingViewGroup = {R.attr.ignoreTouchRectLeft};
        public static final int DLSlidingViewGroup_ignoreTouchRectLeft = 0;
        public static final int[] HorizontalListView = {android.R.attr.fadingEdgeLength, android.R.attr.divider, android.R.attr.requiresFadingEdge, R.attr.dividerWidth, 2130903074};
        public static final int HorizontalListView_android_divider = 1;
        public static final int HorizontalListView_android_fadingEdgeLength = 0;
        public static final int HorizontalListView_android_requiresFadingEdge = 2;
        public static final int HorizontalListView_dividerWidth = 3;
        public static final int HorizontalListView_item_width = 4;
        public static final int[] PullToRefresh = {R.attr.ptrAdapterViewBackground, R.attr.ptrAnimationStyle, R.attr.ptrDrawable, R.attr.ptrDrawableBottom, R.attr.ptrDrawableEnd, R.attr.ptrDrawableStart, R.attr.ptrDrawableTop, R.attr.ptrHeaderBackground, R.attr.ptrHeaderSubTextColor, R.attr.ptrHeaderTextAppearance, R.attr.ptrHeaderTextColor, R.attr.ptrListViewExtrasEnabled, R.attr.ptrMode, R.attr.ptrOverScroll, R.attr.ptrRefreshableViewBackground, R.attr.ptrRotateDrawableWhilePulling, R.attr.ptrScrollingWhileRefreshingEnabled, R.attr.ptrShowIndicator, R.attr.ptrSubHeaderTextAppearance};
        public static final int PullToRefresh_ptrAdapterViewBackground = 0;
        public static final int PullToRefresh_ptrAnimationStyle = 1;
        public static final int PullToRefresh_ptrDrawable = 2;
        public static final int PullToRefresh_ptrDrawableBottom = 3;
        public static final int PullToRefresh_ptrDrawableEnd = 4;
        public static final int PullToRefresh_ptrDrawableStart = 5;
        public static final int PullToRefresh_ptrDrawableTop = 6;
        public static final int PullToRefresh_ptrHeaderBackground = 7;
        public static final int PullToRefresh_ptrHeaderSubTextColor = 8;
        public static final int PullToRefresh_ptrHeaderTextAppearance = 9;
        public static final int PullToRefresh_ptrHeaderTextColor = 10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;
        public static final int PullToRefresh_ptrMode = 12;
        public static final int PullToRefresh_ptrOverScroll = 13;
        public static final int PullToRefresh_ptrRefreshableViewBackground = 14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
        public static final int PullToRefresh_ptrShowIndicator = 17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;
        public static final int[] TreeViewList = {R.attr.collapsible, R.attr.handle_trackball_press, R.attr.indent_width, R.attr.indicator_background, R.attr.indicator_gravity, R.attr.row_background, R.attr.src_collapsed, R.attr.src_expanded};
        public static final int TreeViewList_collapsible = 0;
        public static final int TreeViewList_handle_trackball_press = 1;
        public static final int TreeViewList_indent_width = 2;
        public static final int TreeViewList_indicator_background = 3;
        public static final int TreeViewList_indicator_gravity = 4;
        public static final int TreeViewList_row_background = 5;
        public static final int TreeViewList_src_collapsed = 6;
        public static final int TreeViewList_src_expanded = 7;
        public static final int ViewGroup_readonly = 0;
        public static final int[] ViewGroup = {R.attr.readonly};
        public static final int[] swipelistviewstyle = {R.attr.right_width};
        public static final int swipelistviewstyle_right_width = 0;

        private styleable() {
        }
    }

    private R() {
    }
}
