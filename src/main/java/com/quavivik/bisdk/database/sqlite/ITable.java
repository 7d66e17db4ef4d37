package com.quavivik.bisdk.database.sqlite;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Operations on one SQLite table; a null QueryArgument means every row.
 */
public interface ITable<T> {

	/**
	 * Each operation is given the SQLiteDatabase it works in.
	 */
	long insert(ContentValues values, SQLiteDatabase database);

	int delete(QueryArgument arg, SQLiteDatabase database);

	int update(QueryArgument arg, ContentValues values, SQLiteDatabase database);

	List<T> query(QueryArgument arg, SQLiteDatabase database);
}
