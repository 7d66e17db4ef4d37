/*
 * Attribute names for the lesson index: page-level keys that match PageEntity's fields and element
 * keys that correspond to EleEntity's fields. The step attribute's values 0 and 1 are the same as
 * IndexValue.ELEANIMATION_TYPE_ALPHA and ELEANIMATION_TYPE_FLASH.
 */
package com.quavivik.ocs.player.constant;

public class IndexAttrs {

	/**
	 * 指导文件页属性
	 */
	public final static String PAGE_PAGETYPE = "pageType";
	/**
	 * Same string as IndexTags.BACKGROUNDURL, so lesson info and pages use one key for their
	 * background.
	 */
	public final static String PAGE_BACKGROUNDURL = "backgroundUrl";
	public final static String PAGE_TIMESTAMP = "timeStamp";
	public final static String PAGE_PAGEINDEX = "pageIndex";
	public final static String PAGE_PAGETITLE = "pageTitle";


	/**
	 * 元素
	 */
	public final static String ELE_TYPE = "type";
	public final static String ELE_FONTFAMILY = "fontFamily";
	public final static String ELE_STROKEFILTER = "strokeFilter";
	public final static String ELE_FONTCOLOR = "fontColor";
	/**
	 * Written all in lower case, unlike its neighbours; Java string comparison is case-sensitive,
	 * so it matches only "linespacing".
	 */
	public final static String ELE_LINESPACING = "linespacing";
	public final static String ELE_FONTSIZE = "fontSize";
	/**
	 * 判断是什么动画的依据
	 * 0-为淡入淡出 1-为翻书
	 */
	public final static String ELE_STEP = "step";
	public final static String ELE_INDEX = "eleIndex";
	public final static String ELE_QUESTIONID = "questionID";
	public final static String ELE_X = "x";
	public final static String ELE_Y = "y";
	public final static String ELE_HEIGHT = "height";
	public final static String ELE_WIDTH = "width";
	/**
	 * According to EleEntity's comments, effFlag turns on effects, and the four start/end effect
	 * attributes below give each effect's type and time.
	 */
	public final static String ELE_EFFFLAG = "effFlag";
	public final static String ELE_STARTEFFNAME = "startEffName";
	public final static String ELE_ENDEFFNAME = "endEffName";
	public final static String ELE_STARTEFFTIME = "startEffTime";
	public final static String ELE_ENDEFFTIME = "endEffTime";
	public final static String ELE_LANGS = "langs";
	public final static String ELE_STROKEFLAG = "strokeFlag";
	public final static String ELE_SHADOWFLAG = "shadowFlag";
	public final static String ELE_FONTBOLD = "fontBold";
	public final static String ELE_FONTITALIC = "fontItalic";
	public final static String ELE_ROTATION = "rotation";
	public final static String ELE_VIDEOSHOWTYPE = "videoShowType";
	public final static String ELE_HASLINKURL = "hasLinkUrl";
	/**
	 * Lower-case posx/posy here, while the EleEntity fields are named posX/posY.
	 */
	public final static String ELE_POSX = "posx";
	public final static String ELE_POSY = "posy";
	public final static String ELE_ANSWER = "answer";//答案
	public final static String ELE_ISRANDOM = "isRandom";//乱序开关
	public final static String ELE_SCROLL = "scroll";//滚动开关
	/**
	 * Its values are IndexValue.ELEMODE_TYPESHORT and ELEMODE_TYPELONG.
	 */
	public final static String ELE_MODE = "mode";//考试开关
}
