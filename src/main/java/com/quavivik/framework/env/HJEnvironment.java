/*
 * Names three runtime environments, each with an int code, and reads which one applies to the
 * running app from a content provider keyed by package name; a missing provider, a missing row or
 * an unknown code falls back to ENV_RELEASE.
 */
package com.quavivik.framework.env;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public enum HJEnvironment {
	/** 正式环境 */
	ENV_RELEASE(0),

	/** 测试环境 */
	ENV_BETA(1),

	/** 开发环境 */
	ENV_ALPHA(2);

	public static final String ACTION_ENV_CHANGED = "com.quavivik.appmanager.env_changed";
	public static final String EXTRA_PACKAGE_NAME = "package_name";
	public static final String EXTRA_ENV_CODE = "env_code";

	private static final Uri ENV_URI = Uri.parse("content://com.quavivik.appmanager/app_info");
	private static final String COLUMN_ID = "_id";
	private static final String COLUMN_NAME = "app_name";
	private static final String COLUMN_PACKAGE_NAME = "package_name";
	private static final String COLUMN_ENV_CODE = "env_code";

	private int mCode = 0;

	private HJEnvironment(int code) {
		mCode = code;
	}

	public int getCode() {
		return mCode;
	}

	/**
	 * Overloads the enum's name-based valueOf; only codes 1 and 2 select beta and alpha, so 0, 7
	 * or -1 all yield ENV_RELEASE.
	 */
	public static HJEnvironment valueOf(int code) {
		HJEnvironment env;
		switch (code) {
		case 1:
			env = ENV_BETA;
			break;
		case 2:
			env = ENV_ALPHA;
			break;
		default:
			env = ENV_RELEASE;
			break;
		}
		return env;
	}
	
	public static HJEnvironment getEnvCode(Context context){
		HJEnvironment env;
		Cursor cursor = context.getContentResolver().query(ENV_URI, new String[] { COLUMN_ENV_CODE },
				COLUMN_PACKAGE_NAME + "=?", new String[] { context.getPackageName() }, null);
		if (cursor != null && cursor.moveToFirst()) {
			// Reads column 0, the only one requested, from the first matching row.
			int code = cursor.getInt(0);
			cursor.close();
			env = valueOf(code);
		} else {
			if (cursor != null) {
				cursor.close();
			}
			env = ENV_RELEASE;
		}
		
		return env;
	}
}
