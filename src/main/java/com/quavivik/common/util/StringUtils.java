/*
 * Small string helpers: the file name in a URL, lower-case hex of bytes, and joining parts with a
 * separator.
 */
package com.quavivik.common.util;

public class StringUtils {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The last path segment of a URL, without its query or fragment.
     */
    public static String getFileNameFromUrl(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Two lower-case hex characters per byte.
     */
    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The shift brings down the high nibble and the mask drops the sign bits a negative
            // byte carries: byte -1 (0xff) gives "ff", 10 gives "0a".
            sb.append(HEX[(b >> 4) & 0x0f]).append(HEX[b & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * join("-", "a", "b") gives "a-b"; no parts give "", and a null part shows as "null".
     */
    public static String join(String separator, String... parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(separator);
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }
}
