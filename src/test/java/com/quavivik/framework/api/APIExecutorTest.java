/*
 * Drives APIExecutor against an in-process HttpServer on a random loopback port and records each
 * callback in a Recorder. answer() echoes the HTTP method and a per-test request counter as JSON.
 * It holds /slow requests on a latch that tearDown also releases, and refuses /secure with 401
 * unless both the query and the Access-Token header carry the refreshed token. run() executes a
 * request and, for untagged ones, waits until any outcome arrives, so tests can read results
 * straight away.
 */
package com.quavivik.framework.api;

import com.quavivik.common.Await;
import com.quavivik.framework.api.model.BaseAPIModel;
import com.quavivik.framework.api.request.APIDeleteRequest;
import com.quavivik.framework.api.request.APIGetRequest;
import com.quavivik.framework.api.request.APIHeadRequest;
import com.quavivik.framework.api.request.APIPostRequest;
import com.quavivik.framework.api.request.APIPutRequest;
import com.quavivik.framework.api.request.BaseAPIRequest;
import com.quavivik.framework.app.RunTimeManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class APIExecutorTest {

    /**
     * The field names match the JSON keys written by answer(), which is how tests read back the
     * echoed method and counter.
     */
    public static class Reply extends BaseAPIModel {
        int code;
        String method;
        int n;

        @Override
        public int getCode() {
            return code;
        }

        @Override
        public void setCode(int code) {
            this.code = code;
        }
    }

    /** Collects every outcome; null data marks a failure's status. */
    static class Recorder<D extends Serializable> extends BaseAPICallback2<D> {
        /**
         * successes and headers grow in step, so headers.get(i) belongs to successes.get(i); the
         * cache test shows a null header array for the answer served from cache.
         */
        final List<D> successes = new ArrayList<D>();
        final List<Header[]> headers = new ArrayList<Header[]>();
        /**
         * Failures keep only the status code; the data passed with them is dropped.
         */
        final List<Integer> failures = new ArrayList<Integer>();

        @Override
        public void onRequestSuccess(D data, Header[] h, int statusCode) {
            successes.add(data);
            headers.add(h);
        }

        @Override
        public void onRequestFail(D data, Header[] h, int statusCode) {
            failures.add(statusCode);
        }

        @Override
        protected boolean isTokenInValid(D object, int statusCode) {
            // Only 401 counts as an invalid token, the status answer() gives a /secure request
            // without the fresh token.
            return statusCode == 401;
        }
    }

    private HttpServer mServer;
    private String mBase;
    private final AtomicInteger mCount = new AtomicInteger();
    /**
     * Held at one until a test or tearDown counts it down; await in answer() also gives up after
     * five seconds, so a missed release cannot block a server thread longer than that.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);

    @Before
    public void setUp() throws Exception {
        RunTimeManager.instance().init(RuntimeEnvironment.getApplication(), "1.0", "test");
        // Port 0 lets the system pick a free port, read back into mBase. The cached thread pool
        // lets a held /slow request and later requests be served at the same time, which the
        // shared-tag test depends on.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/api", this::answer);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
        mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Releasing the latch before stop(0) frees any handler still waiting on /slow.
        mRelease.countDown();
        mServer.stop(0);
    }

    private void answer(HttpExchange ex) throws java.io.IOException {
        String path = ex.getRequestURI().getPath();
        // valueOf turns a missing query into the string "null", so contains() below never sees a
        // null reference.
        String query = String.valueOf(ex.getRequestURI().getQuery());
        int status = 200;
        if (path.endsWith("/slow")) {
            try {
                mRelease.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Both checks must pass, the token in the query string and the same value in the
        // Access-Token header; a request carrying only one of them still gets 401.
        if (path.endsWith("/secure") && !(query.contains("access_token=fresh")
                && "fresh".equals(ex.getRequestHeaders().getFirst("Access-Token")))) {
            status = 401;
        }
        // n counts every answered request in this test, 401s included, starting at 1; the cache
        // test uses it to tell the first network answer (1) from the second (2).
        byte[] body = ("{\"code\":0,\"method\":\"" + ex.getRequestMethod() + "\",\"n\":" + mCount.incrementAndGet() + "}")
                .getBytes("UTF-8");
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // For HEAD, -1 tells HttpServer there is no body, so nothing is written afterwards.
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) {
            OutputStream out = ex.getResponseBody();
            out.write(body);
        }
        ex.close();
    }

    private <D extends Serializable> Recorder<D> run(BaseAPIRequest request, Class<D> type, Object tag) throws Exception {
        final Recorder<D> r = new Recorder<D>();
        new APIExecutor().execute(tag, request, type, r);
        // Tagged requests return at once so the test can cancel or interleave them; untagged ones
        // are awaited until a success or failure arrives.
        if (tag == null) {
            Await.until(() -> r.successes.size() + r.failures.size() > 0);
        }
        return r;
    }

    @Test
    public void eachMethodMapsTheJsonModel() throws Exception {
        BaseAPIRequest[] requests = {new APIGetRequest(mBase, "api/items"), new APIPostRequest(mBase, "api/items"),
                new APIPutRequest(mBase, "api/items"), new APIDeleteRequest(mBase, "api/items")};
        String[] methods = {"GET", "POST", "PUT", "DELETE"};
        // Each verb goes to the same path with id=7 and must come back with its own method name;
        // HEAD has no body, so its single success is only counted, read as String.
        for (int i = 0; i < requests.length; i++) {
            Recorder<Reply> r = run(requests[i].addQueryParam("id", 7), Reply.class, null);
            assertEquals(methods[i], r.successes.get(0).method);
        }
        Recorder<String> head = run(new APIHeadRequest(mBase, "api/items"), String.class, null);
        assertEquals(1, head.successes.size());
    }

    @Test
    public void cachedGetAnswersFirstThenTheNetwork() throws Exception {
        Recorder<Reply> first = run(new APIGetRequest(mBase, "api/list").setCacheEnable(true), Reply.class, null);
        assertEquals(1, first.successes.get(0).n);

        // The second identical cached GET answers first from the cache with n=1 and a null header
        // array, then from the network with n=2, so two successes are awaited.
        final Recorder<Reply> second = run(new APIGetRequest(mBase, "api/list").setCacheEnable(true), Reply.class, null);
        Await.until(() -> second.successes.size() == 2);
        assertEquals(1, second.successes.get(0).n);
        assertNull(second.headers.get(0));
        assertEquals(2, second.successes.get(1).n);
    }

    @Test
    public void cancelByTagDropsTheAnswer() throws Exception {
        Object tag = new Object();
        Recorder<Reply> cancelled = run(new APIGetRequest(mBase, "api/slow"), Reply.class, tag);
        // on the main thread loopj cancels on a thread of its own; from another thread it is done on return
        Thread canceller = new Thread(() -> APIExecutor.cancel(tag));
        canceller.start();
        canceller.join();
        // Released only after the cancel has returned, so the slow answer arrives after its
        // request was already cancelled.
        mRelease.countDown();
        // a later request on the same path has its answer; the cancelled one must have none
        run(new APIGetRequest(mBase, "api/slow").addQueryParam("after", 1), Reply.class, null);
        // The main looper is drained twenty times, 5 ms apart, so any callback posted to it would
        // be delivered before the check.
        for (int i = 0; i < 20; i++) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(cancelled.successes.isEmpty());
    }

    @Test
    public void requestsSharingAContextTagEachGetTheirAnswer() throws Exception {
        Object context = RuntimeEnvironment.getApplication();
        // Both requests carry the application as tag; the quick one must finish while the slow one
        // is still held, so neither blocks or replaces the other.
        Recorder<Reply> slow = run(new APIGetRequest(mBase, "api/slow"), Reply.class, context);
        Recorder<Reply> quick = run(new APIGetRequest(mBase, "api/items"), Reply.class, context);
        Await.until(() -> quick.successes.size() == 1);
        mRelease.countDown();
        Await.until(() -> slow.successes.size() == 1);
    }

    @Test
    public void refusedTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        final AtomicInteger refreshes = new AtomicInteger();
        // The handler refreshes synchronously by reporting the token "fresh", the value answer()
        // requires on /secure.
        TokenExceptionProcess.instance().setHandler(new TokenExceptionHandler() {
            @Override
            public void onProcessTokenException() {
            }

            @Override
            public void onRefreshToken() {
                refreshes.incrementAndGet();
                TokenExceptionProcess.instance().onRefreshTokenSuccess("fresh", "refresh", 3600);
            }
        });
        final Recorder<Reply> r = new Recorder<Reply>();
        // Starts with "stale", so the first answer is 401. The executor has to refresh once and
        // replay with the fresh token in both query and header, ending in a success with no
        // failure reported.
        new APIExecutor().execute(new APIGetRequest(mBase, "api/secure").setToken("access_token", "stale"), Reply.class, r);
        Await.until(() -> !r.successes.isEmpty());
        assertEquals(1, refreshes.get());
        assertTrue(r.failures.isEmpty());
    }
}
