/*
 * Checks the analytics kit directly. Log messages reach the LogWriter tag, and counters in
 * SharedDatabase rise per kind and in one shared global sequence. Session ids renew when their
 * lifetime runs out, a scene end is recorded only after its start, and the API host lookup refuses
 * to decrypt. Rows are read back through lastExtras, which parses a nested JSON string from the
 * newest row. Stateful tests first record a warm_up event and then take the current counters as
 * baselines.
 */
package com.quavivik.bisdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.content.Context;

import com.quavivik.bisdk.analytics.creator.SessionIdCreator;
import com.quavivik.bisdk.analytics.report.LogWriter;
import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.bisdk.database.sqlite.QueryArgument;
import com.quavivik.bisdk.database.sqlite.impl.BISdkTable;
import com.quavivik.bisdk.database.sqlite.impl.DataBase;
import com.quavivik.bisdk.feature.impl.AnalyticsFeature;
import com.quavivik.bisdk.utils.crypto.AnalyticsApi;
import com.quavivik.bisdk.utils.crypto.AnalyticsCryptoException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsAgentTest {

	/** The extras of the newest row of an action type. */
	private static JSONObject lastExtras(int actionType, String key) throws Exception {
		// The query runs right after the calls without polling, so these tests rely on the agent
		// having written the row before returning.
		List<ContentValues> rows = BISdkTable.getsInstance().query(new QueryArgument.Builder()
				.setWhere("action_type = ?").setWhereArg(new String[] { String.valueOf(actionType) })
				.setOrderBy("_id DESC").build(), DataBase.getSQLiteDatabase());
		// The row's content is a JSON string whose key holds another JSON string, hence the two
		// parses.
		return new JSONObject(new JSONObject(rows.get(0).getAsString("content")).getString(key));
	}

	private static long stored(String key) {
		// A counter that was never stored reads as 0.
		return SharedDatabase.instance().getLong(key, 0L);
	}

	@Test
	public void logEndsInTheLogWriter() {
		AnalyticsAgent.log(0, "report failed");

		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(LogWriter.TAG);
		// Exactly one entry is expected at ERROR level, with the message after a prefix.
		assertEquals(1, logs.size());
		assertTrue(logs.get(0).msg.endsWith(" report failed"));
		assertEquals(android.util.Log.ERROR, logs.get(0).type);
		assertTrue(ShadowLog.getLogsForTag("LogsFeature").get(0).msg.contains("LogsFeature"));
	}

	@Test
	public void countersGoUpPerKindAndTheCallersMapStaysAsItWas() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AnalyticsAgent.onEvent(context, "warm_up");
		long globe = stored("globe_analytics_times");
		long events = stored("event_analytics_times");
		long errors = stored("error_analytics_times");

		HashMap<String, String> attributes = new HashMap<String, String>();
		attributes.put("page", "1");
		AnalyticsAgent.onEvent(context, "player_page_next", attributes);
		AnalyticsAgent.onError(context, new IllegalStateException("no lesson"));
		AnalyticsAgent.onEvent(context, "player_page_prior", attributes);

		// The caller's map still holds only its one entry, so the agent's index keys are not added
		// to the map passed in.
		assertEquals(1, attributes.size());
		JSONObject event = lastExtras(3, "event_json");
		// Worked order: page_next, the error and page_prior take global indexes globe+1, +2 and
		// +3. page_prior is the second event, so its event index is events+2. The error sits
		// second in the global order and is the first error, and the valid end index follows the
		// global counter to +3.
		assertEquals(globe + 3, event.getLong("__analytics_index__"));
		assertEquals(events + 2, event.getLong("__analytics_event_index__"));
		JSONObject error = lastExtras(4, "ext_json");
		assertEquals(globe + 2, error.getLong("__analytics_index__"));
		assertEquals(errors + 1, error.getLong("__analytics_error_index__"));
		assertEquals(globe + 3, stored("bi_report_valid_end_index"));
	}

	@Test
	public void sessionLastsItsLifeTime() throws Exception {
		AnalyticsAgent.onEvent(RuntimeEnvironment.getApplication(), "warm_up");
		String session = SessionIdCreator.instance().getSessionId();
		assertEquals(session, SessionIdCreator.instance().getSessionId());

		// A lifetime of 0 plus a 5 ms wait makes the next getSessionId issue a new id. The default
		// lifetime is restored before the asserts so a failure leaves later tests unaffected.
		SharedDatabase.instance().put("session_max_life_time", 0L);
		Thread.sleep(5);
		String next = SessionIdCreator.instance().getSessionId();
		SharedDatabase.instance().put("session_max_life_time", SessionIdCreator.DEFAULT_MAX_LIFE_TIME);
		assertNotEquals(session, next);
		// Once renewed, the new id stays the same on the next call.
		assertEquals(next, SessionIdCreator.instance().getSessionId());
	}

	@Test
	public void sceneEndPairsWithItsStart() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AnalyticsAgent.onEvent(context, "warm_up");
		long scenes = stored("session_analytics_times");

		// Scene type 2 ends a scene and type 1 starts it. An end with no start for the same params
		// returns false and leaves the scene counter unchanged.
		assertFalse(AnalyticsFeature.newBuilder(context, 2).setParams("lesson_list").build().execute());
		assertEquals(scenes, stored("session_analytics_times"));

		HashMap<String, String> kvs = new HashMap<String, String>();
		// The quotes and the backslash check that kvs values survive JSON escaping unchanged.
		kvs.put("title", "Lesson \"1\" \\ a");
		assertTrue(AnalyticsFeature.newBuilder(context, 1).setParams("lesson_list").build().execute());
		assertTrue(AnalyticsFeature.newBuilder(context, 2).setParams("lesson_list").setKvs(kvs).build().execute());
		assertEquals(scenes + 1, stored("session_analytics_times"));
		JSONObject extras = lastExtras(2, "ext_json");
		// parent holds the class name of the context passed to the builder.
		assertEquals(context.getClass().getName(), extras.getString("parent"));
		assertEquals("Lesson \"1\" \\ a", extras.getString("title"));
		assertEquals(scenes + 1, extras.getLong("__analytics_session_index__"));

		// the scene was used up by its end
		assertFalse(AnalyticsFeature.newBuilder(context, 2).setParams("lesson_list").build().execute());
	}

	@Test
	public void apiHostsStayHidden() throws Exception {
		try {
			// getApi(3) must throw AnalyticsCryptoException; reaching fail means it returned a
			// host.
			AnalyticsApi.getApi(3);
			fail("decrypted a hidden host");
		} catch (AnalyticsCryptoException expected) {
			// the kit records without reaching its hosts
		}
	}
}
