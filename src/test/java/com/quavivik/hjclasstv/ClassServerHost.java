package com.quavivik.hjclasstv;

import com.quavivik.hjclasstv.api.API;

import java.io.File;
import java.io.IOException;

import classserver.ClassServer;

/** Starts the class server stand-in on 127.0.0.1 (a free port) and points API's base URLs at it. */
public final class ClassServerHost {
    public static ClassServer start() throws IOException {
        ClassServer server = new ClassServer(new File("stubs/classserver/data"), 0);
        server.start();
        API.INSTANCE.setBASE_URL_4(server.base() + "mobile/4.0/");
        API.INSTANCE.setBASE_URL_3(server.base() + "mobile/3.0/");
        API.INSTANCE.setBASE_URL_APP(server.base() + "mobileapp/");
        API.INSTANCE.setBASE_URL_QRCODE(server.base() + "app/qrcode?ipHost=");
        return server;
    }
}
