package com.quavivik.bisdk.utils.crypto;

/**
 * Thrown when a hidden string of the kit cannot be decrypted.
 */
public class AnalyticsCryptoException extends Exception {

	/**
	 * Checked, so every caller of decrypt must catch or declare it.
	 */
	public AnalyticsCryptoException(String message) {
		super(message);
	}
}
