/*
 * Runs an AbsReport subclass against an in-process JDK HttpServer on a free local port. The server
 * gunzips the body when the request carries Content-Encoding gzip and keeps it in received. It
 * answers 200 "saved" on /ok and 500 "broken" on any other path. RecordReport sends a CommonInfo's
 * toString as UTF-8 and stores the code and text that reach its success or failure callback. This
 * lets the tests check what was sent, what came back and the stored server-error counter.
 */
package com.quavivik.bisdk.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.bisdk.model.reporter.CommonInfo;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.client.methods.HttpHead;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.zip.GZIPInputStream;

@RunWith(RobolectricTestRunner.class)
public class AbsReportTest {

	/** A report as a caller of AbsReport writes one: the record's JSON, GZIP when enabled. */
	static class RecordReport extends AbsReport<CommonInfo> {
		private final String url;
		private final boolean gzip;
		int code;
		String answer;

		RecordReport(String url, boolean gzip) {
			this.url = url;
			this.gzip = gzip;
		}

		@Override
		protected String createDefaultUrl() {
			return url;
		}

		@Override
		protected HttpHead createDefaultHead() {
			// The HEAD request only carries headers. Content-Encoding is added only when gzip is
			// on, and that header is what makes the server decompress the body.
			HttpHead head = new HttpHead();
			head.addHeader("Content-Type", "application/json");
			if (gzip) {
				head.addHeader("Content-Encoding", "gzip");
			}
			return head;
		}

		@Override
		protected void write(OutputStream out, CommonInfo info) throws IOException {
			out.write(info.toString().getBytes("UTF-8"));
		}

		@Override
		public boolean enableGZip() {
			return gzip;
		}

		@Override
		public boolean onPostExecute(int code, byte[] response, CommonInfo info) {
			this.code = code;
			// The response bytes are decoded with the platform default charset, which is enough
			// for the plain ASCII answers "saved" and "broken".
			answer = new String(response);
			return true;
		}

		@Override
		public void onFailedExecute(int failedCode, String failedMsg, CommonInfo info) {
			// Calling super keeps the base class's failure handling before the code and message
			// are recorded.
			super.onFailedExecute(failedCode, failedMsg, info);
			code = failedCode;
			answer = failedMsg;
		}
	}

	private HttpServer server;
	private String received;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and url() reads the chosen port back from
		// getAddress().
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// The body is copied in 1 KB chunks until read returns -1.
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			// received is set on the server's thread and read by the test after excute returns.
			received = body.toString("UTF-8");
			boolean ok = exchange.getRequestURI().getPath().equals("/ok");
			byte[] answer = (ok ? "saved" : "broken").getBytes("UTF-8");
			// The content length is the answer's byte count, so the client reads exactly "saved"
			// or "broken".
			exchange.sendResponseHeaders(ok ? 200 : 500, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
	}

	@After
	public void stopServer() {
		// stop(0) shuts the server down without waiting for open exchanges.
		server.stop(0);
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private static CommonInfo record() {
		CommonInfo info = new CommonInfo();
		info.setAppkey("key");
		info.setTimestamp(1234L);
		return info;
	}

	@Test
	public void sendsTheRecordPlainAndGzipped() {
		Context context = RuntimeEnvironment.getApplication();
		for (boolean gzip : new boolean[] { false, true }) {
			RecordReport report = new RecordReport(url("/ok"), gzip);
			// Both passes must deliver the same text, so the gzip pass shows the body arrives
			// compressed and decompresses to the plain record.
			assertTrue(report.excute(context, "POST", record()));
			// record() builds a new CommonInfo each time, so this comparison relies on toString
			// giving the same text for the same appkey and timestamp.
			assertEquals(record().toString(), received);
			assertEquals(200, report.code);
			assertEquals("saved", report.answer);
		}
	}

	@Test
	public void serverErrorIsReportedWithItsCode() {
		Context context = RuntimeEnvironment.getApplication();
		// The shared store is initialised here before the counter is read.
		SharedDatabase.instance().init(context);
		long serverErrors = SharedDatabase.instance().getLong("bi_report_error3_count", 0L);

		RecordReport report = new RecordReport(url("/fail"), false);
		// A 500 makes excute return false and reaches onFailedExecute with the status as the code
		// and the body as the message. The stored server-error counter rises by one.
		assertFalse(report.excute(context, "POST", record()));
		assertEquals(500, report.code);
		assertEquals("broken", report.answer);
		assertEquals(serverErrors + 1, SharedDatabase.instance().getLong("bi_report_error3_count", 0L));
	}
}
