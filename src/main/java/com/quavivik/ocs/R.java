package com.quavivik.ocs;

public final class R {
    public static final class anim {
        public static int ocs_player_anim_fade_in=0x7f040001;
        public static int ocs_player_anim_fade_out=0x7f040002;
        public static int ocs_player_flash=0x7f040003;
    }
    public static final class attr {
        /**  maximum degree
         */
        public static int rating_max=0x7f010009;
        /**  front color for round
         */
        public static int rating_roundColor=0x7f010004;
        /**  front color for round progress
         */
        public static int rating_roundProgressColor=0x7f010005;
        /**  front width for round
         */
        public static int rating_roundWidth=0x7f010006;
        /**  Draw center style, STROKE,FILL
         */
        public static int rating_style=0x7f01000b;
        /**  font color
         */
        public static int rating_textColor=0x7f010007;
        /**  is draw center 
         */
        public static int rating_textIsDisplayable=0x7f01000a;
        /**  font size
         */
        public static int rating_textSize=0x7f010008;
        public static int starCount=0x7f010001;
        public static int starEmpty=0x7f010002;
        public static int starFill=0x7f010003;
        public static int starImageSize=0x7f010000;
    }
    public static final class color {
        public static int background=0x7f060001;
        public static int background_tab_pressed=0x7f060019;
        public static int bg_analysis=0x7f060032;
        public static int bg_uncompleted_study_dialog_full=0x7f060036;
        public static int black=0x7f060006;
        public static int blue=0x7f060004;
        public static int btn_bg_disable=0x7f06002c;
        public static int btn_bg_green=0x7f06002a;
        public static int btn_bg_green_touch=0x7f06002b;
        public static int class_popupwindow_bg=0x7f060016;
        public static int class_popupwindow_bg_pressed=0x7f060017;
        public static int class_popupwindow_right_bg=0x7f060018;
        public static int download_bt_del_fg=0x7f06001a;
        public static int download_bt_del_selected_fg=0x7f06001b;
        public static int download_bt_text_fg=0x7f06001c;
        public static int download_bt_text_selected_fg=0x7f06001d;
        public static int green=0x7f060003;
        public static int hjplayer_index_classes=0x7f060026;
        public static int hjplayer_popwin_color=0x7f060025;
        public static int hjplayer_seekbar_bg=0x7f060028;
        public static int hjplayer_seekbar_progres=0x7f060029;
        public static int hjplayer_summary_page_text_red=0x7f060027;
        public static int hjplayer_text_lable_normal=0x7f060024;
        public static int left_bg=0x7f06000b;
        public static int left_bg2=0x7f06000c;
        public static int left_menu_bg=0x7f06001e;
        public static int left_menu_line_sep_footer=0x7f060021;
        public static int left_menu_line_sep_header=0x7f060020;
        public static int left_menu_select_bg=0x7f06001f;
        public static int lesson_bg=0x7f060011;
        public static int lesson_hor_sep=0x7f060014;
        public static int lesson_touch_bg=0x7f060012;
        public static int lesson_unit_bg=0x7f06000f;
        public static int lesson_unit_sep=0x7f060010;
        public static int lesson_ver_sep=0x7f060013;
        public static int line_bg=0x7f060009;
        public static int line_press_bg=0x7f06000a;
        public static int line_sep=0x7f06000d;
        public static int line_sep_common=0x7f06000e;
        public static int question_answer_word_number_text_nomarl_color=0x7f060022;
        public static int question_answer_word_number_text_red_color=0x7f060023;
        public static int red=0x7f060002;
        public static int round_color=0x7f06002d;
        public static int round_progress_color=0x7f06002e;
        public static int round_progress_green=0x7f060007;
        public static int round_progress_grey=0x7f060008;
        public static int search_bg=0x7f060015;
        public static int text_analysis=0x7f060033;
        public static int text_color_black=0x7f06002f;
        public static int text_color_gray=0x7f060031;
        public static int text_color_white=0x7f060030;
        public static int text_color_uncompeleted_study_dialog_line0=0x7f060034;
        public static int text_color_uncompeleted_study_dialog_line1=0x7f060035;
        public static int transparent=0x7f060000;
        public static int white=0x7f060005;
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f070000;
        public static int activity_vertical_margin=0x7f070001;
    }
    public static final class drawable {
        public static int bbs_categorybtn=0x7f020001;
        public static int bbs_categorybtn_pressed=0x7f020002;
        public static int bg_audio_controller=0x7f020003;
        public static int bg_exercise_restudy=0x7f020004;
        public static int bg_long_audio=0x7f020005;
        public static int btn_exercise_restudy_normal=0x7f020007;
        public static int btn_exercise_restudy_pressed=0x7f020008;
        public static int btn_pass_page=0x7f02000d;
        public static int btn_qu_choose_edit=0x7f02000f;
        public static int btn_qu_choose_hover=0x7f020010;
        public static int btn_qu_choose_normal=0x7f020011;
        public static int btn_qu_choose_right=0x7f020012;
        public static int btn_qu_choose_wrong=0x7f020013;
        public static int btn_qu_long_play=0x7f020014;
        public static int btn_qu_pic=0x7f020015;
        public static int btn_qu_submit_normal=0x7f020016;
        public static int btn_qu_submit_pressed=0x7f020017;
        public static int btn_uncompleted_study_restudy=0x7f02001d;
        public static int btn_voice_long_green=0x7f02001f;
        public static int btn_voice_long_grey=0x7f020020;
        public static int edittext_bg=0x7f02002a;
        public static int hjplayer_bg_default=0x7f02002e;
        public static int hjplayer_box_balloon=0x7f02002f;
        public static int hjplayer_btn_back=0x7f020030;
        public static int hjplayer_btn_back_pressed=0x7f020031;
        public static int hjplayer_btn_ele_audio_pause_mini=0x7f020032;
        public static int hjplayer_btn_ele_audio_pause_selecter=0x7f020033;
        public static int hjplayer_btn_ele_audio_play=0x7f020034;
        public static int hjplayer_btn_ele_audio_play_active=0x7f020035;
        public static int hjplayer_btn_ele_audio_play_mini=0x7f020036;
        public static int hjplayer_btn_ele_audio_play_pause=0x7f020037;
        public static int hjplayer_btn_ele_audio_play_pause_c=0x7f020038;
        public static int hjplayer_btn_ele_audio_play_selecter=0x7f020039;
        public static int hjplayer_btn_ele_green=0x7f02003a;
        public static int hjplayer_btn_ele_green_click=0x7f02003b;
        public static int hjplayer_btn_ele_question_sumbit=0x7f02003c;
        public static int hjplayer_btn_ele_time_selecter=0x7f02003d;
        public static int hjplayer_btn_ele_video_pause=0x7f02003e;
        public static int hjplayer_btn_ele_video_pause_hover=0x7f02003f;
        public static int hjplayer_btn_ele_video_pause_selecter=0x7f020040;
        public static int hjplayer_btn_ele_video_play=0x7f020041;
        public static int hjplayer_btn_ele_video_play_hover=0x7f020042;
        public static int hjplayer_btn_ele_video_play_selecter=0x7f020043;
        public static int hjplayer_btn_last=0x7f020044;
        public static int hjplayer_btn_last_pressed=0x7f020045;
        public static int hjplayer_btn_next=0x7f020046;
        public static int hjplayer_btn_next_pressed=0x7f020047;
        public static int hjplayer_btn_pause=0x7f020048;
        public static int hjplayer_btn_pause_pressed=0x7f020049;
        public static int hjplayer_btn_pause_selector=0x7f02004a;
        public static int hjplayer_btn_play=0x7f02004b;
        public static int hjplayer_btn_play_active_mini=0x7f02004c;
        public static int hjplayer_btn_play_mini=0x7f02004d;
        public static int hjplayer_btn_play_pause_active_mini=0x7f02004e;
        public static int hjplayer_btn_play_pause_mini=0x7f02004f;
        public static int hjplayer_btn_play_pressed=0x7f020050;
        public static int hjplayer_btn_play_selector=0x7f020051;
        public static int hjplayer_btn_restudy=0x7f020052;
        public static int hjplayer_btn_return_selecter=0x7f020053;
        public static int hjplayer_btn_setstudy_selecter=0x7f020054;
        public static int hjplayer_btn_submit=0x7f020055;
        public static int hjplayer_btn_submit_c=0x7f020056;
        public static int hjplayer_btn_yx=0x7f020057;
        public static int hjplayer_btn_yx_disable=0x7f020058;
        public static int hjplayer_btn_yx_done=0x7f020059;
        public static int hjplayer_btn_yx_pressed=0x7f02005a;
        public static int hjplayer_color_white_selecter=0x7f02005b;
        public static int hjplayer_common_track_background=0x7f02005c;
        public static int hjplayer_common_track_green=0x7f02005d;
        public static int hjplayer_common_track_grey=0x7f02005e;
        public static int hjplayer_ele_audio_bg=0x7f02005f;
        public static int hjplayer_ele_audio_seek_bar=0x7f020060;
        public static int hjplayer_ele_audio_seek_bar_green=0x7f020061;
        public static int hjplayer_ele_audio_seek_style=0x7f020062;
        public static int hjplayer_ele_audio_seek_thumb=0x7f020063;
        public static int hjplayer_ele_audio_thumb_dot=0x7f020064;
        public static int hjplayer_ele_bg_player=0x7f020065;
        public static int hjplayer_ele_choice_img_item_bg=0x7f020066;
        public static int hjplayer_ele_choice_item=0x7f020067;
        public static int hjplayer_ele_choice_item_bg=0x7f020068;
        public static int hjplayer_ele_choice_item_click=0x7f020069;
        public static int hjplayer_ele_play_line=0x7f02006a;
        public static int hjplayer_ele_video=0x7f02006b;
        public static int hjplayer_fill_type_imgbg=0x7f02006c;
        public static int hjplayer_frame_blue_w=0x7f02006d;
        public static int hjplayer_frame_white_w=0x7f02006e;
        public static int hjplayer_handle=0x7f02006f;
        public static int hjplayer_handle_0=0x7f020070;
        public static int hjplayer_handle_pressed=0x7f020071;
        public static int hjplayer_img_border=0x7f020072;
        public static int hjplayer_next_selecter=0x7f020073;
        public static int hjplayer_pic_actionbar=0x7f020074;
        public static int hjplayer_pic_logo=0x7f020075;
        public static int hjplayer_pic_title_dct=0x7f020076;
        public static int hjplayer_pic_title_tkt=0x7f020077;
        public static int hjplayer_pic_title_xzt=0x7f020078;
        public static int hjplayer_pic_uncheck=0x7f020079;
        public static int hjplayer_prev_selecter=0x7f02007a;
        public static int hjplayer_right=0x7f02007b;
        public static int hjplayer_right_b=0x7f02007c;
        public static int hjplayer_seekbar_style=0x7f02007d;
        public static int hjplayer_seekbar_thumb=0x7f02007e;
        public static int hjplayer_shadow_black_border=0x7f02007f;
        public static int hjplayer_shadow_white_border=0x7f020080;
        public static int hjplayer_shape_page_info_bg=0x7f020081;
        public static int hjplayer_short_audio_controller_anim=0x7f020082;
        public static int hjplayer_summarycccat=0x7f020083;
        public static int hjplayer_summarycccat_done=0x7f020084;
        public static int hjplayer_summarypage_bg=0x7f020085;
        public static int hjplayer_summarystaroff=0x7f020086;
        public static int hjplayer_summarystaron=0x7f020087;
        public static int hjplayer_summarytitle=0x7f020088;
        public static int hjplayer_temp=0x7f020089;
        public static int hjplayer_text_border=0x7f02008a;
        public static int hjplayer_toolbar=0x7f02008b;
        public static int hjplayer_toolbar_bg=0x7f02008c;
        public static int hjplayer_write_bg=0x7f02008d;
        public static int hjplayer_write_ico=0x7f02008e;
        public static int hjplayer_write_top=0x7f02008f;
        public static int hjplayer_wrong=0x7f020090;
        public static int hjplayer_wrong_b=0x7f020091;
        public static int icon_qu_right=0x7f020092;
        public static int icon_qu_right1=0x7f020093;
        public static int icon_qu_wrong=0x7f020094;
        public static int icon_qu_wrong1=0x7f020095;
        public static int icon_voice_long_play=0x7f020097;
        public static int icon_voice_long_play_pause=0x7f020098;
        public static int icon_voice_short_play_01=0x7f020099;
        public static int icon_voice_short_play_02=0x7f02009a;
        public static int icon_voice_short_play_03=0x7f02009b;
        public static int icon_voice_short_play_normal=0x7f02009c;
        public static int icon_voice_short_play_pressed=0x7f02009d;
        public static int mydialog_bg=0x7f0200a5;
        public static int mydialog_btn_left_bg_normal=0x7f0200a6;
        public static int mydialog_btn_left_bg_pressed=0x7f0200a7;
        public static int mydialog_btn_right_bg_normal=0x7f0200a8;
        public static int mydialog_btn_right_bg_pressed=0x7f0200a9;
        public static int note_blankpic_l=0x7f0200aa;
        public static int ocs_player_ele_audio_bg=0x7f0200ab;
        public static int submit_btn_long_green=0x7f0200b9;
        public static int xml_btn_bg_green=0x7f0200c3;
        public static int xml_btn_bg_green_touch=0x7f0200c4;
        public static int xml_btn_bg_green_touch_disable=0x7f0200c5;
        public static int xml_dialog_btn_left=0x7f0200c6;
        public static int xml_dialog_btn_right=0x7f0200c7;
    }
    public static final class id {
        public static int FILL=0x7f0a0000;
        public static int STROKE=0x7f0a0001;
        public static int analysisLayout=0x7f0a0048;
        public static int audioContainer=0x7f0a0045;
        public static int bottomRightLayout=0x7f0a0039;
        public static int btnBack=0x7f0a006d;
        public static int btnClean=0x7f0a0008;
        public static int btnEleTimer=0x7f0a0062;
        public static int btnExitPlay=0x7f0a007c;
        public static int btnPauseBottom=0x7f0a0068;
        public static int btnPlay=0x7f0a0065;
        public static int btnPlayBottom=0x7f0a0067;
        public static int btnReStudy=0x7f0a005c;
        public static int btnSumbit=0x7f0a004b;
        public static int btn_audioview_play=0x7f0a003b;
        public static int btn_next=0x7f0a0070;
        public static int btn_pass_page=0x7f0a004e;
        public static int btn_pre=0x7f0a006f;
        public static int btn_set_study=0x7f0a007d;
        public static int btn_submit_player=0x7f0a005b;
        public static int choiceLayout=0x7f0a0043;
        public static int controlBar=0x7f0a0066;
        public static int control_back=0x7f0a0038;
        public static int control_pane_container=0x7f0a0073;
        public static int control_play=0x7f0a0033;
        public static int eleDrawer=0x7f0a005f;
        public static int ele_progress=0x7f0a0069;
        public static int first_description=0x7f0a0076;
        public static int frg_container=0x7f0a0074;
        public static int ib_close=0x7f0a0016;
        public static int imageView1=0x7f0a0061;
        public static int imgContainer=0x7f0a0047;
        public static int imgContent=0x7f0a004c;
        public static int imgRight=0x7f0a0041;
        public static int imgViewer=0x7f0a006c;
        public static int imgWrong=0x7f0a0040;
        public static int ivAudioController=0x7f0a0050;
        public static int iv_summarypage_cccat_done=0x7f0a005d;
        public static int left_button=0x7f0a0079;
        public static int ll=0x7f0a0078;
        public static int ll_summaryPage_cccatdone=0x7f0a005e;
        public static int ll_summaryPage_container=0x7f0a0051;
        public static int ll_summaryPage_rating=0x7f0a0057;
        public static int loadingLayout=0x7f0a0064;
        public static int mainScrollView=0x7f0a0042;
        public static int main_container=0x7f0a003a;
        public static int media_control_root=0x7f0a0031;
        public static int mediacontroller_progress=0x7f0a0034;
        public static int myTxt=0x7f0a004a;
        public static int options=0x7f0a0046;
        public static int page=0x7f0a0032;
        public static int pager_mainpage_container=0x7f0a006e;
        public static int player_item_layout=0x7f0a003e;
        public static int rb_content_player=0x7f0a0059;
        public static int rb_design_player=0x7f0a005a;
        public static int rb_teacher_player=0x7f0a0058;
        public static int right_button=0x7f0a007a;
        public static int round_progress_score=0x7f0a0052;
        public static int sb_audioview_progress=0x7f0a003c;
        public static int second_description=0x7f0a0077;
        public static int time=0x7f0a0037;
        public static int time_current=0x7f0a0035;
        public static int time_devide=0x7f0a0036;
        public static int timer_progress_bar=0x7f0a0071;
        public static int title=0x7f0a0075;
        public static int topRightLayout=0x7f0a007e;
        public static int topbar=0x7f0a007b;
        public static int topbar_pane_container=0x7f0a0072;
        public static int tvAnalysis=0x7f0a0049;
        public static int tvTitle=0x7f0a001a;
        public static int tv_audioview_time=0x7f0a003d;
        public static int tv_summarypage_rate=0x7f0a0056;
        public static int tv_summarypage_rate_title=0x7f0a0055;
        public static int tv_summarypage_score=0x7f0a0054;
        public static int tv_summarypage_score_title=0x7f0a0053;
        public static int txtOption=0x7f0a003f;
        public static int txtTimer=0x7f0a0060;
        public static int txtTips=0x7f0a004d;
        public static int txtTitle=0x7f0a0044;
        public static int videoMarkView=0x7f0a006a;
        public static int videoView=0x7f0a0063;
        public static int viwContainer=0x7f0a006b;
        public static int webContent=0x7f0a004f;
        public static int wv_webview=0x7f0a0015;
    }
    public static final class layout {
        public static int alert_webview=0x7f030005;
        public static int ocs_player_controller=0x7f030012;
        public static int ocs_player_ele_audio_layout=0x7f030013;
        public static int ocs_player_ele_question_choice_item=0x7f030014;
        public static int ocs_player_ele_question_choice_layout=0x7f030015;
        public static int ocs_player_ele_question_fill_item=0x7f030016;
        public static int ocs_player_ele_question_fill_layout=0x7f030017;
        public static int ocs_player_ele_question_image_item=0x7f030018;
        public static int ocs_player_ele_question_no_support_layout=0x7f030019;
        public static int ocs_player_ele_question_summary=0x7f03001a;
        public static int ocs_player_ele_short_audio_layout=0x7f03001b;
        public static int ocs_player_ele_summary_page=0x7f03001c;
        public static int ocs_player_ele_summary_page_none=0x7f03001d;
        public static int ocs_player_ele_summary_uncomplete=0x7f03001e;
        public static int ocs_player_ele_summary_without_question=0x7f03001f;
        public static int ocs_player_ele_swf_view_layout=0x7f030020;
        public static int ocs_player_ele_timer_layout=0x7f030021;
        public static int ocs_player_ele_video_layout=0x7f030022;
        public static int ocs_player_ele_videomark_layout=0x7f030023;
        public static int ocs_player_image_viewer=0x7f030024;
        public static int ocs_player_main_container=0x7f030025;
        public static int ocs_player_question_alert=0x7f030026;
        public static int ocs_player_study_complete_dialog=0x7f030027;
        public static int ocs_player_topbar=0x7f030028;
    }
    public static final class raw {
        public static int hjplayer_right=0x7f050000;
        public static int hjplayer_wrong=0x7f050001;
    }
    public static final class string {
        public static int action_settings=0x7f080002;
        /**  default app name 
         */
        public static int app_name=0x7f080000;
        public static int hello_world=0x7f080001;
    }
    public static final class style {
        /**  Application theme.
         */
        public static int AppTheme=0x7f090000;
        public static int CompleteDialog=0x7f090001;
        public static int Custom_Dialog=0x7f090002;
    }
    public static final class styleable {
        public static final int[] RatingBarView={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003
        };
        public static int RatingBarView_starCount=1;
        public static int RatingBarView_starEmpty=2;
        public static int RatingBarView_starFill=3;
        public static int RatingBarView_starImageSize=0;
        /**  Attributes that can be used with a RoundProgressRatingBar.
    	 */
        public static final int[] RoundProgressRatingBar={
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b
        };
        public static int RoundProgressRatingBar_rating_max=5;
        public static int RoundProgressRatingBar_rating_roundColor=0;
        public static int RoundProgressRatingBar_rating_roundProgressColor=1;
        public static int RoundProgressRatingBar_rating_roundWidth=2;
        public static int RoundProgressRatingBar_rating_style=7;
        public static int RoundProgressRatingBar_rating_textColor=3;
        public static int RoundProgressRatingBar_rating_textIsDisplayable=6;
        public static int RoundProgressRatingBar_rating_textSize=4;
    }
}
