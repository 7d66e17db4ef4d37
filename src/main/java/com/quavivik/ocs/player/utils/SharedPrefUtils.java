/*
 * Reads and writes string preferences in one private preferences file through the runtime's
 * context. Each call fetches the preferences again, and each write commits before returning.
 */
package com.quavivik.ocs.player.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavivik.OCSRunTime;

/**
 * The player's preferences, reached through the runtime's context so callers need none.
 */
public class SharedPrefUtils {

    private static final String PREFS_NAME = "ocs_player";

    private static SharedPreferences getPrefs() {
        return OCSRunTime.instance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        // commit() writes to disk on the calling thread before it returns, so a getString right
        // after sees the new value.
        getPrefs().edit().putString(key, value).commit();
    }

    public static void remove(String key) {
        getPrefs().edit().remove(key).commit();
    }
}
