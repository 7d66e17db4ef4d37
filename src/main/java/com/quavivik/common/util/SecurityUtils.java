/*
 * Hashes text with MD5 through MessageDigest and formats the digest with StringUtils.toHex;
 * ObjectCache names its files with it.
 */
package com.quavivik.common.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SecurityUtils {

    public static class MD5 {

        /**
         * The MD5 of the UTF-8 text as 32 lower-case hex characters.
         */
        public static String get32MD5String(String text) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                return StringUtils.toHex(md5.digest(text.getBytes("UTF-8")));
            } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
                // MD5 and UTF-8 are required on every Java platform, so these checked exceptions
                // are rethrown unchecked instead of declared; a null text throws from getBytes.
                throw new IllegalStateException(e);
            }
        }
    }
}
