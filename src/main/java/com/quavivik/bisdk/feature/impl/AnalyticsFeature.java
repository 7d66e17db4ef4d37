/*
 * Turns one analytics action into stored report data. execute() first makes sure a kvs map exists
 * and stamps it with the uuid and, for scene end, event and error, with incremented per-type and
 * global counters that are persisted through SharedDatabase. Scene begin registers a SceneData in
 * AnalyticDataHandler under an item name. Scene end takes back and removes the SceneData with the
 * same name and inserts a report row into BISdkTable. Events and errors insert their report rows
 * directly. A scene end therefore needs an earlier scene begin for the same name, otherwise it
 * stores nothing and returns false.
 */
package com.quavivik.bisdk.feature.impl;

import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.quavivik.bisdk.analytics.AnalyticDataHandler;
import com.quavivik.bisdk.analytics.constant.SdkConstants;
import com.quavivik.bisdk.analytics.creator.PersistentDataCreator;
import com.quavivik.bisdk.analytics.creator.ReportInfoCreator;
import com.quavivik.bisdk.analytics.creator.SessionIdCreator;
import com.quavivik.bisdk.channel.Conditions;
import com.quavivik.bisdk.channel.Feature;
import com.quavivik.bisdk.channel.constant.FeatureType;
import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.bisdk.database.sqlite.impl.BISdkTable;
import com.quavivik.bisdk.database.sqlite.impl.DataBase;
import com.quavivik.bisdk.model.SceneData;
import com.quavivik.bisdk.model.keys.ExtraKey;
import com.quavivik.bisdk.utils.CountUtils;

import java.util.HashMap;

public class AnalyticsFeature implements Feature {
	private final Context context;
	private final int action;
	/**
	 * Not final because execute() replaces a null map. A caller-supplied map is written into
	 * directly: uuid, counters and possibly "parent" are added to it.
	 */
	private HashMap<String, String> kvs;
	private final String[] params;
	private final String activityName;

	private AnalyticsFeature(Builder builder) {
		this.context = builder.context;
		this.action = builder.action;
		this.kvs = builder.kvs;
		this.params = builder.params;
		this.activityName = builder.activityName;
	}

	/**
	 * The activity name becomes the context's class name, for example com.example.MainActivity.
	 */
	public static Builder newBuilder(Context context, int action) {
		return new Builder().bindContext(context).setAction(action);
	}

	/**
	 * No context is bound here, so the context field stays null.
	 */
	public static Builder newBuilder(String activityName, int action) {
		return new Builder(activityName).setAction(action);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("action:").append(toActionName(action));
		builder.append(", kvs:").append(kvs == null ? "null" : kvs.toString());
		// Only the first parameter is printed, even when there are more.
		builder.append(", params:").append(params == null ? "null" : params[0]);
		return builder.toString();
	}

	@Override
	public FeatureType getType() {
		return FeatureType.ANALYTICS;
	}

	@Override
	public boolean execute() {
		// Starts true, and each failure path sets it to false. Scene begin has no failure path, so
		// it always returns true.
		boolean result = true;

		Log.i("AnalyticsFeature", "Feature:" + getClass().getName() + "--" + this.toString());
		Log.d("AnalyticsFeature", "" + SessionIdCreator.instance().getSessionId());

		if (kvs == null) {
			kvs = new HashMap<String, String>();
		}

		// These run before the switch so the uuid and counter entries are already in kvs when the
		// report content is built from it below.
		initUUID(kvs);
		initCount(kvs);

		switch (action) {
		case SdkConstants.ACTION_SCENE_BEGIN:
			SceneData data;
			// A first parameter names a sub-scene; otherwise the activity name is used. For
			// example, params {"video"} gives "video", and no params gives the activity class
			// name.
			String itemName = (params == null) ? activityName : params[0];

			data = SceneData.newInstance(itemName);
			AnalyticDataHandler.getInstance().addScenesData(data);

			break;
		case SdkConstants.ACTION_SCENE_END:
			itemName = (params == null) ? activityName : params[0];

			// When a named sub-scene ends, the enclosing activity is recorded as its "parent".
			if (params != null) {
				kvs.put("parent", activityName);
			}

			data = AnalyticDataHandler.getInstance().getScenesData(itemName);
			if (data == null) {
				Log.d("AnalyticsFeature", "hasn't a SceneData in same name -- " + itemName);
				result = false;
				break;
			}
			// The SceneData is removed before the insert, so a second end for the same name finds
			// nothing and returns false.
			AnalyticDataHandler.getInstance().removeScenesData(data);

			ContentValues values = new ContentValues();
			values.put("action_type", this.action);
			values.put("content", ReportInfoCreator.instance().createActivityInfo(data, kvs).toString());

			long insertResult = BISdkTable.getsInstance().insert(values, DataBase.getSQLiteDatabase());
			// SQLiteDatabase.insert, which Table.insert delegates to, returns -1 when the row
			// could not be inserted.
			if (insertResult != -1L) {
				Log.d("AnalyticsFeature", "insert row " + insertResult);
			} else {
				result = false;
			}
			break;
		case SdkConstants.ACTION_EVENT:
			values = new ContentValues();
			values.put("action_type", this.action);
			values.put("content", ReportInfoCreator.instance().createEventInfo(activityName, kvs, params)
					.toString());

			insertResult = BISdkTable.getsInstance().insert(values, DataBase.getSQLiteDatabase());
			if (insertResult != -1L) {
				Log.d("AnalyticsFeature", "insert row " + insertResult);
			} else {
				result = false;
			}
			break;
		case SdkConstants.ACTION_ERROR:
			values = new ContentValues();
			values.put("action_type", this.action);
			// The first parameter is passed on as a separate argument to the error report.
			values.put("content", ReportInfoCreator.instance().createErrorInfo(activityName, params[0], kvs)
					.toString());

			insertResult = BISdkTable.getsInstance().insert(values, DataBase.getSQLiteDatabase());
			if (insertResult != -1L) {
				Log.d("AnalyticsFeature", "insert row " + insertResult);
			} else {
				result = false;
			}
			break;
		// Any action other than the four handled above stores nothing and reports false.
		default:
			result = false;
			break;
		}

		return result;
	}

	private String toActionName(int action) {
		// Used only for logging in toString(). Codes that are not listed come out as "Unknown".
		String name = null;

		switch (action) {
		case SdkConstants.ACTION_START_UP:
			name = "ACTION_START_UP";
			break;
		case SdkConstants.ACTION_SCENE_BEGIN:
			name = "ACTION_SCENE_BEGIN";
			break;
		case SdkConstants.ACTION_SCENE_END:
			name = "ACTION_SCENE_END";
			break;
		case SdkConstants.ACTION_EVENT:
			name = "ACTION_EVENT";
			break;
		case SdkConstants.ACTION_ERROR:
			name = "ACTION_ERROR";
			break;
		case SdkConstants.ACTION_CRASH:
			name = "ACTION_CRASH";
			break;
		case SdkConstants.ACTION_ONLINE_CONFIG:
			name = "ACTION_ONLINE_CONFIG";
			break;
		case SdkConstants.ACTION_CLIENT_DATA:
			name = "ACTION_CLIENT_DATA";
			break;
		case SdkConstants.ACTION_BATCH_UPLOAD:
			name = "ACTION_BATCH_UPLOAD";
			break;
		case SdkConstants.ACTION_TAG:
			name = "ACTION_TAG";
			break;
		case SdkConstants.ACTION_APPUPDATE:
			name = "ACTION_APPUPDATE";
			break;
		case SdkConstants.ACTION_LOG_CONFIG:
			name = "ACTION_LOG_CONFIG";
			break;
		case SdkConstants.ACTION_OLDDATA_UPLOAD:
			name = "ACTION_OLDDATA_UPLOAD";
			break;
		default:
			name = "Unknown";
			break;
		}

		return name;
	}

	@Override
	public Conditions getConditions() {
		return null;
	}

	/**
	 * 初始化uuid
	 * 
	 * @param kvs
	 */
	private void initUUID(HashMap<String, String> kvs) {
		kvs.put("uuid", PersistentDataCreator.instance().getUuid());
	}

	/**
	 * 更新各项统计次数并写入kvs
	 * 
	 * @param kvs
	 */
	private void initCount(HashMap<String, String> kvs) {
		// Counters start at zero, so a type that is not incremented in this call is passed as 0 to
		// setBiReportValidTimes.
		long globeCount = 0;
		long eventCount = 0;
		long sessionCount = 0;
		long errorCount = 0;
		switch (action) {
		case SdkConstants.ACTION_SCENE_END:
			// 场景不存在时不更新计数
			if (params != null && !AnalyticDataHandler.getInstance().contains(params[0])) {
				return;
			}

			// The returned values are saved under fixed keys and also copied into kvs as strings.
			// For example, if the global counter returns 7 and the session counter returns 3, kvs
			// gets index "7" and session index "3".
			sessionCount = CountUtils.getIncrementSessionAnalyticsTimes();
			globeCount = CountUtils.getIncrementGlobeAnalyticsTimes();

			SharedDatabase.instance().put("session_analytics_times", sessionCount);
			SharedDatabase.instance().put("globe_analytics_times", globeCount);

			kvs.put(ExtraKey.ANALYTICS_INDEX.getName(), "" + globeCount);
			kvs.put(ExtraKey.ANALYTICS_SESSION_INDEX.getName(), "" + sessionCount);

			Log.d("AnalyticsFeature", "Feature: session count:" + sessionCount + " - globe count:" + globeCount);
			break;
		case SdkConstants.ACTION_EVENT:
			eventCount = CountUtils.getIncrementEventAnalyticsTimes();
			globeCount = CountUtils.getIncrementGlobeAnalyticsTimes();

			SharedDatabase.instance().put("event_analytics_times", eventCount);
			SharedDatabase.instance().put("globe_analytics_times", globeCount);

			kvs.put(ExtraKey.ANALYTICS_INDEX.getName(), "" + globeCount);
			kvs.put(ExtraKey.ANALYTICS_EVENT_INDEX.getName(), "" + eventCount);

			Log.d("AnalyticsFeature", "Feature: event count:" + eventCount + " - globe count:" + globeCount);
			break;
		case SdkConstants.ACTION_ERROR:
			errorCount = CountUtils.getIncrementErrorAnalyticsTimes();
			globeCount = CountUtils.getIncrementGlobeAnalyticsTimes();

			SharedDatabase.instance().put("error_analytics_times", errorCount);
			SharedDatabase.instance().put("globe_analytics_times", globeCount);

			kvs.put(ExtraKey.ANALYTICS_INDEX.getName(), "" + globeCount);
			kvs.put(ExtraKey.ANALYTICS_ERROR_INDEX.getName(), "" + errorCount);

			Log.d("AnalyticsFeature", "Feature: error count:" + errorCount + " - globe count:" + globeCount);
			break;

		default:
			break;
		}

		// Every action except scene begin reaches this call, including actions the switch ignores,
		// which pass all zeros. The fourth value is always 0L.
		if (action != SdkConstants.ACTION_SCENE_BEGIN) {
			CountUtils.setBiReportValidTimes(globeCount, eventCount, sessionCount, 0L);
		}
	}

	public static class Builder {
		private Context context;
		private int action;
		private HashMap<String, String> kvs;
		private String[] params;
		private String activityName;

		public Builder() {
		}

		public Builder(String activityName) {
			this.activityName = activityName;
		}

		public Builder bindContext(Context context) {
			this.context = context;
			// This overwrites any name given to Builder(String), so calling bindContext after that
			// constructor replaces the name.
			this.activityName = context.getClass().getName();
			return this;
		}

		public Builder setAction(int action) {
			this.action = action;
			return this;
		}

		public Builder setKvs(HashMap<String, String> kvs) {
			this.kvs = kvs;
			return this;
		}

		/**
		 * Null or empty varargs leave params null, so execute() falls back to activityName. For
		 * example, setParams() keeps params null.
		 */
		public Builder setParams(String... params) {
			if (params != null && params.length > 0) {
				this.params = params;
			}
			return this;
		}

		public AnalyticsFeature build() {
			return new AnalyticsFeature(this);
		}
	}
}
