/*
 * Names the columns of the download record table, one constant per column, so that
 * OCSDownloadDBHelper's create, insert, query and update code all use the same SQL names.
 */
package com.quavivik.ocs.download;

/**
 * OCSDownload表结构定义
 */
public class OCSDownloadColumns {
    public static final String COLUMN_ID = "_id";
    public static final String COLUMN_DOWNLOAD_ID = "download_id";
    public static final String COLUMN_USER_ID = "user_id";
    public static final String COLUMN_CLASS_ID = "class_id";
    public static final String COLUMN_CLASS_NAME = "class_name";
    public static final String COLUMN_CLASS_KEY = "class_key";
    public static final String COLUMN_LESSON_ID = "lesson_id";
    public static final String COLUMN_LESSON_NAME = "lesson_name";
    public static final String COLUMN_LESSON_VERSION = "lesson_version";
    public static final String COLUMN_LESSON_INDEX = "lesson_index";
    public static final String COLUMN_IS_LOCK = "islock";
    public static final String COLUMN_DOWNLOAD_URL = "download_url";
    public static final String COLUMN_DOWNLOAD_STATUS = "download_status";
    public static final String COLUMN_FILE_SIZE = "file_size";
    public static final String COLUMN_DOWNLOADED_SIZE = "downloaded_size";
    public static final String COLUMN_PATH = "file_path";
    public static final String COLUMN_ERROR_CODE = "error_code";
    public static final String COLUMN_ADD_TIME = "add_time";
    public static final String COLUMN_MODIFY_TIME = "modify_time";
    /**
     * 已废弃。
     */
    @Deprecated
    public static final String COLUMN_PROMPTED="prompted";

    /**
     * This column is part of the version-2 schema; a version-1 database gets it through the
     * upgrade, with default 0 for rows that already exist.
     */
    public static final String COLUMN_HTTP_STATUS = "http_status";

    /**
     * Every query in OCSDownloadDBHelper uses this array as its projection, so cursor column
     * positions follow this order, which puts lesson_index before lesson_version unlike the
     * declarations above; it also names prompted and http_status, so the table must have both
     * columns.
     */
    public static final String[] COLUMNS = {COLUMN_ID, COLUMN_DOWNLOAD_ID, COLUMN_USER_ID, COLUMN_CLASS_ID,
            COLUMN_CLASS_NAME, COLUMN_CLASS_KEY, COLUMN_LESSON_ID, COLUMN_LESSON_NAME, COLUMN_LESSON_INDEX,
            COLUMN_LESSON_VERSION,COLUMN_IS_LOCK, COLUMN_DOWNLOAD_URL, COLUMN_DOWNLOAD_STATUS, COLUMN_FILE_SIZE,
            COLUMN_DOWNLOADED_SIZE, COLUMN_PATH, COLUMN_ERROR_CODE, COLUMN_ADD_TIME, COLUMN_MODIFY_TIME,
            COLUMN_PROMPTED, COLUMN_HTTP_STATUS};
}
