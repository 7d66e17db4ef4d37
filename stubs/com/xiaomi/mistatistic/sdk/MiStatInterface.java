/*
 * Stand-in for the Xiaomi statistics SDK (MiStatInterface), which no public repository serves:
 * only the members the app calls. It records each count event and each page visit with its
 * duration in the system log under the tag "MiStatInterface", and sends nothing anywhere.
 */
package com.xiaomi.mistatistic.sdk;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class MiStatInterface {

    public static final String TAG = "MiStatInterface";

    private static final Map<String, Long> sPageStarts = new HashMap<String, Long>();

    public static void recordPageStart(Context context, String pageName) {
        synchronized (sPageStarts) {
            sPageStarts.put(pageName, SystemClock.elapsedRealtime());
        }
        Log.i(TAG, "page start " + pageName);
    }

    public static void recordPageEnd(Context context, String pageName) {
        Long start;
        synchronized (sPageStarts) {
            start = sPageStarts.remove(pageName);
        }
        if (start == null) {
            Log.w(TAG, "page end without a start: " + pageName);
        } else {
            Log.i(TAG, "page end " + pageName + " after " + (SystemClock.elapsedRealtime() - start) + " ms");
        }
    }

    public static void recordCountEvent(String category, String key) {
        recordCountEvent(category, key, null);
    }

    public static void recordCountEvent(String category, String key, HashMap<String, String> params) {
        Log.i(TAG, "count " + category + " " + key + (params == null ? "" : " " + params));
    }
}
