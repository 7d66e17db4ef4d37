/*
 * Shared player constants: integer codes for player event commands, intent extra keys, lesson mode
 * strings, a media type code, element type names and a preferences key name.
 */
package com.quavivik.ocs.player.constant;

public class Constant {
	/**
	 * 课播器事件command start=====================================================
	 */
	public final static int COMMAND_CONTROL_PANE_TOGGLE = 1000;//工具栏切换
	public final static int COMMAND_CONTROL_CONTROL_PANE = 1003;//控制工具栏
	public final static int COMMAND_CONTROL_STUDY_COMPLETED = 1004;//完成学习
	public final static int COMMAND_CONTROL_PLAY_INSIDE_VIDEO = 1005;//视频界面打开
	public final static int COMMAND_CONTROL_PLAY_ANSWER_COMPLETE = 1006;//答题完成
	public final static int COMMAND_CONTROL_PLAY_SUBMIT = 1007;//提交
	public final static int COMMAND_CONTROL_VIDEOMARK_PENDING = 1008;//视频标记暂停
	public final static int COMMAND_CONTROL_VIDEOMARK_RESUMED = 1009;//视频标记恢复
	public final static int COMMAND_CONTROL_RESTUDY = 1010;//重学
	/**
	 * 课播器事件command end=====================================================
	 */

	/**
	 * Intent key
	 */
	public static String INTENT_KEY_CALLBACK = "key_callback";
	/**
	 * Unlike the other constants here, the two intent keys are not final, so code can reassign
	 * them at runtime.
	 */
	public static String INTENT_KEY_CONFIG_CALLBACK = "key_config_callback";

	/**
	 * 课件类型
	 */
	public static String ELE_ATTRIBUTES_MODE_TYPE_LONG = "TYPE_LONG";
	/**
	 * Same values as IndexValue.ELEMODE_TYPESHORT and ELEMODE_TYPELONG.
	 */
	public static String ELE_ATTRIBUTES_MODE_TYPE_SHORT = "TYPE_SHORT";

	/**
	 * 听课是否有视频
	 */
	public final static int MediaType_Video = 5;

	/**
	 * 某些文案也得管理起来
	 */
	public final static String ELEMENT_TYPE_VALUE_QUESTION_TXT = "questionTxt";
	/**
	 * Same strings as IndexValue.ELETYPE_QUESTIONTXT and ELETYPE_QUESTIONSOLUTION.
	 */
	public final static String ELEMENT_TYPE_VALUE_QUESTION_SOLUTION = "questionSolution";

	/**
	 * MediaType_Video above has the same value, 5, as OCSItemEntity.MEDIA_TYPE_VIDEO.
	 */
	public final static String PREFS_KEY_USER_PLAY_DATA = "OCS_USER_PLAY_DATA";
}
