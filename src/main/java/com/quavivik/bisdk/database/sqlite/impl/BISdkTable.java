/*
 * A singleton Table whose two columns, action_type and content, are added in its constructor
 * through alterColumn. The database's onCreate then asks it to build itself, and readCursor turns
 * each row of a query into one ContentValues keyed by column name.
 */
package com.quavivik.bisdk.database.sqlite.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.quavivik.bisdk.database.sqlite.Column;
import com.quavivik.bisdk.database.sqlite.Table;

/**
 * The kit's table of recorded actions: action_type is the SdkConstants.ACTION_* code and content
 * the stored form (toString) of the report model. Rows are read back as ContentValues.
 */
public class BISdkTable extends Table<ContentValues> {

	public static final String TABLE_NAME = "bisdk";

	/**
	 * Built when the class loads, so both columns are in place by the time DataBase.onCreate calls
	 * getsInstance.
	 */
	private static BISdkTable sInstance = new BISdkTable();

	private BISdkTable() {
		alterColumn(new Column.Builder("action_type", Column.DataType.INTEGER).setConstrains(Column.Constraints.NOT_NULL).build(),
				new Column.Builder("content", Column.DataType.TEXT).setConstrains(Column.Constraints.NOT_NULL).build());
	}

	public static BISdkTable getsInstance() {
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		super.onCreate(database);
	}

	@Override
	protected ContentValues readCursor(Cursor cursor) {
		ContentValues values = new ContentValues();
		DatabaseUtils.cursorRowToContentValues(cursor, values);
		return values;
	}

	@Override
	protected String getName() {
		return TABLE_NAME;
	}

	@Override
	protected Table<ContentValues> alterColumn(Column... newColumn) {
		// Each column goes through addColumn in argument order, so action_type comes before
		// content.
		for (Column column : newColumn) {
			addColumn(column);
		}
		return this;
	}
}
