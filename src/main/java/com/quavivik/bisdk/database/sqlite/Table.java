package com.quavivik.bisdk.database.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.quavivik.bisdk.analytics.exception.AnalyticsArgumentException;

import java.util.ArrayList;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * SQLite database table base class, all database tables need to inherit this class 
 * Generic is converted from data sets, on the performance of database operations 
 * 
 * 
 * @param <T>
 */
public abstract class Table<T> implements ITable<T> {
	
	/**
	 * All insert, update, delete and query calls on one table instance take the write lock, so
	 * they run one at a time per instance.
	 */
	protected ReentrantReadWriteLock rw = new ReentrantReadWriteLock();
	protected Lock READ_LOCK = rw.readLock();
	protected Lock WRITE_LOCK = rw.writeLock();

	private ArrayList<Column> columns;

	public Table() {
		columns = new ArrayList<Column>();
		// Every table starts with an autoincrement "_id" key and a required "_lastModified"
		// column; since addColumn skips names already present, a subclass cannot redefine either.
		addColumn(new Column.Builder("_id", Column.DataType.INTEGER).setConstrains(Column.Constraints.PRIMARY_KEY, Column.Constraints.AUTOINCREMENT).build());
		addColumn(new Column.Builder("_lastModified", Column.DataType.TEXT).setConstrains(Column.Constraints.NOT_NULL).build());
	}

	/**
	 * Create table function
	 * @param database
	 */
	protected void onCreate(SQLiteDatabase database) {
		if (database == null)
			throw new AnalyticsArgumentException("database create error that SQLiteDatabase is null.");

		create(database);
	}

	/**
	 * Create table method
	 * @param database
	 */
	private void create(SQLiteDatabase database) {
		if (TextUtils.isEmpty(getName()))
			throw new NullPointerException("Can't create table name.");

		// The table name is joined into the SQL text directly, so it must be a valid SQLite
		// identifier.
		String createSQL = "CREATE TABLE IF NOT EXISTS " + getName() + createColumn();
		Log.i("create table:", createSQL);
		database.execSQL(createSQL);
	}

	/**
	 * Create table structure
	 * @return
	 */
	protected String createColumn() {
		String format = " %s";

		StringBuilder builder = new StringBuilder();
		builder.append("(");

		int cols = columns.size();
		for (Column column : columns) {

			// Each column becomes "name TYPE CONSTRAINT...", for example "_id INTEGER" followed by
			// the constraint values, and the constraint order is kept.
			builder.append(column.getName()).append(String.format(format, column.getDatatype().name()));

			if (column.getConstraints() != null) {

				for (int j = 0, count = column.getConstraints().length; j < count; j++) {
					builder.append(String.format(format, column.getConstraints()[j].getValue()));
				}
			}

			// A comma is written after every column but the last, so two columns give "(a ..., b
			// ...)".
			cols--;
			if (cols > 0) {
				builder.append(",");
			}
		}

		builder.append(")");

		return builder.toString();
	}

	/**
	 * Adds a column unless one with the same name already exists. The constructor
	 * adds the "_id" and "_lastModified" columns. Access to the column list is
	 * synchronized.
	 * @param column
	 * @return
	 */
	protected final Table<T> addColumn(Column column) {
		synchronized (columns) {
			for (Column col : columns) {
				if (col.getName().equals(column.getName())) {
					return this;
				}
			}

			columns.add(column);
		}
		return this;
	}
	
	/**
	 * @see com.quavivik.bisdk.database.sqlite.ITable#insert(android.content.ContentValues, android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public long insert(ContentValues values, SQLiteDatabase database) {
		if (TextUtils.isEmpty(getName()))
			throw new NullPointerException("db name is null.");
		try {
			WRITE_LOCK.lock();
			// Inserts always stamp "_lastModified" with the current time in milliseconds, which
			// also changes the caller's ContentValues.
			values.put("_lastModified", System.currentTimeMillis());
			return database.insert(getName(), null, values);
		} finally {
			WRITE_LOCK.unlock();
		}

	}

	/**
	 * @see com.quavivik.bisdk.database.sqlite.ITable#delete(com.quavivik.bisdk.database.sqlite.QueryArgument, android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public int delete(QueryArgument arg, SQLiteDatabase database) {
		if (TextUtils.isEmpty(getName()))
			throw new NullPointerException("db name is null.");
		try {
			WRITE_LOCK.lock();
			// A null argument deletes every row in the table.
			if (arg == null) {
				return database.delete(getName(), null, null);
			} else {
				return database.delete(getName(), arg.getWhere(), arg.getWhereArg());
			}
		} finally {
			WRITE_LOCK.unlock();
		}
	}

	/**
	 * @see com.quavivik.bisdk.database.sqlite.ITable#update(com.quavivik.bisdk.database.sqlite.QueryArgument, android.content.ContentValues, android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public int update(QueryArgument arg, ContentValues values, SQLiteDatabase database) {
		if (TextUtils.isEmpty(getName()))
			throw new NullPointerException("db name is null.");
		try {
			WRITE_LOCK.lock();
			values.put("_lastModified", System.currentTimeMillis());

			// A null arg here throws, unlike delete and query.
			int result = database.update(getName(), values, arg.getWhere(), arg.getWhereArg());
			// When no row matches, the values are inserted instead; the returned new row id is
			// cast to int, and an insert failure returns -1.
			if (result == 0) {
				long id = database.insert(getName(), null, values);
				result = (int) id;
			} else {
				// When rows matched, the same update runs a second time and its count is returned.
				result = database.update(getName(), values, arg.getWhere(), arg.getWhereArg());
			}

			return result;
		} finally {
			WRITE_LOCK.unlock();
		}
	}

	/**
	 * @see com.quavivik.bisdk.database.sqlite.ITable#query(com.quavivik.bisdk.database.sqlite.QueryArgument, android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public ArrayList<T> query(QueryArgument arg, SQLiteDatabase database) {
		ArrayList<T> values = new ArrayList<T>();
		Cursor cursor = null;
		try {
			// Queries take the write lock as well, so they never run alongside a write on the same
			// table instance.
			WRITE_LOCK.lock();
			String[] columns = getColumns();
			// A null database is only logged; the query call that follows then throws.
			if (null == database) {
				Log.e("Talbe", "db is null");
			}
			if (arg == null) {
				cursor = database.query(getName(), columns, null, null, null, null, null);
			} else {
				cursor = database.query(getName(), columns, arg.getWhere(), arg.getWhereArg(), arg.getGroupBy(),
						arg.getHaving(), arg.getOrderBy());
			}
			while (cursor.moveToNext()) {
				T value = readCursor(cursor);
				// Rows for which readCursor returns null are skipped.
				if (value != null)
					values.add(value);
			}

		} finally {
			if (cursor != null)
				cursor.close();
			// The cursor is closed before the lock is released, even when reading fails.
			WRITE_LOCK.unlock();
		}
		return values;
	}

	/**
	 * Operation of the database to assemble the column name of the array 
	 * @return
	 */
	protected String[] getColumns() {
		// Names come back in the order columns were added, starting with "_id" and
		// "_lastModified", which is the order readCursor sees.
		String[] result = new String[columns.size()];

		Column column = null;
		for (int i = 0; i < result.length; i++) {
			column = columns.get(i);
			result[i] = column.getName();
		}

		return result;
	}

	/**
	 * Polymorphic query results obtained reading data stored in the database result set 
	 * Object format interface method 
	 * @param cursor
	 * @return Object
	 */
	protected abstract T readCursor(Cursor cursor);

	/**
	 * Get the database name 
	 * Form defined fields 
	 * @return
	 */
	protected abstract String getName();

	/**
	 * Implemented by subclasses to add extra columns to the table.
	 * @param newColumn
	 * @return
	 */
	protected abstract Table<T> alterColumn(Column... newColumn);

}
