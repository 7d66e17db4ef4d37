package com.quavivik.common.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.SyncHttpClient;

public class HttpConnectionFactory {

    /**
     * Created on first use under the class lock and shared by the whole process.
     */
    private static AsyncHttpClient sDefaultHttpClient;

    /**
     * A new client on every call, so a caller may set its own headers and proxy on it.
     */
    public static AsyncHttpClient newHttpClientInstance() {
        return new AsyncHttpClient();
    }

    /**
     * A shared synchronous client: a request returns once its response has been handled.
     */
    public static synchronized AsyncHttpClient getDefaultHttpClient() {
        if (sDefaultHttpClient == null) {
            // Typed as AsyncHttpClient but is a SyncHttpClient, so each request blocks the calling
            // thread.
            sDefaultHttpClient = new SyncHttpClient();
        }
        return sDefaultHttpClient;
    }
}
