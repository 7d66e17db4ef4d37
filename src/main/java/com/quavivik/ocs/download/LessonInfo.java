/*
 * Holds one lesson's id, name, version, position and media type; the setters for the first four
 * return this so they can be chained, while the media type has a plain getter and a void setter.
 */
package com.quavivik.ocs.download;

public class LessonInfo {
    public long lessonId;
    public String lessonName;
    public int lessonVersion;
    public int lessonIndex;

    public int mediaType;

    public LessonInfo() {
    }

    /**
     * lessonVersion and mediaType stay at 0 until they are set.
     */
    public LessonInfo(long lessonId, String lessonName, int index) {
        this.lessonId = lessonId;
        this.lessonName = lessonName;
        this.lessonIndex = index;
    }

    public LessonInfo setLessonId(long lessonId) {
        this.lessonId = lessonId;
        return this;
    }

    public LessonInfo setLessonName(String lessonName) {
        this.lessonName = lessonName;
        return this;
    }

    public LessonInfo setLessonVersion(int lessonVersion) {
        this.lessonVersion = lessonVersion;
        return this;
    }


    public LessonInfo setLessonIndex(int lessonIndex) {
        this.lessonIndex = lessonIndex;
        return  this;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }
}
