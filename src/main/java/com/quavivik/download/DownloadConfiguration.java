package com.quavivik.download;

/**
 * Connection settings of every DownloadTask. No proxy host means a direct connection.
 */
public class DownloadConfiguration {

	/**
	 * In milliseconds: 15 s to connect, 30 s to wait for the response.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;

	private static final int RESPONSE_TIMEOUT = 30 * 1000;

	public static String getProxyHost() {
		return null;
	}

	public static int getProxyPort() {
		return -1;
	}

	public static int getConnectTimeout() {
		return CONNECT_TIMEOUT;
	}

	public static int getResponseTimeout() {
		return RESPONSE_TIMEOUT;
	}
}
