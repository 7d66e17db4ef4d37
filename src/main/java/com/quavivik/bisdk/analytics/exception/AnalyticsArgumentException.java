package com.quavivik.bisdk.analytics.exception;

/**
 * Thrown for an argument the kit cannot use (no database, an unknown api code). Unchecked.
 */
public class AnalyticsArgumentException extends RuntimeException {

	/**
	 * The message is all it carries; there is no cause.
	 */
	public AnalyticsArgumentException(String message) {
		super(message);
	}
}
