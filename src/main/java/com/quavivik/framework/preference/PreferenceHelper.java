/*
 * Static access to one private preferences file. Every getter and setter uses the field that init
 * fills, so init must run first. Writes go through apply.
 */
package com.quavivik.framework.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's SharedPreferences file "preference_helper", set up once by init().
 */
public class PreferenceHelper {

    private static final String PREF_NAME = "preference_helper";

    private static SharedPreferences sPreferences;

    public static void init(Context context) {
        // The application context is used, so the static field holds no activity.
        sPreferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sPreferences.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPreferences.edit().putString(key, value).apply();
    }

    public static void remove(String key) {
        sPreferences.edit().remove(key).apply();
    }
}
