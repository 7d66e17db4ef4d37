package com.quavivik.bisdk.utils;

import com.quavivik.bisdk.analytics.IReportInfo;
import com.quavivik.bisdk.analytics.constant.SdkConstants;
import com.quavivik.bisdk.database.SharedDatabase;

/**
 * The kit's counters, kept in SharedDatabase: the index of each record among all records and
 * among its kind, the window of records made, and the report failures by class.
 */
public class CountUtils {

	/**
	 * The next index of a kind; the caller stores it back under the same key.
	 */
	private static long next(String key) {
		// Reads only; two calls give the same number until the caller stores it. A key never
		// written gives 1.
		return SharedDatabase.instance().getLong(key, 0L) + 1;
	}

	public static long getIncrementSessionAnalyticsTimes() {
		return next(SdkConstants.PREFERENCE_SESSION_ANALYTICS_TIMES);
	}

	public static long getIncrementGlobeAnalyticsTimes() {
		return next(SdkConstants.PREFERENCE_GLOBE_ANALYTICS_TIMES);
	}

	public static long getIncrementEventAnalyticsTimes() {
		return next(SdkConstants.PREFERENCE_EVENT_ANALYTICS_TIMES);
	}

	public static long getIncrementErrorAnalyticsTimes() {
		return next(SdkConstants.PREFERENCE_ERROR_ANALYTICS_TIMES);
	}

	/**
	 * Widens the window of records made to the given global index: the first index and time are
	 * kept, the last ones replaced, and the number of records counted. A global index of 0 means
	 * no record was counted and changes nothing.
	 */
	public static void setBiReportValidTimes(long globeCount, long eventCount, long sessionCount, long errorCount) {
		if (globeCount <= 0) {
			return;
		}
		SharedDatabase db = SharedDatabase.instance();
		long now = System.currentTimeMillis();
		// A start index of 0 means no window yet, and this call opens it. Example: calls with 5,
		// 6, 7 leave start 5, end 7 and 3 records.
		if (db.getLong(SdkConstants.PREFERENCE_BI_REPORT_VALID_START_INDEX, 0L) == 0L) {
			db.put(SdkConstants.PREFERENCE_BI_REPORT_VALID_START_INDEX, globeCount);
			db.put(SdkConstants.PREFERENCE_BI_REPORT_VALID_START_TIME, now);
		}
		db.put(SdkConstants.PREFERENCE_BI_REPORT_VALID_END_INDEX, globeCount);
		db.put(SdkConstants.PREFERENCE_BI_REPORT_VALID_END_TIME, now);
		db.put(SdkConstants.PREFERENCE_BI_REPORT_VALID_TIMES, db.getLong(SdkConstants.PREFERENCE_BI_REPORT_VALID_TIMES, 0L) + 1);
	}

	/**
	 * Counts a failed report by its code: 0 an exception while sending (100), 1 not reachable
	 * (404), 2 another client error, 3 a server error, 4 anything else.
	 */
	public static void parserBiReportValid(int code, String msg, IReportInfo info) {
		String key;
		// Checked in this order, so 404 counts as unreachable, not as another client error; a code
		// like 302 falls to class 4.
		if (code == 100) {
			key = SdkConstants.PREFERENCE_BI_REPORT_VALID_ERROR0_COUNT;
		} else if (code == 404) {
			key = SdkConstants.PREFERENCE_BI_REPORT_VALID_ERROR1_COUNT;
		} else if (code >= 400 && code < 500) {
			key = SdkConstants.PREFERENCE_BI_REPORT_VALID_ERROR2_COUNT;
		} else if (code >= 500 && code < 600) {
			key = SdkConstants.PREFERENCE_BI_REPORT_VALID_ERROR3_COUNT;
		} else {
			key = SdkConstants.PREFERENCE_BI_REPORT_VALID_ERROR4_COUNT;
		}
		SharedDatabase.instance().put(key, SharedDatabase.instance().getLong(key, 0L) + 1);
	}
}
