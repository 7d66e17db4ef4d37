/*
 * Extends the base download status codes with later stages numbered 300 to 307: pending, running
 * and error codes for unzip and for decode, an unzip-complete code and a final all-complete code.
 */
package com.quavivik.ocs.download;

import com.quavivik.download.DownloadStatus;

@SuppressWarnings("unused")
public class OCSDownloadStatus extends DownloadStatus {
	public static final int STATUS_PENDING_UNZIP = 300;
	public static final int STATUS_UNZIP = 301;
	public static final int STATUS_UNZIP_COMPLETE = 302;
	public static final int STATUS_UNZIP_ERROR = 303;
	public static final int STATUS_DECODE = 304;
	public static final int STATUS_ALL_COMPLETE = 305;
	public static final int STATUS_DECODE_ERROR = 306;
	/**
	 * Numbered last although decoding waits in this state before STATUS_DECODE, so the numeric
	 * order of these codes does not follow stage order.
	 */
	public static final int STATUS_PENDING_DECODE = 307;
}
