/*
 * Holds a course's id, name and key, filled either through the three-value constructor or through
 * setters that return this so they can be chained.
 */
package com.quavivik.ocs.download;

/**
 * 课程基本信息
 */
public class ClassInfo {
    public long classId;
    public String className;
    public String classKey;

    public ClassInfo() {
    }

    public ClassInfo(long classId, String className, String classKey) {
        this.classId = classId;
        this.className = className;
        this.classKey = classKey;
    }

    public ClassInfo setClassId(long classId) {
        this.classId = classId;
        return this;
    }

    public ClassInfo setClassName(String className) {
        this.className = className;
        return this;
    }

    public ClassInfo setClassKey(String classKey) {
        this.classKey = classKey;
        return this;
    }
}
