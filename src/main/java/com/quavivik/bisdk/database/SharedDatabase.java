/*
 * A process-wide singleton over one SharedPreferences file. init opens it once, and every getter
 * and put first checks that it is open. Each put is its own edit saved with commit(), so two puts
 * are two separate writes to disk.
 */
package com.quavivik.bisdk.database;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavivik.bisdk.analytics.constant.SdkConstants;

/**
 * The kit's key/value store: the preferences named SdkConstants.PREFERENCE_NAME. Until init has
 * been given a Context, reads return their defaults and writes are dropped.
 */
public class SharedDatabase {

	private static SharedDatabase sInstance = new SharedDatabase();

	private SharedPreferences preferences;

	private SharedDatabase() {
	}

	public static SharedDatabase instance() {
		return sInstance;
	}

	/**
	 * Only the first Context counts, and later calls keep the preferences already opened. The
	 * application context is taken, so no Activity is held.
	 */
	public synchronized void init(Context context) {
		if (preferences == null) {
			preferences = context.getApplicationContext().getSharedPreferences(SdkConstants.PREFERENCE_NAME,
					Context.MODE_PRIVATE);
		}
	}

	public int getInt(String key, int defValue) {
		return preferences == null ? defValue : preferences.getInt(key, defValue);
	}

	public long getLong(String key, long defValue) {
		return preferences == null ? defValue : preferences.getLong(key, defValue);
	}

	public String getString(String key, String defValue) {
		return preferences == null ? defValue : preferences.getString(key, defValue);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences == null ? defValue : preferences.getBoolean(key, defValue);
	}

	public void put(String key, String value) {
		if (preferences != null) {
			// commit() blocks until the value is saved, so a read of the key straight after this
			// returns the new value.
			preferences.edit().putString(key, value).commit();
		}
	}

	public void put(String key, boolean value) {
		if (preferences != null) {
			preferences.edit().putBoolean(key, value).commit();
		}
	}

	public void put(String key, long value) {
		if (preferences != null) {
			preferences.edit().putLong(key, value).commit();
		}
	}
}
