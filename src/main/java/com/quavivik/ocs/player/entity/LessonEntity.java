/*
 * Lesson-info attributes as raw strings, with one field for each IndexTags lesson-info name, from
 * lessonID to isComment.
 */
package com.quavivik.ocs.player.entity;

public class LessonEntity {

	public String lessonID;
	public String lessonName;
	public String templateID;
	public String lessonBG;
	public String backgroundUrl;
	public String classID;
	public String classType;
	public String mediaType;
	public String totalTime;
	public String mediaAudio;
	public String isStudy;
	public String isLastLesson;
	public String isComment;
}
