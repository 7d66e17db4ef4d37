/*
 * Stores download records in a single SQLite table, one row per record, keyed by an autoincrement
 * _id. Each read and write takes mLock, so calls from several threads go through this helper one
 * at a time. Queries always use OCSDownloadColumns.COLUMNS and turn each cursor row into an
 * OCSDownloadInfo through safeQueryMultiRows or safeQuerySingleRow, which also close the cursor.
 * Writes either replace a whole record through convert2ContentValues or apply partial
 * ContentValues that must carry _id; the batch forms run their loop inside one transaction. Schema
 * version 2 adds http_status: onCreate builds that schema directly, and onUpgrade alters a
 * version-1 table.
 */
package com.quavivik.ocs.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavivik.common.db.QueryParameter;
import com.quavivik.common.util.NumberUtils;

public class OCSDownloadDBHelper extends SQLiteOpenHelper {
    private static final String DB_TABLE_OCS_DOWNLOAD = "ocs_download";
    private static final String DB_NAME_OCS_DOWNLOAD = "ocs_download.db";
    private static final int DB_VERSION_1 = 1;
    private static final int DB_VERSION_2 = 2;
    /**
     * SQLiteOpenHelper compares this value with the version stored in the file: a missing database
     * goes to onCreate, and a lower stored version goes to onUpgrade.
     */
    private static final int DB_VERSION = DB_VERSION_2;
    private Context mContext;
    /**
     * Shared by every query, update, delete and add below, so one thread's write cannot interleave
     * with another thread's read through the same helper.
     */
    private final Object mLock  = new Object();

    public OCSDownloadDBHelper(Context context) {
        super(context, DB_NAME_OCS_DOWNLOAD, null, DB_VERSION);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // A new install gets the full version-2 table, http_status included, so no upgrade step
        // runs for it.
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an old version of 1 is handled. For example, 1 to 2 runs the single ALTER below,
        // and any other old version leaves the table unchanged.
        if (oldVersion == DB_VERSION_1) {
            upgradeFromVersion1(db);
        }
    }

    private void upgradeFromVersion1(SQLiteDatabase db) {
        // DEFAULT 0 gives every row that already exists an http_status of 0, which matches what
        // the version-2 create statement gives new rows.
        String alterStr = "ALTER TABLE " + DB_TABLE_OCS_DOWNLOAD + " ADD "+OCSDownloadColumns.COLUMN_HTTP_STATUS+" INTEGER DEFAULT 0;";
        db.execSQL(alterStr);
    }

    private void createTable(SQLiteDatabase db) {
        try {
            // Dropping first means the table afterwards always matches the column list below, even
            // if a table with that name was already there.
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_OCS_DOWNLOAD);
            //需保持与OCSDownloadColumns一致
            StringBuilder createSql = new StringBuilder();
            // user_id, class_name and lesson_name are NOT NULL, so an insert whose record leaves
            // any of them null fails, and SQLiteDatabase.insert then returns -1 instead of a row
            // id.
            createSql.append("CREATE TABLE ").append(DB_TABLE_OCS_DOWNLOAD).append("(")
                    .append(OCSDownloadColumns.COLUMN_ID).append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
                    .append(OCSDownloadColumns.COLUMN_DOWNLOAD_ID).append(" INTEGER, ")
                    .append(OCSDownloadColumns.COLUMN_USER_ID).append(" VARCHAR NOT NULL, ")
                    .append(OCSDownloadColumns.COLUMN_CLASS_ID).append(" INTEGER, ")
                    .append(OCSDownloadColumns.COLUMN_CLASS_NAME).append(" VARCHAR NOT NULL, ")
                    .append(OCSDownloadColumns.COLUMN_CLASS_KEY).append(" VARCHAR, ")
                    .append(OCSDownloadColumns.COLUMN_LESSON_ID).append(" INTEGER, ")
                    .append(OCSDownloadColumns.COLUMN_LESSON_NAME).append(" VARCHAR NOT NULL, ")
                    .append(OCSDownloadColumns.COLUMN_LESSON_VERSION).append(" INTEGER, ")
                    .append(OCSDownloadColumns.COLUMN_LESSON_INDEX).append(" INTEGER, ")
                    .append(OCSDownloadColumns.COLUMN_IS_LOCK).append(" INTEGER, ")
                    .append(OCSDownloadColumns.COLUMN_DOWNLOAD_URL).append(" VARCHAR, ")
                    .append(OCSDownloadColumns.COLUMN_DOWNLOAD_STATUS).append(" INTEGER DEFAULT 0, ")
                    .append(OCSDownloadColumns.COLUMN_FILE_SIZE).append(" INTEGER DEFAULT 0, ")
                    .append(OCSDownloadColumns.COLUMN_DOWNLOADED_SIZE).append(" INTEGER DEFAULT 0, ")
                    .append(OCSDownloadColumns.COLUMN_PATH).append(" TEXT, ")
                    .append(OCSDownloadColumns.COLUMN_ERROR_CODE).append(" INTEGER DEFAULT 0, ")
                    .append(OCSDownloadColumns.COLUMN_ADD_TIME).append(" INTEGER DEFAULT 0, ")
                    .append(OCSDownloadColumns.COLUMN_MODIFY_TIME).append(" INTEGER DEFAULT 0, ")
                    .append(OCSDownloadColumns.COLUMN_PROMPTED).append(" INTEGER DEFAULT 0, ")
                    .append(OCSDownloadColumns.COLUMN_HTTP_STATUS).append(" INTEGER DEFAULT 0")
                    .append(");");
            // A SQLException is printed but not rethrown, so onCreate returns normally even if the
            // table was not created.
            db.execSQL(createSql.toString());
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // =============================query========================
    public OCSDownloadInfo[] query(QueryParameter queryParameter) {
        // A null parameter gives null, not an empty array, so callers must check both cases.
        if (queryParameter == null) {
            return null;
        }
        synchronized (mLock) {
            SQLiteDatabase db = getReadableDatabase();
            // The parameter supplies where clause, arguments, group by, having and order by; the
            // column list is always COLUMNS.
            Cursor cursor = db.query(DB_TABLE_OCS_DOWNLOAD, OCSDownloadColumns.COLUMNS, queryParameter.getCondition(),
                    queryParameter.getArgs(), queryParameter.getGroupBy(), queryParameter.getHaving(),
                    queryParameter.getOrderBy());
            // The cursor is read and closed while the lock is still held.
            return safeQueryMultiRows(cursor);
        }
    }

    /**
     * 查询指定用户的所有下载记录。
     *
     * @param userId
     * @return
     */
    public OCSDownloadInfo[] queryByUserId(String userId) {
        synchronized (mLock) {
            SQLiteDatabase db = getReadableDatabase();
            // userId is bound as an argument rather than joined into the SQL, and rows of every
            // status are returned.
            Cursor cursor = db.query(DB_TABLE_OCS_DOWNLOAD, OCSDownloadColumns.COLUMNS,
                    OCSDownloadColumns.COLUMN_USER_ID + "=?", new String[]{userId}, null, null, null);
            return safeQueryMultiRows(cursor);
        }
    }

    public OCSDownloadInfo[] queryAll() {
        synchronized (mLock) {
            SQLiteDatabase db = getReadableDatabase();
            // This returns the rows of every user.
            Cursor cursor = db.query(DB_TABLE_OCS_DOWNLOAD, OCSDownloadColumns.COLUMNS, null, null, null, null, null);
            return safeQueryMultiRows(cursor);
        }
    }

    /**
     * 获取指定用户所有下载完成的课文（状态197）。
     */
    public OCSDownloadInfo[] queryCompleteItemsByUserId(String userId) {
        synchronized (mLock) {
            SQLiteDatabase db = getReadableDatabase();
            // The status is bound as a string; SQLite applies the column's INTEGER affinity to it,
            // so the comparison is numeric.
            Cursor cursor = db.query(DB_TABLE_OCS_DOWNLOAD, OCSDownloadColumns.COLUMNS,
                    OCSDownloadColumns.COLUMN_DOWNLOAD_STATUS + "=? AND " + OCSDownloadColumns.COLUMN_USER_ID + "=?",
                    new String[]{NumberUtils.toString(OCSDownloadStatus.STATUS_COMPLETE), userId},
                    null, null, null);
            return safeQueryMultiRows(cursor);
        }
    }

    /**
     * 获取指定用户所有未下载完成的课文，如暂停或失败的课文。
     */
    public OCSDownloadInfo[] queryUnCompleteItemsByUserId(String userId) {
        synchronized (mLock) {
            SQLiteDatabase db = getReadableDatabase();
            // Every status other than complete matches, so queued, paused and failed rows all come
            // back together.
            Cursor cursor = db.query(DB_TABLE_OCS_DOWNLOAD, OCSDownloadColumns.COLUMNS,
                    OCSDownloadColumns.COLUMN_DOWNLOAD_STATUS + "<>? AND " + OCSDownloadColumns.COLUMN_USER_ID +"=?",
                    new String[]{NumberUtils.toString(OCSDownloadStatus.STATUS_COMPLETE), userId},
                    null, null, null);
            return safeQueryMultiRows(cursor);
        }
    }

    public OCSDownloadInfo query(long id) {
        synchronized (mLock) {
            SQLiteDatabase db = getReadableDatabase();
            Cursor cursor = db.query(DB_TABLE_OCS_DOWNLOAD, OCSDownloadColumns.COLUMNS, OCSDownloadColumns.COLUMN_ID
                    + "=?", new String[]{NumberUtils.toString(id)}, null, null, null);
            // The result is null when no row has this _id.
            return safeQuerySingleRow(cursor);
        }
    }

    public OCSDownloadInfo query(long classId, long lessonId) {
        synchronized (mLock) {
            SQLiteDatabase db = getReadableDatabase();
            // Neither user_id nor a unique constraint narrows this match, and there is no ORDER
            // BY, so if several rows share the pair, whichever row the cursor returns first is
            // used.
            Cursor cursor = db.query(
                    DB_TABLE_OCS_DOWNLOAD,
                    OCSDownloadColumns.COLUMNS,
                    OCSDownloadColumns.COLUMN_CLASS_ID + "=? and " + OCSDownloadColumns.COLUMN_LESSON_ID + "=?",
                    new String[]{NumberUtils.toString(classId), NumberUtils.toString(lessonId)}, null, null, null);
            return safeQuerySingleRow(cursor);
        }
    }

    /**
     * The array is sized from getCount, so its length is always the row count: 3 rows fill indexes
     * 0 to 2. An empty cursor makes moveToFirst return false, the size check skips the loop, and a
     * zero-length array is returned. Only a null cursor gives null.
     */
    private OCSDownloadInfo[] safeQueryMultiRows(Cursor cursor) {
        if (cursor != null) {
            cursor.moveToFirst();
            int size = cursor.getCount();
            OCSDownloadInfo[] items = new OCSDownloadInfo[size];
            int idx = 0;
            while (size > 0 && !cursor.isAfterLast()) {
                // Builds one record from the row the cursor is on now, so each moveToNext must
                // come after it.
                items[idx] = new OCSDownloadInfo(cursor);
                cursor.moveToNext();
                idx++;
            }
            cursor.close();
            return items;
        }
        return null;
    }

    /**
     * Only the first row is read; if the cursor is empty, or null, the result is null, and a
     * non-null cursor is always closed.
     */
    private OCSDownloadInfo safeQuerySingleRow(Cursor cursor) {
        OCSDownloadInfo item = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                item = new OCSDownloadInfo(cursor);
            }
            cursor.close();
        }
        return item;
    }

    // =============================update========================
    /**
     * 通过传递整体的上层模型对象修改，一个事物最终会影响多个字段；
     * 注：不要让修改的字段影响crud，所以尽量不要单独修改某个字段
     *
     * @param downloadInfo 将您对该对象的所有字段，一次过修改掉。
     */
    public int update(OCSDownloadInfo... downloadInfo) {
        // Returns the total number of rows changed, summed over the items. A null or empty
        // argument returns 0 without opening the database.
        int numberOfUpdated = 0;
        if (downloadInfo != null && downloadInfo.length > 0) {
            synchronized (mLock) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                // Each item is matched by its own _id, so an item whose id has no row adds 0 to
                // the count.
                for (OCSDownloadInfo item : downloadInfo) {
                    numberOfUpdated += db.update(DB_TABLE_OCS_DOWNLOAD, item.convert2ContentValues(),
                            OCSDownloadColumns.COLUMN_ID + "=?", new String[]{NumberUtils.toString(item.getId())});
                }
                db.setTransactionSuccessful();
                // All the updates in the loop are committed together here.
                db.endTransaction();
            }
        }
        return numberOfUpdated;
    }

    /**
     * 根据queryParameter更新所有符合条件的行，所以需要慎用。
     */
    public int update(ContentValues contentValues, QueryParameter queryParameter) {
        // Without a parameter the call goes to update(ContentValues), so contentValues must then
        // hold _id: when that key is missing, getAsLong returns null and longValue throws
        // NullPointerException.
        if (queryParameter == null) {
            return update(contentValues);
        }
        int numberOfUpdated = 0;
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            // Every row that matches the condition is changed, and a null condition changes every
            // row in the table.
            numberOfUpdated += db.update(DB_TABLE_OCS_DOWNLOAD, contentValues, queryParameter.getCondition(),
                    queryParameter.getArgs());
        }
        return numberOfUpdated;
    }

    /**
     * 通过传递整体的上层模型对象修改，一个事物最终会影响多个字段；
     * 注：不要让修改的字段影响crud，所以尽量不要单独修改某个字段
     *
     * @param item 将您对该对象的所有字段，一次过修改掉。
     */
    public int update(OCSDownloadInfo item) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            // This is the non-batch form: a single statement, no explicit transaction, and the
            // result is 0 when item's _id has no row.
            return db.update(DB_TABLE_OCS_DOWNLOAD, item.convert2ContentValues(), OCSDownloadColumns.COLUMN_ID + "=?",
                    new String[]{NumberUtils.toString(item.getId())});
        }
    }

    /**
     * 请一定要带上_id
     *
     * @param item 会以_id为查找条件，其他字段为更新条件。
     */
    public int update(ContentValues item) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            // _id is both the key and one of the written values, so it is written back unchanged.
            return db.update(DB_TABLE_OCS_DOWNLOAD, item, OCSDownloadColumns.COLUMN_ID + "=?",
                    new String[]{NumberUtils.toString(item.getAsLong(OCSDownloadColumns.COLUMN_ID).longValue())});
        }
    }

    /**
     * 请一定要带上_id
     *
     * @param item 会以_id为查找条件，其他字段为更新条件。
     */
    public int update(ContentValues... item) {
        // Returns the summed row count, or 0 for null or empty input.
        int numberOfUpdated = 0;
        if (item != null && item.length > 0) {
            synchronized (mLock) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                try {
                    for (ContentValues values : item) {
                        numberOfUpdated += db.update(DB_TABLE_OCS_DOWNLOAD, values, OCSDownloadColumns.COLUMN_ID + "=?",
                                new String[]{NumberUtils.toString(values.getAsLong(OCSDownloadColumns.COLUMN_ID).longValue())});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    // In the finally block, if a later entry lacks _id and throws,
                    // setTransactionSuccessful is never reached, so endTransaction rolls back the
                    // earlier updates in the batch too.
                    db.endTransaction();
                }
            }
        }
        return numberOfUpdated;
    }

    // ==============================delete=======================
    public int delete(QueryParameter queryParameter) {
        // A null parameter deletes nothing and returns 0; a parameter whose condition is null
        // deletes every row.
        if (queryParameter == null) {
            return 0;
        }
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            return db.delete(DB_TABLE_OCS_DOWNLOAD, queryParameter.getCondition(), queryParameter.getArgs());
        }
    }

    /**
     * Returns how many rows were removed. A repeated or unknown id adds 0, so deleting 4, 4 and 9
     * when rows 4 and 9 exist returns 2.
     */
    public int delete(long... id) {
        int numberOfDeleted = 0;
        if (id != null && id.length > 0) {
            synchronized (mLock) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                for (long item : id) {
                    numberOfDeleted += db.delete(DB_TABLE_OCS_DOWNLOAD, OCSDownloadColumns.COLUMN_ID + "=?",
                            new String[]{NumberUtils.toString(item)});
                }
                db.setTransactionSuccessful();
                db.endTransaction();
            }
        }
        return numberOfDeleted;
    }

    /**
     * A call with a single id resolves to this non-batch form, which runs without an explicit
     * transaction.
     */
    public int delete(long id) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            return db.delete(DB_TABLE_OCS_DOWNLOAD, OCSDownloadColumns.COLUMN_ID + "=?",
                    new String[]{NumberUtils.toString(id)});
        }
    }

    // ============================add===========================
    public OCSDownloadInfo[] add(OCSDownloadInfo... downloadInfo) {
        // Each item's id is set from its insert result, which is -1 for a row that failed to
        // insert. The same array is returned after being changed in place, and null or empty input
        // returns null.
        if (downloadInfo != null && downloadInfo.length > 0) {
            synchronized (mLock) {
                SQLiteDatabase db = getWritableDatabase();
                db.beginTransaction();
                for (OCSDownloadInfo item : downloadInfo) {
                    ContentValues cv = buildAddContentValues(item);
                    long id = db.insert(DB_TABLE_OCS_DOWNLOAD, null, cv);
                    item.setId(id);
                }
                db.setTransactionSuccessful();
                db.endTransaction();
                return downloadInfo;
            }
        }
        return null;
    }

    /**
     * A null record throws NullPointerException inside buildAddContentValues; otherwise its id is
     * set to the new _id, or to -1 if the insert failed.
     */
    public OCSDownloadInfo add(OCSDownloadInfo downloadInfo) {
        synchronized (mLock) {
            SQLiteDatabase db = getWritableDatabase();
            ContentValues cv = buildAddContentValues(downloadInfo);
            long id = db.insert(DB_TABLE_OCS_DOWNLOAD, null, cv);
            downloadInfo.setId(id);
            return downloadInfo;
        }
    }

    /**
     * Builds the values for a new row. _id is left out so SQLite assigns it, and error, sizes and
     * prompted take their table defaults. download_status is the record's: 190 queued, or 193
     * when the network does not allow downloading.
     */
    private ContentValues buildAddContentValues(OCSDownloadInfo downloadInfo) {
        ContentValues cv = new ContentValues();

        cv.put(OCSDownloadColumns.COLUMN_DOWNLOAD_ID, downloadInfo.getDownloadId());
        cv.put(OCSDownloadColumns.COLUMN_USER_ID, downloadInfo.getUserId());

        cv.put(OCSDownloadColumns.COLUMN_CLASS_ID, downloadInfo.getClassId());
        cv.put(OCSDownloadColumns.COLUMN_CLASS_NAME, downloadInfo.getClassName());
        cv.put(OCSDownloadColumns.COLUMN_CLASS_KEY, downloadInfo.getClassKey());

        cv.put(OCSDownloadColumns.COLUMN_LESSON_ID, downloadInfo.getLessonId());
        cv.put(OCSDownloadColumns.COLUMN_LESSON_NAME, downloadInfo.getLessonName());
        cv.put(OCSDownloadColumns.COLUMN_LESSON_INDEX, downloadInfo.getLessonIndex());
        cv.put(OCSDownloadColumns.COLUMN_LESSON_VERSION, downloadInfo.getLessonVersion());
        cv.put(OCSDownloadColumns.COLUMN_IS_LOCK, downloadInfo.getIsLock());

        cv.put(OCSDownloadColumns.COLUMN_DOWNLOAD_URL, downloadInfo.getDownloadUrl());
        cv.put(OCSDownloadColumns.COLUMN_PATH, downloadInfo.getFilePath());
        // 新增记录的初始下载状态
        cv.put(OCSDownloadColumns.COLUMN_DOWNLOAD_STATUS, downloadInfo.getDownloadStatus());

        // Both timestamps get the same millisecond value, so a newly added row starts with
        // add_time equal to modify_time.
        long currentTime = System.currentTimeMillis();
        cv.put(OCSDownloadColumns.COLUMN_ADD_TIME, currentTime);
        cv.put(OCSDownloadColumns.COLUMN_MODIFY_TIME, currentTime);

        // For a row created here, http_status comes from the record and not from the column's
        // default.
        cv.put(OCSDownloadColumns.COLUMN_HTTP_STATUS,downloadInfo.getHttpStatus());

        return cv;
    }
}
