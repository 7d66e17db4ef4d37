/*
 * A lazily made singleton SQLiteOpenHelper for the file bisdk.db. getWritableDatabase opens or
 * creates the file, and onCreate, which builds the bisdk table, runs only when the file is
 * created.
 */
package com.quavivik.bisdk.database.sqlite.impl;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The kit's SQLite database, with BISdkTable created in it. init must be given a Context before
 * getSQLiteDatabase is called.
 */
public class DataBase extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "bisdk.db";
	public static final int DATABASE_VERSION = 1;

	private static DataBase sInstance;

	private DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	public static synchronized void init(Context context) {
		if (sInstance == null) {
			sInstance = new DataBase(context.getApplicationContext());
		}
	}

	public static synchronized SQLiteDatabase getSQLiteDatabase() {
		// Before init, sInstance is null and this throws NullPointerException.
		return sInstance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		BISdkTable.getsInstance().onCreate(db);
	}

	/**
	 * Raising DATABASE_VERSION leads here. Because this body is empty, an existing bisdk table
	 * keeps its old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
