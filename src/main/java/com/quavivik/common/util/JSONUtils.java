/*
 * Wraps one shared Gson instance: parsing into a Class or into a generic Type such as a list of
 * items, and writing any object as JSON.
 */
package com.quavivik.common.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON through Gson. Parsing gives null for null or malformed input.
 */
public class JSONUtils {

    private static final Gson sGson = new Gson();

    public static <T> T fromJsonString(String json, Class<T> classOfT) {
        try {
            // Any exception, a syntax error or a type mismatch alike, becomes null, so null means
            // either no input or bad input.
            return json == null ? null : sGson.fromJson(json, classOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T fromJsonString(String json, Type typeOfT) {
        try {
            return json == null ? null : sGson.<T>fromJson(json, typeOfT);
        } catch (Exception e) {
            return null;
        }
    }

    public static String toJsonString(Object object) {
        // Not guarded: Gson writes a null object as the text "null".
        return sGson.toJson(object);
    }
}
