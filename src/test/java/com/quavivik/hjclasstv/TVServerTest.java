/*
 * Runs a TVServer built with port 0, with key and search callbacks that record each call as text,
 * and queries it over HTTP on 127.0.0.1. The get helper returns the status code and keeps a 200's
 * body in a field for the next assert. The test checks /ping's JSON reply. It also checks that
 * act=key and act=search each reach their callback with their parameter, and that an unknown act
 * or path gets 400 and reaches neither.
 */
package com.quavivik.hjclasstv;

import com.quavivik.hjclasstv.server.TVServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** TVServer's endpoints, asked over HTTP on 127.0.0.1. */
public class TVServerTest {
    private TVServer server;
    private final List<String> calls = new ArrayList<String>();
    private String body;

    @Before
    public void setUp() throws Exception {
        // The URLs use getListeningPort, not this 0.
        server = new TVServer(0);
        server.setKeyCallback((s, keyCode) -> calls.add("key " + keyCode));
        server.setSearchCallback((s, keyword) -> calls.add("search " + keyword));
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sets body as a side effect, so each assert on body refers to the most recent get.
     */
    private int get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getListeningPort() + path).openConnection();
        try {
            int code = conn.getResponseCode();
            // Only a 200's body is read, since HttpURLConnection's getInputStream throws for 4xx
            // codes; any other code leaves body null.
            body = code == 200 ? new String(conn.getInputStream().readAllBytes(), "UTF-8") : null;
            return code;
        } finally {
            conn.disconnect();
        }
    }

    @Test
    public void endpointsReachTheirCallbacks() throws Exception {
        assertEquals(200, get("/ping"));
        assertEquals("{\"result\":\"OK\"}", body);
        assertEquals(200, get("/quavivik?act=key&keycode=21"));
        assertEquals(200, get("/quavivik?act=search&keyword=hello"));
        assertEquals(400, get("/quavivik?act=other"));
        assertEquals(400, get("/elsewhere"));
        // Exactly two calls were recorded, so neither 400 request reached a callback.
        assertEquals(2, calls.size());
        assertEquals("key 21", calls.get(0));
        assertEquals("search hello", calls.get(1));
    }
}
