/*
 * Holds the preference key for the lesson download directory and its empty default.
 */
package com.quavivik.ocs.download;

public class OCSDownloadConfig {
    /**
     * 存放课文下载内容的目录
     */
    public static final String PREF_DOWNLOAD_STORE_DIR = "download_store_dir";
    public static final String DEF_DOWNLOADSTORE_DIR = "";
}
