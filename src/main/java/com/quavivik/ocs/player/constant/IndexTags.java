/*
 * Tag names for the lesson index: the lessonInfo, page and ele elements; lesson-info attribute
 * names, each with a matching field in LessonEntity; and short names used in the POP question
 * content.
 */
package com.quavivik.ocs.player.constant;

public class IndexTags {

	public final static String LESSONINFO = "lessonInfo";//课程信息
	public final static String PAGE = "page";//页面
	public final static String ELE = "ele";//元素

	/**
	 * 课程信息属性Tag
	 */
	public final static String LESSONID = "lessonID";
	public final static String LESSONNAME = "lessonName";
	public final static String TEMPLATEID = "templateID";
	public final static String LESSONBG = "lessonBG";
	/**
	 * Same string as IndexAttrs.PAGE_BACKGROUNDURL.
	 */
	public final static String BACKGROUNDURL = "backgroundUrl";
	public final static String CLASSID = "classID";
	public final static String CLASSTYPE = "classType";
	public final static String MEDIATYPE = "mediaType";
	public final static String TOTALTIME = "totalTime";
	public final static String MEDIAAUDIO = "mediaAudio";
	public final static String ISSTUDY = "isStudy";
	public final static String ISLASTLESSON = "isLastLesson";
	public final static String ISCOMMENT = "isComment";

	/**
	 * POP
	 */
	public final static String QLIST = "qlist";
	public final static String CONTENT = "content";
	public final static String Q = "q";
	public final static String OP = "op";
	public final static String URL = "url";
	public final static String SOL = "sol";
	public final static String AOP = "aop";
	public final static String T = "t";

}
