/*
 * An HttpServer on a loopback port serves byte arrays held in memory and records each Range
 * header, so tests can check what a client asked for. Flags and holdAfter shape later responses.
 * ignoreRange answers ranged requests in full, and chunked omits the length. A hold stalls a
 * response from byte 0 until release or drop. waitFor idles the main looper between polls so
 * main-thread callbacks can run.
 */
package com.quavivik.download;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: serves files from memory on 127.0.0.1. "Range: bytes=N-" gets 206 and the bytes
 * from N (200 and the whole file when ignoreRange is set); chunked answers with no length; after
 * holdAfter(n) a response from byte 0 stops after n bytes until release(), or drops its connection
 * on drop().
 */
public class LocalFileServer {
    /**
     * Each request for a known file adds its Range header in arrival order, or the text null when
     * none was sent; 404 requests add nothing.
     */
    public final List<String> ranges = new CopyOnWriteArrayList<String>();
    private final Map<String, byte[]> mFiles = new ConcurrentHashMap<String, byte[]>();
    /**
     * The latch is counted down once and never reset, so after the first release, drop or stop
     * every later hold passes straight through.
     */
    private final CountDownLatch mRelease = new CountDownLatch(1);
    private final HttpServer mServer;
    private volatile int mHoldAfter = -1;
    private volatile boolean mDrop;
    public volatile boolean ignoreRange;
    public volatile boolean chunked;

    public LocalFileServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached thread pool lets one held response block without stopping other requests from
        // being served.
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    public String url(String name) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/" + name;
    }

    public String put(String name, byte[] data) {
        mFiles.put("/" + name, data);
        return url(name);
    }

    /** The first byte asked for by the n-th request. */
    public long rangeStart(int request) {
        String range = ranges.get(request);
        // Reads N from bytes=N-, so bytes=16384- gives 16384; call it only for a request that sent
        // a Range header.
        return Long.parseLong(range.substring(6, range.indexOf('-')));
    }

    public void holdAfter(int bytes) {
        mHoldAfter = bytes;
    }

    public void release() {
        mRelease.countDown();
    }

    public void drop() {
        mDrop = true;
        release();
    }

    public void stop() {
        release();
        mServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        boolean drop = false;
        try {
            byte[] data = mFiles.get(exchange.getRequestURI().getPath());
            if (data == null) {
                exchange.sendResponseHeaders(404, 9);
                exchange.getResponseBody().write("not found".getBytes());
                return;
            }
            String range = exchange.getRequestHeaders().getFirst("Range");
            ranges.add(String.valueOf(range));
            range = ignoreRange ? null : range;
            // substring(6) skips the six characters of bytes=, and the number runs up to the dash.
            int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.indexOf('-')));
            if (range != null) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
            }
            // A length of 0 tells HttpServer to use chunked encoding; otherwise the length is what
            // remains from the start byte, so 65536 from 16384 gives 49152.
            exchange.sendResponseHeaders(range == null ? 200 : 206, chunked ? 0 : data.length - from);
            OutputStream out = exchange.getResponseBody();
            int hold = mHoldAfter;
            // Only a response that starts at byte 0 of a file longer than the hold is stalled, so
            // a ranged resume is never held.
            if (hold > 0 && from == 0 && hold < data.length) {
                out.write(data, 0, hold);
                out.flush();
                mRelease.await(20, TimeUnit.SECONDS);
                drop = mDrop;
                if (drop) {
                    // the server closes the connection of a handler that throws
                    throw new IllegalStateException("connection dropped");
                }
                // After release the rest is written from the hold point, so the body still arrives
                // whole.
                from = hold;
            }
            out.write(data, from, data.length - from);
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            // A dropped exchange is not closed here, so the thrown exception ends the connection
            // before the body is complete.
            if (!drop) {
                exchange.close();
            }
        }
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }
}
