package DlMb.Ui;

public final class R {

    public static final class xml {
        public static final int file_paths=0x7f110000;
        public static final int file_provider_paths=0x7f110001;
        public static final int free_method_symbols_pinyin=0x7f110002;
        public static final int network_security_config=0x7f110003;
        public static final int qwerty=0x7f110004;
        public static final int symbols=0x7f110005;
        public static final int symbols_pinyin=0x7f110006;
        public static final int symbols_pinyin_second=0x7f110007;
    }
    public static final class styleable {
        public static final int CirculateImageViewPager_android_gravity=0;
        public static final int CirculateImageViewPager_android_scaleType=1;
        public static final int CirculateImageViewPager_bottomLayoutBackgroundDrawable=2;
        public static final int CirculateImageViewPager_bottomLayoutBackgroundSrc=3;
        public static final int CirculateImageViewPager_bottomLayoutHeight=4;
        public static final int CirculateImageViewPager_changeInterval=5;
        public static final int CirculateImageViewPager_dotBackground=6;
        public static final int CirculateImageViewPager_dotBgAlpha=7;
        public static final int CirculateImageViewPager_dotFocusImage=8;
        public static final int CirculateImageViewPager_dotNormalmage=9;
        public static final int CirculateImageViewPager_dotSpacing=10;
        public static final int CirculateImageViewPager_dotViewHeight=11;
        public static final int[] CirculateImageViewPager={
                0x010100af, 0x0101011d, 0x7f030007, 0x7f030008,
                0x7f030009, 0x7f03000c, 0x7f030013, 0x7f030014,
                0x7f030015, 0x7f030016, 0x7f030017, 0x7f030018
        };
        public static final int[] DLLoadingDialog={
                0x7f030028
        };
        public static final int DLLoadingDialog_loading_title=0;
        public static final int[] DLSlidingHorizontalView={
                0x7f03003f
        };
        public static final int DLSlidingHorizontalView_rigthtPadding=0;
        public static final int[] DLSlidingViewGroup={
                0x7f03001e
        };
        public static final int DLSlidingViewGroup_ignoreTouchRectLeft=0;
        public static final int[] FreeInput={
                0x7f03004a
        };
        public static final int FreeInput_text_padding=0;
        public static final int[] HorizontalListView={
                0x010100e0, 0x01010129, 0x010103a5, 0x7f030012,
                0x7f030022
        };
        public static final int HorizontalListView_android_divider=1;
        public static final int HorizontalListView_android_fadingEdgeLength=0;
        public static final int HorizontalListView_android_requiresFadingEdge=2;
        public static final int HorizontalListView_dividerWidth=3;
        public static final int HorizontalListView_item_width=4;
        public static final int[] LockPatternView={
                0x7f030000, 0x7f030001, 0x7f030003, 0x7f03000a,
                0x7f03000b, 0x7f03000d, 0x7f03000e, 0x7f03000f,
                0x7f030027
        };
        public static final int LockPatternView_arrowGreenUp=0;
        public static final int LockPatternView_arrowRedUp=1;
        public static final int LockPatternView_aspect=2;
        public static final int LockPatternView_btnNormal=3;
        public static final int LockPatternView_btnTouched=4;
        public static final int LockPatternView_circleGreen=5;
        public static final int LockPatternView_circleNormal=6;
        public static final int LockPatternView_circleRed=7;
        public static final int LockPatternView_line=8;
        public static final int[] PullToRefresh={
                0x7f03002a, 0x7f03002b, 0x7f03002c, 0x7f03002d,
                0x7f03002e, 0x7f03002f, 0x7f030030, 0x7f030031,
                0x7f030032, 0x7f030033, 0x7f030034, 0x7f030035,
                0x7f030036, 0x7f030037, 0x7f030038, 0x7f030039,
                0x7f03003a, 0x7f03003b, 0x7f03003c
        };
        public static final int PullToRefresh_ptrAdapterViewBackground=0;
        public static final int PullToRefresh_ptrAnimationStyle=1;
        public static final int PullToRefresh_ptrDrawable=2;
        public static final int PullToRefresh_ptrDrawableBottom=3;
        public static final int PullToRefresh_ptrDrawableEnd=4;
        public static final int PullToRefresh_ptrDrawableStart=5;
        public static final int PullToRefresh_ptrDrawableTop=6;
        public static final int PullToRefresh_ptrHeaderBackground=7;
        public static final int PullToRefresh_ptrHeaderSubTextColor=8;
        public static final int PullToRefresh_ptrHeaderTextAppearance=9;
        public static final int PullToRefresh_ptrHeaderTextColor=10;
        public static final int PullToRefresh_ptrListViewExtrasEnabled=11;
        public static final int PullToRefresh_ptrMode=12;
        public static final int PullToRefresh_ptrOverScroll=13;
        public static final int PullToRefresh_ptrRefreshableViewBackground=14;
        public static final int PullToRefresh_ptrRotateDrawableWhilePulling=15;
        public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled=16;
        public static final int PullToRefresh_ptrShowIndicator=17;
        public static final int PullToRefresh_ptrSubHeaderTextAppearance=18;
        public static final int[] SlidingMenu={
                0x7f030004, 0x7f030005, 0x7f030006, 0x7f03001a,
                0x7f03001b, 0x7f030029, 0x7f030041, 0x7f030042,
                0x7f030043, 0x7f030044, 0x7f03004b, 0x7f03004c,
                0x7f030051, 0x7f030052
        };
        public static final int SlidingMenu_behindOffset=0;
        public static final int SlidingMenu_behindScrollScale=1;
        public static final int SlidingMenu_behindWidth=2;
        public static final int SlidingMenu_fadeDegree=3;
        public static final int SlidingMenu_fadeEnabled=4;
        public static final int SlidingMenu_mode=5;
        public static final int SlidingMenu_selectorDrawable=6;
        public static final int SlidingMenu_selectorEnabled=7;
        public static final int SlidingMenu_shadowDrawable=8;
        public static final int SlidingMenu_shadowWidth=9;
        public static final int SlidingMenu_touchModeAbove=10;
        public static final int SlidingMenu_touchModeBehind=11;
        public static final int SlidingMenu_viewAbove=12;
        public static final int SlidingMenu_viewBehind=13;
        public static final int[] TreeViewList={
                0x7f030010, 0x7f03001c, 0x7f03001f, 0x7f030020,
                0x7f030021, 0x7f030040, 0x7f030048, 0x7f030049
        };
        public static final int TreeViewList_collapsible=0;
        public static final int TreeViewList_handle_trackball_press=1;
        public static final int TreeViewList_indent_width=2;
        public static final int TreeViewList_indicator_background=3;
        public static final int TreeViewList_indicator_gravity=4;
        public static final int TreeViewList_row_background=5;
        public static final int TreeViewList_src_collapsed=6;
        public static final int TreeViewList_src_expanded=7;
        public static final int[] ViewGroup={
                0x7f03003d
        };
        public static final int ViewGroup_readonly=0;
        public static final int[] candidateArrow={
                0x7f030002
        };
        public static final int candidateArrow_arrowSource=0;

        public static final int[] ebenime={
                0x7f030019, 0x7f030023, 0x7f030024, 0x7f030025,
                0x7f030026, 0x7f030045, 0x7f030046, 0x7f030047,
                0x7f03004d, 0x7f03004e, 0x7f03004f
        };
        public static final int ebenime_ebenbackground=0;
        public static final int ebenime_keyheight=1;
        public static final int ebenime_keytype=2;
        public static final int ebenime_keywidth_land=3;
        public static final int ebenime_keywidth_port=4;
        public static final int ebenime_shiftcode=5;
        public static final int ebenime_shifticon=6;
        public static final int ebenime_shifttext=7;
        public static final int ebenime_unshiftcode=8;
        public static final int ebenime_unshifticon=9;
        public static final int ebenime_unshifttext=10;
        public static final int[] swipelistviewstyle={
                0x7f03003e
        };
        public static final int swipelistviewstyle_right_width=0;
        public static final int[] tableview={
                0x7f030011, 0x7f03001d, 0x7f030050
        };
        public static final int tableview_dividerColor=0;
        public static final int tableview_horizontalSpan=1;
        public static final int tableview_verticalSpan=2;
    };

    public static final class string {
        public static final int DLCommonBtnLoadMore=0x7f0e0000;
        public static final int DLCommonBtnLoading=0x7f0e0001;
        public static final int DLCommonCancel=0x7f0e0002;
        public static final int DLCommonDelete=0x7f0e0003;
        public static final int DLIMChatService_Action=0x7f0e0004;
        public static final int action_select_all_no=0x7f0e0005;
        public static final int action_settings=0x7f0e0006;
        public static final int action_start_download=0x7f0e0007;
        public static final int action_start_im=0x7f0e0008;
        public static final int action_start_im_info=0x7f0e0009;
        public static final int action_start_launch=0x7f0e000a;
        public static final int action_start_login=0x7f0e000b;
        public static final int action_start_main=0x7f0e000c;
        public static final int action_start_msg_noti=0x7f0e000d;
        public static final int action_start_noti_transaction=0x7f0e000e;
        public static final int action_start_preference=0x7f0e000f;
        public static final int action_start_sms=0x7f0e0010;
        public static final int action_start_web=0x7f0e0011;
        public static final int action_start_welcome=0x7f0e0012;
        public static final int actionbar_delete=0x7f0e0013;
        public static final int add=0x7f0e0014;
        public static final int analysis_cancel_label=0x7f0e0015;
        public static final int analysis_date=0x7f0e0016;
        public static final int analysis_page=0x7f0e0017;
        public static final int app_description=0x7f0e0018;
        public static final int app_dir=0x7f0e0019;
        public static final int app_name=0x7f0e001a;
        public static final int app_type=0x7f0e001b;
        public static final int audio_export_finish=0x7f0e001c;
        public static final int audio_file_not_exist=0x7f0e001d;
        public static final int audio_service=0x7f0e001e;
        public static final int audio_text_delete=0x7f0e001f;
        public static final int audio_text_rename=0x7f0e0020;
        public static final int audio_text_share=0x7f0e0021;
        public static final int auto_login=0x7f0e0022;
        public static final int bad_data_to_load=0x7f0e0023;
        public static final int bar_delete=0x7f0e0024;
        public static final int bar_delete_dialog_msg=0x7f0e0025;
        public static final int bar_delete_dialog_with_audio_msg=0x7f0e0026;
        public static final int bar_delete_record_dialog_msg=0x7f0e0027;
        public static final int bar_help=0x7f0e0028;
        public static final int bar_insert_image=0x7f0e0029;
        public static final int bar_insert_page=0x7f0e002a;
        public static final int bar_insert_photo=0x7f0e002b;
        public static final int bar_insert_text_box=0x7f0e002c;
        public static final int bar_redo=0x7f0e002d;
        public static final int bar_search=0x7f0e002e;
        public static final int bar_title=0x7f0e002f;
        public static final int bar_undo=0x7f0e0030;
        public static final int book_input_new_password=0x7f0e0031;
        public static final int book_input_new_password_again=0x7f0e0032;
        public static final int book_input_old_password=0x7f0e0033;
        public static final int book_input_password_hint_incomplete=0x7f0e0034;
        public static final int book_input_password_label_6num=0x7f0e0035;
        public static final int book_input_password_label_6num_again=0x7f0e0036;
        public static final int book_two_password_different=0x7f0e0037;
        public static final int book_unexists=0x7f0e0038;
        public static final int book_unexists111=0x7f0e0039;
        public static final int book_unexists222=0x7f0e003a;
        public static final int book_verify_password_hint_error=0x7f0e003b;
        public static final int bookinfo_damage=0x7f0e003c;
        public static final int cancel=0x7f0e003d;
        public static final int cancel_operate_success=0x7f0e003e;
        public static final int cancel_release=0x7f0e003f;
        public static final int change_pwd_confirm_txt=0x7f0e0040;
        public static final int check_all=0x7f0e0041;
        public static final int check_connection=0x7f0e0042;
        public static final int check_password_unified=0x7f0e0043;
        public static final int check_sdcard=0x7f0e0044;
        public static final int check_sys_msg=0x7f0e0045;
        public static final int class_download=0x7f0e0046;
        public static final int class_im=0x7f0e0047;
        public static final int class_im_info=0x7f0e0048;
        public static final int class_im_info_fragment=0x7f0e0049;
        public static final int class_im_service=0x7f0e004a;
        public static final int class_launch=0x7f0e004b;
        public static final int class_login=0x7f0e004c;
        public static final int class_main=0x7f0e004d;
        public static final int class_msg_noti=0x7f0e004e;
        public static final int class_noti_transaction=0x7f0e004f;
        public static final int class_preference=0x7f0e0050;
        public static final int class_sms=0x7f0e0051;
        public static final int class_sms_fragment=0x7f0e0052;
        public static final int class_web=0x7f0e0053;
        public static final int class_welcome=0x7f0e0054;

    };

    public static final class style {
        public static final int ActionBar=0x7f0f0000;
        public static final int ActionBar_Dark=0x7f0f0001;
        public static final int ActionBar_Light=0x7f0f0002;
        public static final int ActionBar_TabText=0x7f0f0003;
        public static final int Alert=0x7f0f0004;
        public static final int AlertButton=0x7f0f0005;
        public static final int AlertButtonAppearance=0x7f0f0006;
        public static final int AlertMessage=0x7f0f0007;
        public static final int AlertTextAppearance=0x7f0f0008;
        public static final int AlertTitle=0x7f0f0009;
        public static final int AlertTitleAppearance=0x7f0f000a;
        public static final int Animation=0x7f0f000b;
        public static final int Animation_FadeInOut=0x7f0f000c;
        public static final int AppBaseTheme=0x7f0f000d;
        public static final int AppTheme=0x7f0f000e;
        public static final int AppTheme_Dark=0x7f0f000f;
        public static final int AppTheme_Light=0x7f0f0010;
        public static final int AttachTextAppearance=0x7f0f0011;
        public static final int BaseListViewStyle=0x7f0f0012;
        public static final int BookData=0x7f0f0013;
        public static final int BookName=0x7f0f0014;
        public static final int BookNameAppearance=0x7f0f0015;
        public static final int BookPageCount=0x7f0f0016;
        public static final int BookPageCountAppearance=0x7f0f0017;
        public static final int BtnTextAppearance=0x7f0f0018;
        public static final int Button=0x7f0f0019;
        public static final int ButtonGreen=0x7f0f001a;
        public static final int ButtonRed=0x7f0f001b;
        public static final int CommonBlueButton=0x7f0f001c;
        public static final int ConfirmDescriptionAppearance=0x7f0f001d;
        public static final int ContactsMainActivityTheme_ActionBarStyle=0x7f0f001e;
        public static final int CustomCheckboxTheme=0x7f0f001f;
        public static final int DLBackItem=0x7f0f0020;
        public static final int DLBarBelowTopBar=0x7f0f0021;
        public static final int DLBaseButtonDelete=0x7f0f0022;
        public static final int DLCommonBlueButton=0x7f0f0023;
        public static final int DLCommonBlueButtonPadding15=0x7f0f0024;
        public static final int DLCommonBlueMarginDefault=0x7f0f0025;
        public static final int DLCommonDefaultTextView=0x7f0f0026;
        public static final int DLCommonItemButtonBaseDe=0x7f0f0027;
        public static final int DLCommonItemButtonCancel=0x7f0f0028;
        public static final int DLCommonItemButtonDelete=0x7f0f0029;
        public static final int DLCommonItemJobTV=0x7f0f002a;
        public static final int DLCommonItemMobileTV=0x7f0f002b;
        public static final int DLCommonItemStateTV=0x7f0f002c;
        public static final int DLCommonItemTimeTV=0x7f0f002d;
        public static final int DLCommonItemTitleTV=0x7f0f002e;
        public static final int DLCommonItemTitleTVBase=0x7f0f002f;
        public static final int DLCommonItemTitleTVMutiLine=0x7f0f0030;
        public static final int DLCommonNoDataTV=0x7f0f0031;
        public static final int DLCommonPreferenceCheckboxTextDefault=0x7f0f0032;
        public static final int DLCommonPreferenceColumnFrameForLearLayout=0x7f0f0033;
        public static final int DLCommonPreferenceItemLearLayout=0x7f0f0034;
        public static final int DLCommonPreferenceItemTextDefault=0x7f0f0035;
        public static final int DLCommonPreferenceMainItemTextDefault=0x7f0f0036;
        public static final int DLCommonPreferenceSettingItemTextDefault=0x7f0f0037;
        public static final int DLCommonPrefrenceMainRowItemLine=0x7f0f0038;
        public static final int DLCommonPrefrenceRowItemLine=0x7f0f0039;
        public static final int DLCommonSingleLineText=0x7f0f003a;
        public static final int DLCommonTextViewSingleLine=0x7f0f003b;
        public static final int DLEBenzItemJobTV=0x7f0f003c;
        public static final int DLEBenzItemMobileTV=0x7f0f003d;
        public static final int DLEBenzItemStateTV=0x7f0f003e;
        public static final int DLEBenzItemTimeTV=0x7f0f003f;
        public static final int DLEBenzItemTitleTV=0x7f0f0040;
        public static final int DLEBenzItemTitleTVBase=0x7f0f0041;
        public static final int DLFwkAppTheme=0x7f0f0042;
        public static final int DLListViewItemMain=0x7f0f0043;
        public static final int DLListViewItemMainHD=0x7f0f0044;
        public static final int DLMsgBar=0x7f0f0045;
        public static final int DLMsgItem=0x7f0f0046;
        public static final int DLNavigationBar=0x7f0f0047;
        public static final int DLNavigationItem=0x7f0f0048;
        public static final int DLPreferenceMainItemImageViewDetail=0x7f0f0049;
        public static final int DLPreferenceSettingItemEditeText=0x7f0f004a;
        public static final int DLPrefrenceLogoutButton=0x7f0f004b;
        public static final int DLRadioButton=0x7f0f004c;
        public static final int DLRightItem=0x7f0f004d;
        public static final int DLSelectButton=0x7f0f004e;
        public static final int DLSelectButtonText=0x7f0f004f;
        public static final int DLSwipeListViewDeleteButtonAnimationPreview=0x7f0f0050;
        public static final int DLSwipeTitle=0x7f0f0051;
        public static final int DLSwipeTitle2=0x7f0f0052;
        public static final int DLTextViewSingleLineEnd=0x7f0f0053;
        public static final int DLTopBar=0x7f0f0054;
        public static final int DLTopBarRightItemDefault=0x7f0f0055;
        public static final int DLTopBarTitleItem=0x7f0f0056;
        public static final int DLWelcomeIconCenter=0x7f0f0057;
        public static final int DLWelcomeIconMain=0x7f0f0058;
        public static final int DLWelcomeIconMainLayout=0x7f0f0059;
        public static final int DLWelcomeTitle=0x7f0f005a;
        public static final int DLWorkPlanItemTitleTV=0x7f0f005b;
        public static final int DialogStyle=0x7f0f005c;
        public static final int Enter_Encryption_KeyboardView=0x7f0f005d;
        public static final int FontencryptionBtn=0x7f0f005e;
        public static final int FontencryptionText=0x7f0f005f;
        public static final int GridTextAppearance=0x7f0f0060;
        public static final int ListTextAppearance=0x7f0f0061;
        public static final int MailMenuRowText=0x7f0f0062;
        public static final int MenuFontTextStyle=0x7f0f0063;
        public static final int MenuRowText=0x7f0f0064;
        public static final int MultiImageSelectorTheme=0x7f0f0065;
        public static final int MultipleLineGrayTextView=0x7f0f0066;
        public static final int MultipleLineTextView=0x7f0f0067;
        public static final int PageBrowserGridModeCheckBox=0x7f0f0068;
        public static final int PageBrowserListModeCheckBox=0x7f0f0069;
        public static final int PageDateAppearance=0x7f0f006a;
        public static final int PageTextAppearance=0x7f0f006b;
        public static final int PageTitleAppearance=0x7f0f006c;
        public static final int PasswordText=0x7f0f006d;
        public static final int PwdTextAppearance=0x7f0f006e;
        public static final int SchedAddButton=0x7f0f006f;
        public static final int SchedCurrentMonthButton=0x7f0f0070;
        public static final int SchedDetailRowCheckBoxStyle=0x7f0f0071;
        public static final int SchedDetailRowEditStyle=0x7f0f0072;
        public static final int SchedDetailRowStyle=0x7f0f0073;
        public static final int SchedDetailRowTimeButtonStyle=0x7f0f0074;
        public static final int SchedDetailRowTitleStyle=0x7f0f0075;
        public static final int SchedTextView=0x7f0f0076;
        public static final int SchedTimeButton=0x7f0f0077;
        public static final int TextAppearance_Medium=0x7f0f0078;
        public static final int TextShadowAppearance=0x7f0f0079;
        public static final int Theme_Date_Pick=0x7f0f007a;
        public static final int Theme_Holo_Light_DarkActionBar_BigFont=0x7f0f007b;
        public static final int Theme_Holo_Panel=0x7f0f007c;
        public static final int Theme_Holo_paper=0x7f0f007d;
        public static final int Theme_Paper=0x7f0f007e;
        public static final int Theme_notitle_aaa=0x7f0f007f;
        public static final int ToggleButton=0x7f0f0080;
        public static final int TopBarItemBtn=0x7f0f0081;
        public static final int TopBarItemText2=0x7f0f0082;
        public static final int TopBarLeftItem=0x7f0f0083;
        public static final int TopBarRightItem=0x7f0f0084;
        public static final int Translucent=0x7f0f0085;
        public static final int WLDirectiveCheckText=0x7f0f0086;
        public static final int WLMainUIList=0x7f0f0087;
        public static final int WLMenuRowText=0x7f0f0088;
        public static final int WLMyAttentionUserList=0x7f0f0089;
        public static final int WLMyAttentionUserRowText=0x7f0f008a;
        public static final int WLRowText=0x7f0f008b;
        public static final int WLUserCtrlIcon=0x7f0f008c;
        public static final int WLUserIcon=0x7f0f008d;
        public static final int WLUserName=0x7f0f008e;
        public static final int WLUserRow=0x7f0f008f;
        public static final int Widget=0x7f0f0090;
        public static final int Widget_Holo_Light_ActionBar_Custom=0x7f0f0091;
        public static final int Widget_Holo_Light_ActionMode=0x7f0f0092;
        public static final int WidgetsProgressAlert=0x7f0f0093;
        public static final int WorkFlowMonthPlanRowText=0x7f0f0094;
        public static final int action_bar_text=0x7f0f0095;
        public static final int alert_dialog_button_style=0x7f0f0096;
        public static final int analysis_bar_button_style=0x7f0f0097;
        public static final int analysis_bar_text_style=0x7f0f0098;
        public static final int analysis_progress_style=0x7f0f0099;
        public static final int analysis_tool_bar_btn_style=0x7f0f009a;
        public static final int audio_dialog=0x7f0f009b;
        public static final int audio_error_text_style=0x7f0f009c;
        public static final int audio_time_text_style=0x7f0f009d;
        public static final int bar_more_text_style=0x7f0f009e;
        public static final int base_text_style=0x7f0f009f;
        public static final int bbs_scroll_bar_default=0x7f0f00a0;
        public static final int circularDialog=0x7f0f00a1;
        public static final int color_picker_dialog=0x7f0f00a2;
        public static final int common_large_progressbar_style=0x7f0f00a3;
        public static final int common_small_progressbar_style=0x7f0f00a4;
        public static final int delete_dialog=0x7f0f00a5;
        public static final int dialog=0x7f0f00a6;
        public static final int dialog_style=0x7f0f00a7;
        public static final int flow_apply_search_main_layout=0x7f0f00a8;
        public static final int free_input_edittext__style=0x7f0f00a9;
        public static final int info_bar_text=0x7f0f00aa;
        public static final int insert_dialog=0x7f0f00ab;
        public static final int menu_item_style=0x7f0f00ac;
        public static final int move_page_btn_style=0x7f0f00ad;
        public static final int official_search_main_layout=0x7f0f00ae;
        public static final int option_popup_text=0x7f0f00af;
        public static final int record_file_duration_style=0x7f0f00b0;
        public static final int record_file_name_style=0x7f0f00b1;
        public static final int record_time_style=0x7f0f00b2;
        public static final int setting_spinner=0x7f0f00b3;
        public static final int setting_tab=0x7f0f00b4;
        public static final int setting_textview=0x7f0f00b5;
        public static final int shadow_text=0x7f0f00b6;
        public static final int single_btn_alert_dialog_button=0x7f0f00b7;
        public static final int status_bar_text=0x7f0f00b8;
        public static final int style_actionbar_imageView=0x7f0f00b9;
        public static final int style_btn_audio=0x7f0f00ba;
        public static final int style_content_layout_audio=0x7f0f00bb;
        public static final int style_text_audio=0x7f0f00bc;
        public static final int t9_action_bar=0x7f0f00bd;
        public static final int title_done_style=0x7f0f00be;
        public static final int title_text_style=0x7f0f00bf;
        public static final int transaction_search_main_layout=0x7f0f00c0;
        public static final int widget_actionbar_title_custom=0x7f0f00c1;
    }


}
