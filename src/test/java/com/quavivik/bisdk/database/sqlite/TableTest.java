/*
 * Runs the BISdkTable singleton through insert, query, update and delete against a fresh in-memory
 * SQLite database, checking the row counts and column values each call returns.
 */
package com.quavivik.bisdk.database.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quavivik.bisdk.database.sqlite.impl.BISdkTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TableTest {

	/**
	 * Fills only the two columns the test writes, leaving _lastModified out so the later query
	 * shows whether the table sets it on its own.
	 */
	private static ContentValues row(int actionType, String content) {
		ContentValues values = new ContentValues();
		values.put("action_type", actionType);
		values.put("content", content);
		return values;
	}

	@Test
	public void insertQueryUpdateDelete() {
		// Passing null to SQLiteDatabase.create gives an in-memory database, so each run starts
		// empty and onCreate must build the table before the first insert.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		BISdkTable table = BISdkTable.getsInstance();
		table.onCreate(db);

		assertTrue(table.insert(row(3, "first"), db) != -1L);
		assertTrue(table.insert(row(4, "second"), db) != -1L);

		// Query, update and delete share this one argument; only the action_type 4 row matches it,
		// so each call should touch exactly one row.
		QueryArgument errors = new QueryArgument.Builder().setWhere("action_type = ?")
				.setWhereArg(new String[] { "4" }).build();
		List<ContentValues> rows = table.query(errors, db);
		assertEquals(1, rows.size());
		assertEquals("second", rows.get(0).getAsString("content"));
		assertTrue(rows.get(0).getAsLong("_lastModified") > 0);

		assertEquals(1, table.update(errors, row(4, "changed"), db));
		assertEquals("changed", table.query(errors, db).get(0).getAsString("content"));

		assertEquals(1, table.delete(errors, db));
		// After the delete only the action_type 3 row remains, so the DESC order changes nothing
		// and its content must be first.
		List<ContentValues> left = table.query(new QueryArgument.Builder().setOrderBy("_id DESC").build(), db);
		assertEquals(1, left.size());
		assertEquals("first", left.get(0).getAsString("content"));
		db.close();
	}
}
