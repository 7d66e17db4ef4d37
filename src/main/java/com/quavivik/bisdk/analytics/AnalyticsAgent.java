package com.quavivik.bisdk.analytics;

import android.content.Context;
import android.util.Log;

import com.quavivik.bisdk.analytics.constant.SdkConstants;
import com.quavivik.bisdk.analytics.creator.PersistentDataCreator;
import com.quavivik.bisdk.analytics.creator.ReportInfoCreator;
import com.quavivik.bisdk.channel.Feature;
import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.bisdk.database.sqlite.impl.DataBase;
import com.quavivik.bisdk.feature.impl.AnalyticsFeature;
import com.quavivik.bisdk.feature.impl.LogsFeature;

import java.util.HashMap;

/**
 * The kit's entry: each call becomes a feature (a record in the kit's table, or a log line),
 * run at once on the caller's thread. The first call with a Context sets the kit up with its
 * application context.
 */
public class AnalyticsAgent {

	/**
	 * Set only at the end of setUp, under the class lock, so later calls skip the set-up.
	 */
	private static boolean sSetUp;

	private static synchronized void setUp(Context context) {
		if (sSetUp) {
			return;
		}
		// Each store is handed the application context rather than the caller's, which may be a
		// short-lived Activity.
		Context app = context.getApplicationContext();
		SharedDatabase.instance().init(app);
		PersistentDataCreator.instance().configure(app);
		ReportInfoCreator.instance().configure(app);
		DataBase.init(app);
		// Set last, so a set-up that throws part way is tried again on the next call.
		sSetUp = true;
	}

	public static void onEvent(Context context, String eventId) {
		onEvent(context, eventId, null);
	}

	public static void onEvent(Context context, String eventId, HashMap<String, String> attributes) {
		setUp(context);
		// The feature adds the uuid and counters to its map, and callers hand theirs on to other
		// analytics services, so the kit works on a copy.
		HashMap<String, String> kvs = attributes == null ? null : new HashMap<String, String>(attributes);
		execute(AnalyticsFeature.newBuilder(context, SdkConstants.ACTION_EVENT).setKvs(kvs).setParams(eventId).build());
	}

	public static void onError(Context context, Throwable t) {
		setUp(context);
		// A null Throwable gives an empty trace string.
		execute(AnalyticsFeature.newBuilder(context, SdkConstants.ACTION_ERROR).setParams(Log.getStackTraceString(t)).build());
	}

	/**
	 * Writes one line of the kit's own log; it needs no set-up.
	 */
	public static void log(int level, String msg) {
		execute(LogsFeature.create(level, msg));
	}

	/**
	 * Features run one at a time, so each takes its counters in turn. None carries conditions,
	 * so each runs now.
	 */
	private static synchronized boolean execute(Feature feature) {
		return feature.execute();
	}
}
