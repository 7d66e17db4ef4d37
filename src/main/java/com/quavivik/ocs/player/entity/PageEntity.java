/*
 * Page attributes as raw strings, one for each IndexAttrs PAGE_ key.
 */
package com.quavivik.ocs.player.entity;

public class PageEntity {

	public String lessonID;
	public String pageType;
	public String backgroundUrl;
	public String timeStamp;
	public String pageIndex;
	public String pageTitle;
}
