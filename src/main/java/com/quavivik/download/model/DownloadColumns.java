/*
 * Defines the column names of the download task table as string constants, with the row id reusing
 * the platform's BaseColumns._ID name. COLUMNS gathers all eighteen names into one projection.
 * DownloadInfo uses the same constants to read a Cursor row, build ContentValues and read them
 * back, so changing a value here changes every one of those conversions.
 */
package com.quavivik.download.model;

import android.provider.BaseColumns;

/**
 * 下载表中列信息
 */
public class DownloadColumns
{
	public static final String COLUMN_TASK_ID = BaseColumns._ID;

	/**
	 * Holds the task tag string, not the numeric id, even though the stored name is task_id; the
	 * row id lives in COLUMN_TASK_ID.
	 */
	public static final String COLUMN_TASK_TAG = "task_id";

	public static final String COLUMN_TASK_URL = "task_url";

	public static final String COLUMN_TASK_PATH = "file_path";

	public static final String COLUMN_TASK_PRIORITY = "task_priority";

	public static final String COLUMN_TASK_STATUS = "task_status";

	public static final String COLUMN_TASK_TOTAL = "total_bytes";

	public static final String COLUMN_TASK_DOWNLOADED = "downloaded_bytes";

	public static final String COLUMN_TASK_ERROR = "error_code";

	public static final String COLUMN_TASK_ADD_TIME = "task_timestamp";

	public static final String COLUMN_TASK_MODIFY_TIME = "task_modify_time";

	public static final String COLUMN_TASK_NAME = "target_name";

	public static final String COLUMN_TASK_FILENAME = "task_filename";

	public static final String COLUMN_TASK_PLUSINFO_VAR_1 = "plus_info_1";

	public static final String COLUMN_TASK_PLUSINFO_VAR_2 = "plus_info_2";

	public static final String COLUMN_TASK_PLUSINFO_VAR_3 = "plus_info_3";

	public static final String COLUMN_TASK_MIME_TYPE = "mime_type";

	public static final String COLUMN_TASK_HTTP_STATUS = "http_status";

	/**
	 * The order here differs from the declarations above, which does not matter to DownloadInfo,
	 * because its Cursor constructor looks each column up by name.
	 */
	public static final String[] COLUMNS =
	{
		COLUMN_TASK_ID,
		COLUMN_TASK_TAG,
		COLUMN_TASK_URL,
		COLUMN_TASK_PRIORITY,
		COLUMN_TASK_STATUS,
		COLUMN_TASK_TOTAL,
		COLUMN_TASK_DOWNLOADED,
		COLUMN_TASK_PATH,
		COLUMN_TASK_NAME,
		COLUMN_TASK_ERROR,
		COLUMN_TASK_FILENAME,
		COLUMN_TASK_ADD_TIME,
		COLUMN_TASK_MODIFY_TIME,
		COLUMN_TASK_PLUSINFO_VAR_1,
		COLUMN_TASK_PLUSINFO_VAR_2,
		COLUMN_TASK_PLUSINFO_VAR_3,
		COLUMN_TASK_MIME_TYPE,
		COLUMN_TASK_HTTP_STATUS
	};
}
