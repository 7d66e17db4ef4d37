/*
 * Checks that BIUtils and OCSBI events end up as rows in the analytics kit's SQLite table, as
 * Xiaomi stat log lines and as Umeng calls. Robolectric hosts the app, a shadow of
 * MobclickAgent.onEvent collects the Umeng ids and attributes, and the Xiaomi output is read back
 * from ShadowLog. BIUtils records on its own thread, so the helpers poll until something appears.
 * The kit's counters persist across tests, so each test reads them first and asserts offsets from
 * those values.
 */
package com.quavivik.bi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.quavivik.OCSBI;
import com.quavivik.bisdk.analytics.creator.SessionIdCreator;
import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.bisdk.database.sqlite.QueryArgument;
import com.quavivik.bisdk.database.sqlite.impl.BISdkTable;
import com.quavivik.bisdk.database.sqlite.impl.DataBase;
import com.quavivik.ocs.download.OCSDownloadInfo;
import com.umeng.analytics.MobclickAgent;
import com.xiaomi.mistatistic.sdk.MiStatInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Robolectric only applies a shadow to classes it instruments, so the Umeng package is listed here
 * for the shadow to replace MobclickAgent.onEvent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BIUtilsTest.UmengCalls.class, instrumentedPackages = "com.umeng.analytics")
public class BIUtilsTest {

	/** Umeng keeps its events in process-wide state until it uploads them: the calls are seen here. */
	@Implements(MobclickAgent.class)
	public static class UmengCalls {
		/**
		 * This list is written on BIUtils' thread and read on the test thread, hence a
		 * copy-on-write list. Nothing here clears it between tests.
		 */
		static final List<String> events = new CopyOnWriteArrayList<String>();

		@Implementation
		protected static void onEvent(Context context, String id, Map<String, String> attributes) {
			events.add(id + " " + attributes);
		}
	}

	/** The rows of one action type that mention a text, waiting (bounded) for BIUtils' thread. */
	private static List<ContentValues> rows(int actionType, String text) throws InterruptedException {
		// The query matches by action type and a substring of the JSON content, newest first, so
		// get(0) is the latest matching row.
		QueryArgument arg = new QueryArgument.Builder().setWhere("action_type = ? AND content LIKE ?")
				.setWhereArg(new String[] { String.valueOf(actionType), "%" + text + "%" })
				.setOrderBy("_id DESC").build();
		for (int i = 0; i < 100; i++) {
			try {
				List<ContentValues> rows = BISdkTable.getsInstance().query(arg, DataBase.getSQLiteDatabase());
				if (!rows.isEmpty()) {
					return rows;
				}
			} catch (NullPointerException notSetUpYet) {
				// the kit is set up by the first call on BIUtils' thread
			}
			// The helper retries up to 100 times at 50 ms each, about five seconds, and then fails
			// instead of hanging.
			Thread.sleep(50);
		}
		throw new AssertionError("no row of action " + actionType);
	}

	/** The Xiaomi stand-in's count event, waiting (bounded) for BIUtils' thread, whose last call it is. */
	private static String miStatCount() throws InterruptedException {
		String miStat = null;
		// The loop keeps the last message logged under the tag and stops once one has appeared,
		// within the same five-second bound. It returns null if none did, which then fails the
		// caller's assertEquals.
		for (int i = 0; i < 100 && miStat == null; i++) {
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MiStatInterface.TAG)) {
				miStat = item.msg;
			}
			Thread.sleep(50);
		}
		return miStat;
	}

	@Test
	public void eventReachesTheKitUmengAndMiStat() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// the kit's counters live as long as the process (0 before the kit is set up)
		long globe = SharedDatabase.instance().getLong("globe_analytics_times", 0L);
		long events = SharedDatabase.instance().getLong("event_analytics_times", 0L);
		// Page 2 is passed as an int and expected back as the string "2" in the event JSON.
		BIUtils.biClickMainPageNext(context, 2);

		ContentValues row = rows(3, "main_page_next").get(0);
		JSONObject content = new JSONObject(row.getAsString("content"));
		assertEquals("main_page_next", content.getString("event_type"));
		assertEquals(SessionIdCreator.instance().getSessionId(), content.getString("session_id"));
		JSONObject attributes = new JSONObject(content.getString("event_json"));
		assertEquals("2", attributes.getString("page"));
		// One event raises both the global counter and the event counter by one over the values
		// read before the call.
		assertEquals(globe + 1, attributes.getLong("__analytics_index__"));
		assertEquals(events + 1, attributes.getLong("__analytics_event_index__"));

		// Xiaomi and Umeng get the caller's attributes only
		assertEquals("count MAIN main_page_next {page=2}", miStatCount());

		// Umeng gets the event id followed by only the caller's map, without the kit's index keys.
		assertEquals("main_page_next {page=2}", UmengCalls.events.get(0));
	}

	@Test
	public void cleanLessonHasOneNameOnEveryBackend() throws Exception {
		BIUtils.biClickCleanLesson(RuntimeEnvironment.getApplication());

		// Only the row's presence is checked here; rows(...) throws if none appears.
		rows(3, "main_clean_lesson");
		assertEquals("count MAIN main_clean_lesson", miStatCount());
	}

	@Test
	public void downloadEventReachesTheKitThroughTheAppsHandler() throws Exception {
		OCSDownloadInfo info = new OCSDownloadInfo();
		info.setLessonId(31);
		OCSBI.catResumeDownloadEvent(info);

		JSONObject content = new JSONObject(rows(3, "ocs_resume_download").get(0).getAsString("content"));
		// The lesson id is set as the int 31 and expected as the string "31" under the lesson-id
		// label.
		assertEquals("31", new JSONObject(content.getString("event_json")).getString(OCSBI.LABEL_ID_OCS_LESSON_ID));
	}

	@Test
	public void errorEndsAsAnErrorRow() throws Exception {
		long errors = SharedDatabase.instance().getLong("error_analytics_times", 0L);
		BIUtils.onError(RuntimeEnvironment.getApplication(), "lesson broken");

		// Errors are stored as action type 4 and are found here by their message inside the
		// content.
		JSONObject content = new JSONObject(rows(4, "lesson broken").get(0).getAsString("content"));
		// The stack trace starts with java.lang.Exception and the text, so onError records the
		// string wrapped in an Exception. Its error counter rises by one.
		assertTrue(content.getString("stacktrace").startsWith("java.lang.Exception: lesson broken"));
		assertEquals(errors + 1, new JSONObject(content.getString("ext_json")).getLong("__analytics_error_index__"));
	}
}
