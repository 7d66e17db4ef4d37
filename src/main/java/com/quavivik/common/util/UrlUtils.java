package com.quavivik.common.util;

import java.net.URI;

public class UrlUtils {

    /**
     * True for an absolute http or https URL with a host.
     */
    public static boolean isHttpUrl(String url) {
        if (url == null) {
            return false;
        }
        try {
            // Leading and trailing spaces are ignored; text that URI rejects gives false.
            URI uri = new URI(url.trim());
            String scheme = uri.getScheme();
            // Scheme case is ignored. "http:foo" has no host and is rejected.
            return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) && uri.getHost() != null;
        } catch (Exception e) {
            return false;
        }
    }
}
