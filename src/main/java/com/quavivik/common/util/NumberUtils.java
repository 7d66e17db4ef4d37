package com.quavivik.common.util;

public class NumberUtils {

    public static String toString(long value) {
        return String.valueOf(value);
    }

    /**
     * Parses a long; null or malformed text gives 0.
     */
    public static long toLong(String value) {
        try {
            // Surrounding spaces are allowed. A null value throws NullPointerException, which the
            // catch turns into 0.
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
