/*
 * Values that attributes are compared against: integer page types, element type names, question
 * kinds written as numeric strings, lesson mode, video show type and animation step.
 */
package com.quavivik.ocs.player.constant;

public class IndexValue {
	/**
	 * 页类型
	 */
	public final static int PAGETYPE_NORMAL_PAGE = 0;
	/**
	 * Special page types start at 100, leaving a gap after the normal page's 0.
	 * PageEntity.pageType is a String, so these ints can only be compared after the string is
	 * parsed.
	 */
	public final static int PAGETYPE_QUESTION_PAGE = 100;
	public final static int PAGETYPE_SUMMARY_PAGE = 101;
	public final static int PAGETYPE_QUESTION_SUMMARY_PAGE = 102;// 兼容处理
	public final static int PAGETYPE_INTRO_PAGE = 103;// 简介页

	/**
	 * 元素类型
	 */
	public final static String ELETYPE_INTROPAGE = "introPage";
	/**
	 * Same string as Constant.ELEMENT_TYPE_VALUE_QUESTION_TXT; ELETYPE_QUESTIONSOLUTION below
	 * likewise matches Constant.ELEMENT_TYPE_VALUE_QUESTION_SOLUTION.
	 */
	public final static String ELETYPE_QUESTIONTXT = "questionTxt";
	public final static String ELETYPE_QUESTIONTXTTITLE = "questionTxtTitle";
	public final static String ELETYPE_QUESTIONTXTOPTION = "questionTxtOption";
	public final static String ELETYPE_QUESTIONTXTAREA = "questionTxtArea";
	public final static String ELETYPE_QUESTIONSOLUTION = "questionSolution";
	public final static String ELETYPE_QUESTIONPIC = "questionPic";
	public final static String ELETYPE_QUESTIONPICOPTION = "questionPicOption";
	public final static String ELETYPE_SUMMARYPAGE = "summaryPage";
	public final static String ELETYPE_SUMMARYQESTION = "summaryQestion";
	public final static String ELETYPE_TXT = "txt";
	public final static String ELETYPE_WORDART = "wordart";
	public final static String ELETYPE_PIC = "pic";
	public final static String ELETYPE_AUDIO = "audio";
	public final static String ELETYPE_VIDEO = "video";
	public final static String ELETYPE_VIDEO_MARK = "videomark";// 视频标记
	public final static String ELETYPE_QUESTIONAUDIO = "questionAudio";
	public final static String ELETYPE_QUESTIONAUDIOOPTION = "questionAudioOption";
	public final static String ELETYPE_TIMER = "timer";// 累计时间器
	public static final String ELETYPE_SWF = "swf";// swf
	/**
	 * The line and arrow types below are plain names, and string equality matches only the exact
	 * spelling, underscores included.
	 */
	public static final String ELETYPE_LINE = "line";// 线
	public static final String ELETYPE_FOLD_LINE = "fold_line";// 折线
	public static final String ELETYPE_ONE_SEGMENT_LINE = "one_segment_line";// 一段线
	public static final String ELETYPE_TWO_SEGMENT_LINE = "two_segment_line";// 两段线
	public static final String ELETYPE_ONE_ARROW_LINE = "one_arrow_line";// 箭头线
	public static final String ELETYPE_TWO_ARROW_LINE = "two_arrow_line";// 两边有箭头线
	public final static String ELETYPE_TEXTAREA = "textarea";
	public static final String ELETYPE_RECT = "rect";//矩形
	public static final String ELETYPE_ROUND_RECT = "round_rect";//圆角矩形
	public static final String ELETYPE_CIRCLE = "circle";//圆或椭圆
	public static final String ELETYPE_TRIGON = "trigon";// 三角型
	public static final String ELETYPE_RECT_HINT = "rect_hint";//口语题矩形底图
	public static final String ELETYPE_ROUND_RECT_HINT = "round_rect_hint";//口语题圆角矩形底图
	public static final String ELETYPE_CIRCLE_HINT = "circle_hint";//口语题圆或椭圆底图
	public final static String ELETYPE_TABLE = "table";// 表格控件

	/**
	 * Question kinds are strings, not ints, so equals("1") does not match "01" or " 1"; the values
	 * jump from "3" to "9".
	 */
	public final static String ELETYPE_CHOISE = "1";// 选择题类型
	public final static String ELETYPE_BLANK = "2";// 填空题类型
	public final static String ELETYPE_BOOLEAN = "3";// 判断题类型
	public final static String ELETYPE_ORAL = "9";// 口语题类型


	/**
	 * EleType内mode属性
	 */
	public final static String ELEMODE_TYPESHORT = "TYPE_SHORT";
	/**
	 * Identical values to Constant.ELE_ATTRIBUTES_MODE_TYPE_LONG and
	 * ELE_ATTRIBUTES_MODE_TYPE_SHORT.
	 */
	public final static String ELEMODE_TYPELONG = "TYPE_LONG";

	/**
	 * EleType内videoshowtype属性
	 */
	public final static String ELEVIDEOSHOWTYPE_FULLSCREEN = "fullscreen";
	/**
	 * Values for the IndexAttrs.ELE_VIDEOSHOWTYPE attribute, stored in EleEntity.videoshowtype.
	 */
	public final static String ELEVIDEOSHOWTYPE_NORMALSCREEN = "normalscreen";

	/**
	 * EleType内Animation属性
	 */
	public final static String ELEANIMATION_TYPE_ALPHA = "0";
	/**
	 * Values for the step attribute, kept as strings like every EleEntity field.
	 */
	public final static String ELEANIMATION_TYPE_FLASH = "1";
}
