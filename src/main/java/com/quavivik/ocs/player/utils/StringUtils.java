package com.quavivik.ocs.player.utils;

import java.util.regex.Pattern;

/**
 * String and time helpers of the player. Times are durations ("01:30" is 90 seconds), never clock
 * times, so no time zone is involved.
 */
public class StringUtils {

    private static final Pattern HTML_TAG = Pattern.compile("<[^>]*>");

    /**
     * "mm:ss" or "HH:mm:ss" to milliseconds; the fields are read from the right, so "01:30" gives
     * 90000 with either pattern. Blank or malformed text gives 0.
     */
    public static long getLongFromTimeString(String time, String pattern) {
        if (isBlank(time)) {
            return 0;
        }
        // The pattern is not consulted: "1:02:03" gives ((1 * 60) + 2) * 60 + 3 = 3723 seconds,
        // and "90" gives 90 seconds.
        String[] fields = time.trim().split(":");
        long seconds = 0;
        try {
            for (String field : fields) {
                seconds = seconds * 60 + Long.parseLong(field.trim());
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds * 1000;
    }

    /**
     * Milliseconds to "mm:ss" or "HH:mm:ss". Without an hour field the minutes are not wrapped, so
     * 3723000 ms gives "62:03" as "mm:ss" and "01:02:03" as "HH:mm:ss".
     */
    public static String getTimeString(long millis, String pattern) {
        // Negative input is clamped to zero, giving "00:00".
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        long minutes = pattern.contains("HH") ? (totalSeconds / 60) % 60 : totalSeconds / 60;
        long seconds = totalSeconds % 60;
        return pattern.replace("HH", twoDigits(hours)).replace("mm", twoDigits(minutes)).replace("ss", twoDigits(seconds));
    }

    private static String twoDigits(long value) {
        // Values of 100 or more keep all their digits, so 100 minutes prints as "100".
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    public static boolean isUrl(String text) {
        if (text == null) {
            return false;
        }
        String lower = text.trim().toLowerCase();
        // Only the scheme prefix is checked, ignoring case and surrounding spaces.
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    /**
     * Null-safe trim: null gives "".
     */
    public static String trim(String text) {
        return text == null ? "" : text.trim();
    }

    /**
     * Removes HTML tags and keeps their text: "<b>A</b>. apple" gives "A. apple".
     */
    public static String replaceHtml(String html) {
        // Every "<...>" run is removed; entities such as "&amp;" are left as they are.
        return html == null ? "" : HTML_TAG.matcher(html).replaceAll("");
    }

    public static boolean trimmedEqualsIgnoreCase(String a, String b) {
        // A null on either side gives false, even when both are null.
        return a != null && b != null && a.trim().equalsIgnoreCase(b.trim());
    }
}
