/*
 * Integer error codes for downloads, each constant a distinct value from 0 to 13. ERROR_SUCCESS is
 * 0, the same value the downloads table gives error_code by default, so a new row reads as having
 * no error.
 */
package com.quavivik.download;

public class DownloadError {
	
	public static final int ERROR_SUCCESS = 0;
	
	public static final int ERROR_UNKNOWN = 1;
	
	public static final int ERROR_NETWORK = 2;
	
	public static final int ERROR_IO = 3;
	
	public static final int ERROR_TIMEOUT = 4;
	
	public static final int ERROR_NOMEMORY = 5;
	
	public static final int ERROR_DUPLICATE_DOWNLOAD = 6;
	
	public static final int ERROR_FILE_EXIST = 7;
	
	public static final int ERROR_SDCARD_INVALID = 8;
	
	public static final int ERROR_SDCARD_FULL = 9;
	
	public static final int ERROR_INVALID_URL = 10;
	
	public static final int ERROR_UNZIP = 11;
	
	public static final int ERROR_DECODE = 12;
	
	public static final int ERROR_NETWORK_DISALLOW = 13;
}
