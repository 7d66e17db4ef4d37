package com.quavivik.bisdk.analytics.report;

import android.util.Log;

import com.quavivik.bisdk.model.LogInfo;

/**
 * Writes the kit's own log lines to the system log under TAG. Levels go down in severity: 0
 * error, 1 warning, 2 info, 3 debug, above that verbose.
 */
public class LogWriter {

	public static final String TAG = "AnalyticsLog";

	private final int level;

	public LogWriter(int level) {
		this.level = level;
	}

	public void write(LogInfo info) {
		int priority;
		// Any level at or below 0, negatives included, logs as an error; any above 3 logs as
		// verbose.
		if (level <= 0) {
			priority = Log.ERROR;
		} else if (level == 1) {
			priority = Log.WARN;
		} else if (level == 2) {
			priority = Log.INFO;
		} else if (level == 3) {
			priority = Log.DEBUG;
		} else {
			priority = Log.VERBOSE;
		}
		Log.println(priority, TAG, info.toString());
	}
}
