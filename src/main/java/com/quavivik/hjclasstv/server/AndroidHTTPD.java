/*
 * NanoHTTPD subclass that only forwards the port, plus a public Response whose constructor passes
 * its four arguments straight up and a Status enum with two codes, 200 and 400, for building
 * replies.
 */
package com.quavivik.hjclasstv.server;

import java.io.InputStream;

import fi.iki.elonen.NanoHTTPD;

/**
 * NanoHTTPD with the names TVServer uses: a public nested Response with the four-argument
 * constructor and its own Response.Status.
 */
public class AndroidHTTPD extends NanoHTTPD {

    public AndroidHTTPD(int port) {
        super(port);
    }

    public static class Response extends NanoHTTPD.Response {

        public Response(IStatus status, String mimeType, InputStream data, long totalBytes) {
            super(status, mimeType, data, totalBytes);
        }

        public enum Status implements NanoHTTPD.Response.IStatus {
            OK(200, "OK"),
            BAD_REQUEST(400, "Bad Request");

            private final int requestStatus;
            private final String description;

            Status(int requestStatus, String description) {
                this.requestStatus = requestStatus;
                this.description = description;
            }

            @Override
            public String getDescription() {
                // Status line text: OK gives "200 OK" and BAD_REQUEST gives "400 Bad Request"; the
                // leading empty string turns the int into text.
                return "" + requestStatus + " " + description;
            }

            @Override
            public int getRequestStatus() {
                return requestStatus;
            }
        }
    }
}
