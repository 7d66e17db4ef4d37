package com.quavivik.common.storage;

/**
 * MIME types written to the downloads table.
 */
public class MIMEType {

    /** A lesson package of the offline courseware. */
    public static final String OCS = "application/ocs";
}
