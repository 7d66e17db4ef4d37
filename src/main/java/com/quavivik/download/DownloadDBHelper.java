/*
 * Stores download tasks in one SQLite table named downloads, creating it at schema version 3 and
 * upgrading version 1 or 2 databases by adding the columns they lack. Every public query and write
 * takes the instance lock, opens the database through getReadableDatabase or getWritableDatabase,
 * and picks rows either by _id or by the condition, arguments and ordering carried in a
 * QueryParameter. The two safeQuery helpers turn cursor rows into DownloadInfo objects and close
 * the cursor. Batch inserts, deletes and updates each run inside one transaction, so their rows
 * are committed together.
 */
package com.quavivik.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.quavivik.common.db.QueryParameter;
import com.quavivik.common.util.NumberUtils;
import com.quavivik.download.model.DownloadColumns;
import com.quavivik.download.model.DownloadInfo;

public class DownloadDBHelper extends SQLiteOpenHelper {
	private static final String TAG = "DownloadDBHelper";
	private static final String DB_NAME_DOWNLOAD = "downloads.db";
	private static final String DB_TABLE_DOWNLOAD = "downloads";
	
	private static final int DB_VERSION_1 = 1;
	private static final int DB_VERSION_2 = 2;
	private static final int DB_VERSION_3 = 3;
	/**
	 * The schema version handed to SQLiteOpenHelper; a stored database with a lower number reaches
	 * onUpgrade with that number as oldVersion.
	 */
	private static final int DB_VERSION = DB_VERSION_3;
	
	/**
	 * Taken by every query and write method below, so one helper instance runs one database
	 * operation at a time, and each batch transaction runs wholly inside it.
	 */
	private final Object sStatusLock = new Object();
	
	/**
	 * Set only by onCreate, so it stays null when an existing database was merely opened or
	 * upgraded.
	 */
	private SQLiteDatabase mDB = null;
	
	public DownloadDBHelper(Context context) {
		super(context, DB_NAME_DOWNLOAD, null, DB_VERSION);
	}
	
	public DownloadDBHelper(Context context, String dbName){
		// A null or empty name falls back to downloads.db, so both constructors open the same file
		// unless a name is given.
		super(context, TextUtils.isEmpty(dbName) ? DB_NAME_DOWNLOAD : dbName, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		mDB = db;
		// A new database gets the full version 3 schema at once, so onUpgrade never runs for it.
		createDownloadsTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each branch brings the table straight to the version 3 columns: version 1 lacks
		// mime_type, task_modify_time and http_status, while version 2 lacks only http_status. The
		// else keeps a version 1 database from also running the version 2 step, which would try to
		// add http_status a second time.
		if (DB_VERSION_1 == oldVersion){
			upgradeFromVersion1(db);
		}
		else if (DB_VERSION_2 == oldVersion){
			upgradeFromVersion2(db);
		}
	}
	
	/**
	 * 添加列
	 * @param db
	 * @param columnName 列名
	 * @param columnType 列类型
	 * @param defaultValue 默认值
	 */
	private void alterAdd(SQLiteDatabase db, String columnName, String columnType,
			String defaultValue) {
		// The default is spliced into the SQL as written, so a text default must bring its own
		// quotes: alterAdd(db, "mime_type", "VARCHAR", "''") builds ALTER TABLE downloads ADD
		// mime_type VARCHAR DEFAULT ''; and existing rows then read that default in the new
		// column.
		StringBuilder sqlStringBuilder = new StringBuilder();
		sqlStringBuilder.append("ALTER TABLE ").append(DB_TABLE_DOWNLOAD);
		sqlStringBuilder.append(" ADD ").append(columnName);
		sqlStringBuilder.append(" ").append(columnType);
		sqlStringBuilder.append(" DEFAULT ").append(defaultValue).append(";");
		
		db.execSQL(sqlStringBuilder.toString());
	}
	
	/**
	 * V1=>V3
	 * @param db
	 */
	private void upgradeFromVersion1(SQLiteDatabase db) {
		alterAdd(db, "mime_type", "VARCHAR", "''");
		alterAdd(db, "task_modify_time", "INTEGER", "0");
		alterAdd(db, "http_status", "INTEGER", "0");
	}
	
	/**
	 * V2=>V3
	 * @param db
	 */
	private void upgradeFromVersion2(SQLiteDatabase db) {
		alterAdd(db, "http_status", "INTEGER", "0");
	}

	/**
	 * 创建数据表
	 * @param db
	 */
	private void createDownloadsTable(SQLiteDatabase db) {
		StringBuilder sqlStringBuilder = new StringBuilder();

		try {
			// Any earlier downloads table is dropped first, so the CREATE below cannot fail
			// because the table already exists.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE_DOWNLOAD);
			sqlStringBuilder.append("CREATE TABLE ").append(DB_TABLE_DOWNLOAD).append("(");
			// The same DownloadColumns.COLUMNS projection is read from created and upgraded
			// databases alike, so this column set has to match what the upgrade steps produce; the
			// last three columns are the ones alterAdd adds.
			sqlStringBuilder.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,");
			sqlStringBuilder.append("task_id").append(" VARCHAR,");
			sqlStringBuilder.append("task_url").append(" TEXT,");
			// buildAddContentValues leaves priority, status, byte counts, error_code and
			// http_status unset, so a new row starts with priority 10, status
			// DownloadStatus.STATUS_PENDING and zeros from these defaults.
			sqlStringBuilder.append("task_priority").append(" INTEGER DEFAULT ").append(10).append(",");
			sqlStringBuilder.append("task_status").append(" INTEGER DEFAULT ").append(DownloadStatus.STATUS_PENDING).append(",");
			sqlStringBuilder.append("total_bytes").append(" INTEGER DEFAULT 0,");
			sqlStringBuilder.append("downloaded_bytes").append(" INTEGER DEFAULT 0,");
			sqlStringBuilder.append("file_path").append(" TEXT,");
			sqlStringBuilder.append("target_name").append(" VARCHAR,");
			sqlStringBuilder.append("task_filename").append(" TEXT,");
			sqlStringBuilder.append("task_timestamp").append(" INTEGER DEFAULT 0,");
			sqlStringBuilder.append("plus_info_1").append(" VARCHAR,");
			sqlStringBuilder.append("plus_info_2").append(" VARCHAR,");
			sqlStringBuilder.append("plus_info_3").append(" VARCHAR,");
			sqlStringBuilder.append("error_code").append(" INTEGER DEFAULT 0,");
			sqlStringBuilder.append("mime_type").append(" VARCHAR,");
			sqlStringBuilder.append("task_modify_time").append(" INTEGER DEFAULT 0,");
			sqlStringBuilder.append("http_status").append(" INTEGER DEFAULT 0");
			sqlStringBuilder.append(");");

			db.execSQL(sqlStringBuilder.toString());
		} catch (SQLException ex) {
			// A failed statement is only printed, so onCreate returns normally and the helper
			// treats the database as created.
			ex.printStackTrace();
		}
	}

	/**
	 * 关闭数据库连接
	 */
	@Override
	public void close() {
		// Closes the handle kept from onCreate, then the helper's own connection, the only one on
		// a database that was opened or upgraded without onCreate.
		if (mDB != null){
			mDB.close();
		}
		super.close();
	}
	
	/**
	 * 根据条件查询详细信息
	 * @param queryParameter 查询条件
	 * @return 返回的记录
	 */
	public DownloadInfo[] query(QueryParameter queryParameter){
		if (queryParameter == null){
			// A null parameter means no filter and returns every row, the same as queryAll.
			return queryAll();
		}
		
		synchronized (sStatusLock) {
			SQLiteDatabase db = getReadableDatabase();
			// Condition and args form the WHERE clause with ? placeholders; group by, having and
			// order by are passed through unchanged.
			Cursor cursor = db.query(DB_TABLE_DOWNLOAD, DownloadColumns.COLUMNS, 
				queryParameter.getCondition(), queryParameter.getArgs(), 
				queryParameter.getGroupBy(), queryParameter.getHaving(), 
				queryParameter.getOrderBy());
			return safeQueryMultiRows(cursor);
		}
	}
	
	/**
	 * 查询全部信息
	 * @return 数组
	 */
	public DownloadInfo[] queryAll(){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(DB_TABLE_DOWNLOAD, DownloadColumns.COLUMNS, 
					null, null, null, null, null);
			// No ORDER BY is given, so the rows come back in whatever order SQLite returns them.
			return safeQueryMultiRows(cursor);
		}
	}
	
	/**
	 * 根据ID查询详细信息
	 * @param downloadId
	 * @return
	 */
	public DownloadInfo query(long downloadId){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getReadableDatabase();
			// _id is the primary key, so at most one row matches, and safeQuerySingleRow gives
			// null when the id is absent.
			Cursor cursor = db.query(DB_TABLE_DOWNLOAD, DownloadColumns.COLUMNS, 
				"_id" + "=?", new String[]{NumberUtils.toString(downloadId)}, 
				null, null, null);
			return safeQuerySingleRow(cursor);
		}
	}
	
	/**
	 * 查询多条记录，并将游标关闭
	 * @param cursor 查询游标
	 * @return 封装的DownloadInfo数组
	 */
	private DownloadInfo[] safeQueryMultiRows(Cursor cursor){
		// Stays null only for a null cursor; a query with no rows gives a zero-length array, so
		// callers must handle both results.
		DownloadInfo[] infos = null;
		
		if (cursor != null){
			cursor.moveToFirst();
			int count = cursor.getCount();
			infos = new DownloadInfo[count];
			int index = 0;
			// The count > 0 test keeps an empty cursor from being read at all; with three rows the
			// loop fills indexes 0, 1 and 2 and stops once the cursor passes the last row.
			while (count > 0 && !cursor.isAfterLast()){
				infos[index] = new DownloadInfo(cursor);
				cursor.moveToNext();
				index++;
			}
			// Closed here, so the caller never holds the cursor.
			cursor.close();
		}
		
		return infos;
	}
	
	/**
	 * 查询单条记录，并将游标关闭
	 * @param cursor 查询游标
	 * @return 查询所得的单个DownloadInfo
	 */
	private DownloadInfo safeQuerySingleRow(Cursor cursor){
		DownloadInfo info = null;
		
		if (cursor != null){
			// Only the first row is read; with no rows the result stays null.
			if (cursor.getCount() > 0){
				cursor.moveToFirst();
				info = new DownloadInfo(cursor);
			}
			cursor.close();
		}
		
		return info;
	}
	
	/**
	 * 返回下载完成的任务
	 * @return 数组
	 */
	public DownloadInfo[] getCompleteDownloadInfos() {
		synchronized (sStatusLock) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(DB_TABLE_DOWNLOAD, DownloadColumns.COLUMNS,
					"task_status" + "=?",
					new String[] { NumberUtils.toString(DownloadStatus.STATUS_COMPLETE) }, null, null, null);
			return safeQueryMultiRows(cursor);
		}
	}
	
	/**
	 * 返回未完成的任务
	 * @return 数组
	 */
	public DownloadInfo[] getUnCompleteDownloadInfos(){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(DB_TABLE_DOWNLOAD, DownloadColumns.COLUMNS, 
					"task_status" + "<>?", 
					new String[] { NumberUtils.toString(DownloadStatus.STATUS_COMPLETE) }, 
					null, null, null);
			return safeQueryMultiRows(cursor);
		}		
	}
	
	/**
	 * 返回处于下载状态的任务
	 * @return 数组
	 */
	public DownloadInfo[] getDownloadingInfos(){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(DB_TABLE_DOWNLOAD, DownloadColumns.COLUMNS,
					"task_status" + "=?",
					new String[] { NumberUtils.toString(DownloadStatus.STATUS_RUNNING) }, null, null, null);
			return safeQueryMultiRows(cursor);
		}
	}
	
	/**
	 * 往数据库添加任务
	 * @param adds 详细信息
	 * @return adds
	 */
	public DownloadInfo[] add(DownloadInfo... adds){
		// A null or empty call returns null rather than an empty array.
		if (adds == null || adds.length <= 0){
			return null;
		}
		
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			
			// All inserts share one transaction and are committed together. A call with a single
			// DownloadInfo argument resolves to the non-varargs add(DownloadInfo), which inserts
			// outside any transaction and leaves the object's times unset.
			db.beginTransaction();
			for (DownloadInfo info : adds){
				// Each item reads the clock separately, so items in one batch can carry different
				// add and modify times.
				long currentTime = System.currentTimeMillis();
				info.setAddTime(currentTime);
				info.setModifyTime(currentTime);
				
				// insert returns the new row id, or -1 when the row could not be written, and that
				// value becomes the object's id.
				long _id = db.insert(DB_TABLE_DOWNLOAD, 
						null, 
						buildAddContentValues(info));
				info.setId(_id);
			}

			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		// The same objects are returned, now carrying their ids.
		return adds;
	}
	
	/**
	 * 往数据库添加任务
	 * @param taskId 任务标识
	 * @param downloadUrl 下载链接
	 * @param path 下载路径
	 * @param targetName 目标
	 * @param mimeType MIME类型
	 * @return DownloadInfo
	 */
	public DownloadInfo add(String taskId, String downloadUrl, String path, String targetName, String mimeType){
		DownloadInfo info = new DownloadInfo(taskId, downloadUrl, path, targetName, mimeType);
		long currentTime = System.currentTimeMillis();
		info.setAddTime(currentTime);
		info.setModifyTime(currentTime);
		
		// With one argument this resolves to add(DownloadInfo), the non-varargs overload, so the
		// row is inserted without a transaction.
		return add(info);
	}
	
	/**
	 * 往数据库添加任务
	 * @param add 任务
	 * @return 添加的任务信息
	 */
	public DownloadInfo add(DownloadInfo add){
		// Null returns null without touching the database.
		if (add == null){
			return null;
		}
		
		SQLiteDatabase db = null;
		synchronized (sStatusLock) {
			db = getWritableDatabase();
			long _id = db.insert(DB_TABLE_DOWNLOAD, 
					null,
					buildAddContentValues(add));
			add.setId(_id);
		}
		
		return add;
	}
	
	/**
	 * 构建添加记录的ContentValues
	 * @param add 下载信息封装来源
	 * @return ContentValues
	 */
	private ContentValues buildAddContentValues(DownloadInfo add){
		ContentValues values = new ContentValues();

		// task_id is filled from getTag and target_name from getTaskName, so column names and
		// getter names differ here.
		values.put("task_id", add.getTag());
		values.put("task_url", add.getUrl());
		values.put("file_path",add.getPath());
		values.put("target_name", add.getTaskName());
		values.put("mime_type", add.getMimeType());

		// The stored task_timestamp and task_modify_time come from this clock read, not from the
		// DownloadInfo's add or modify time, so they can differ from the object's values by the
		// time between the two reads.
		long currentTime = System.currentTimeMillis();
		values.put("task_timestamp", currentTime);
		values.put("task_modify_time", currentTime);

		values.put("plus_info_1", add.getPlusInfo1());
		values.put("plus_info_2", add.getPlusInfo2());
		values.put("plus_info_3", add.getPlusInfo3());

		return values;
	}
	
	/**
	 * 根据Id删除任务
	 * @param downloadId 主键值
	 * @return 删除数量
	 */
	public int delete(long downloadId){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			// Returns 1 when the row existed and 0 otherwise.
			return db.delete(DB_TABLE_DOWNLOAD, "_id" + "=?", 
					new String[] { NumberUtils.toString(downloadId) });
		}
	}
	
	/**
	 * 根据数组删除信息
	 * @param deletes 主键值数组
	 * @return 删除条数
	 */
	public int delete(long... deletes){
		// With one id Java picks delete(long) instead; this overload runs for two or more ids or
		// for an array. It deletes each id inside one transaction and sums the counts, so a
		// missing or repeated id adds 0.
		int count = 0;
		
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			db.beginTransaction();
			for (long downloadId : deletes) {
				count += db.delete(DB_TABLE_DOWNLOAD, "_id" + "=?", 
						new String[]{NumberUtils.toString(downloadId)});
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		
		return count;
	}
	
	/**
	 * 根据查询条件删除记录
	 * @param queryParameter
	 * @return
	 */
	public int delete(QueryParameter queryParameter){
		// A null condition passed to db.delete would mean no WHERE clause and remove every row;
		// this guard deletes nothing and returns 0 instead.
		if (queryParameter == null){
			return 0;
		}
		
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			return db.delete(DB_TABLE_DOWNLOAD, queryParameter.getCondition(), queryParameter.getArgs());
		}
	}
	
	/**
	 * 更新信息
	 * @param update 要更新的对象
	 * @return 影响条目数量
	 */
	public int update(DownloadInfo update){
		int count = 0;
		
		// Objects without a stored id, such as one whose insert returned -1, are skipped and give
		// 0.
		if (update != null && update.getId() > 0){
			synchronized (sStatusLock) {
				SQLiteDatabase db = getWritableDatabase();
				// Every column that convert2ContentValues puts is overwritten on the matching row.
				count += db.update(DB_TABLE_DOWNLOAD, update.convert2ContentValues(), 
						"_id" + "=?", 
						new String[]{NumberUtils.toString(update.getId())});
			}
		}
		
		return count;
	}
	
	/**
	 * 数组链接更新对象
	 * @param array DownloadInfo数组
	 * @return 所有对象影响总数
	 */
	public int update(DownloadInfo... array){
		int count = 0;
		
		if (array != null && array.length > 0){
			synchronized (sStatusLock) {
				SQLiteDatabase db = getWritableDatabase();
				// Unlike the single-object update, ids are not checked here; an id that matches no
				// row adds 0 to the count, and all updates commit together.
				db.beginTransaction();
				
				for (DownloadInfo info : array){
					count += db.update(DB_TABLE_DOWNLOAD, info.convert2ContentValues(), 
							"_id" + "=?",
							new String[]{NumberUtils.toString(info.getId())});
				}
				
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		
		return count;
	}
	
	/**
	 * 动态信息更新
	 * @param values 需要更新的内容
	 * @return 影响条目数量
	 */
	public int update(ContentValues values){
		int count = 0;
		
		// The row is chosen by the _id inside values, and _id itself is written back with the same
		// value.
		long id = values.getAsLong("_id");
		if (id > 0){
			synchronized (sStatusLock) {
				SQLiteDatabase db = getWritableDatabase();
				
				count += db.update(DB_TABLE_DOWNLOAD, values, 
						"_id" + "=?", 
						new String[]{NumberUtils.toString(id)});
			}
		}
		
		return count;
	}
	
	/**
	 * 动态信息更新
	 * @param values 需要更新的内容
	 * @param queryParameter 更新的对象
	 * @return 影响的条目数量
	 */
	public int update(ContentValues values, QueryParameter queryParameter){
		if (queryParameter == null){
			// With no parameter, the _id inside values chooses the row instead.
			return update(values);
		}
		
		int count = 0;
		
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			// Every row that matches the condition is updated, so the count can exceed 1.
			count += db.update(DB_TABLE_DOWNLOAD, values, queryParameter.getCondition(), queryParameter.getArgs());
		}
		
		return count;
	}
	
	/**
	 * 动态信息更新
	 * @param array 需要更新的内容
	 * @return 影响条目数量
	 */
	public int update(ContentValues... array){
		int count = 0;
		
		if (array != null && array.length > 0){
			synchronized (sStatusLock) {
				SQLiteDatabase db = getWritableDatabase();
				// Each entry names its own row through its _id and is written in full, all within
				// one transaction.
				db.beginTransaction();
				for (ContentValues update : array){
					count += db.update(DB_TABLE_DOWNLOAD, update, 
							"_id" + "=?", new String[]{NumberUtils.toString(update.getAsLong("_id").longValue())});
				}
				db.setTransactionSuccessful();
				db.endTransaction();
			}
		}
		
		return count;
	}
	
	/**
	 * 更新状态值
	 * @param downloadId 记录对应Id
	 * @param status 设置状态值
	 * @return 影响行数
	 */
	public int updateStatus(long downloadId, int status){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			
			// Only task_status changes; sizes, error fields and times keep their stored values.
			ContentValues values = new ContentValues();
			values.put("task_status", status);
			return db.update(DB_TABLE_DOWNLOAD, values,
					"_id" + "=?",
					new String[] { NumberUtils.toString(downloadId) });
		}
	}
	
	/**
	 * 更新错误码
	 * @param downloadId 记录对应Id
	 * @param errCode 错误码
	 * @param httpStatus HTTP STATUS
	 * @return 影响的记录条数
	 */
	public int updateErrorCode(long downloadId, int errCode, int httpStatus){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			// Error code and HTTP status are written in one statement, so a reader holding the
			// lock sees them as a pair.
			ContentValues values = new ContentValues();
			values.put("error_code", errCode);
			values.put("http_status", httpStatus);
			return db.update(DB_TABLE_DOWNLOAD, values,
					"_id" + "=?",
					new String[] { NumberUtils.toString(downloadId) });
		}
	}
	
	/**
	 * 更新下载大小
	 * @param downloadId 需要更新的对应行记录的Id
	 * @param downloadedBytes 已下载大小
	 * @param totalBytes 文件总大小
	 * @return 受影响的记录条数
	 */
	public int updateSize(long downloadId, long downloadedBytes, long totalBytes){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			// Both byte counts are written as given in one statement.
			ContentValues values = new ContentValues();
			values.put("downloaded_bytes", downloadedBytes);
			values.put("total_bytes", totalBytes);
			
			return db.update(DB_TABLE_DOWNLOAD, values,
					"_id" + "=?",
					new String[] { NumberUtils.toString(downloadId) });
		}
	}
	
	/**
	 * 更新 ModifyTime
	 * @param downloadId 需要更新的对应行记录的Id
	 * @param modifyTime 任务最后一次修改时间
	 * @return 受影响的记录条数
	 */
	public int updateModifyTime(long downloadId, long modifyTime){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues values = new ContentValues();
			values.put("task_modify_time", modifyTime);
			
			return db.update(DB_TABLE_DOWNLOAD, values,
					"_id" + "=?",
					new String[] { NumberUtils.toString(downloadId) });
		}		
	}
	
	/**
	 * 同时更新状态、错误码和大小
	 * @param downloadId 根据Id定位
	 * @param status 状态
	 * @param errCode 错误码
	 * @param downloadedBytes 已下载字节
	 * @param totalBytes 文件总大小
	 * @param modifyTime 修改时间
	 * @param httpStatus httpStatus
	 * @return 影响条目数
	 */
	public int update(long downloadId, int status, int errCode, long downloadedBytes, long totalBytes, long modifyTime, int httpStatus){
		synchronized (sStatusLock) {
			SQLiteDatabase db = getWritableDatabase();
			// All six fields change in one UPDATE, so a reader never sees, for example, a new
			// status with the old byte counts.
			ContentValues values = new ContentValues();
			values.put("task_status", status);
			values.put("error_code", errCode);
			values.put("http_status", httpStatus);
			values.put("downloaded_bytes", downloadedBytes);
			values.put("total_bytes", totalBytes);

			values.put("task_modify_time", modifyTime);
			
			return db.update(DB_TABLE_DOWNLOAD, values,
					"_id" + "=?", new String[] { NumberUtils
							.toString(downloadId) });
		}
	}
	
	/**
	 * 是否存在该任务
	 * @param downloadId 根据Id定位
	 * @return 存在或者不存在
	 */
	private boolean exists(long downloadId){
		synchronized (sStatusLock) {
			long result = 0;
			SQLiteDatabase db = getReadableDatabase();
			Cursor cursor = db.query(DB_TABLE_DOWNLOAD, new String[]{"_id"}, 
					"_id" + "=?", 
					new String[]{NumberUtils.toString(downloadId)}, 
					null, null, null);
			
			if (cursor != null){
				if (cursor.getCount() > 0){
					cursor.moveToFirst();
					result = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
				}
				cursor.close();
			}
			
			// A row counts only when its _id is positive; with no matching row, result stays 0 and
			// the method returns false.
			return result > 0;
		}
	}
}
