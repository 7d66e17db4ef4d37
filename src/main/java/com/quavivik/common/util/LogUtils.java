/*
 * Writes to Logcat; d and e use the fixed "quavivik" tag, i takes the caller's tag.
 */
package com.quavivik.common.util;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "quavivik";

    public static void i(String tag, String msg) {
        // String.valueOf passes a null message on as the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
