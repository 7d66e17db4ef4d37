/*
 * One page element with every attribute kept as a raw String: the IndexAttrs element keys plus
 * lessonID, pageIndex, content and url. Numbers such as x, y, width and fontsize stay unparsed, so
 * readers must convert them and cope with null or malformed text.
 */
package com.quavivik.ocs.player.entity;

public class EleEntity {

	public String lessonID;
	public String pageIndex;
	public String eleType;
	public String eleIndex;
	public String questionID;
	public String answer;
	public String x;
	public String y;
	public String height;
	public String width;
	public String effFlag;//特效开启开关
	public String startEffName;//打开特效类型
	public String endEffName;//关闭特效类型
	public String startEffTime;//打开特效时间
	public String endEffTime;//关闭特效时间
	public String langs;
	public String linespacing;
	public String fontfamily;
	public String fontsize;
	public String fontcolor;
	public String fontbold;
	public String fontitalic;
	public String strokeFlag;//描边开启开关
	public String strokeFilter;//描边类型
	public String shadowFlag;//阴影开启开关
	public String mode;//短题长题
	public String content;//文本内容
	public String url;//资源路径
	public String scroll;//滚动开关
	public String rotation;
	public String isRandom;
	public String videoshowtype;
	public String hasLinkUrl;//是否允许link跳链接
	public String posX;//posX,posY是跳图时对应的坐标
	public String posY;
	public String step;//0:淡入淡出 1:切书
}
