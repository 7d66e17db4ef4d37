package com.quavivik.bisdk.utils.crypto;

/**
 * Decrypts the kit's hidden hosts and paths (WEBApiUrl). The cipher and its key are not part of
 * this source, so nothing is decrypted: every call throws, and the kit records without reaching
 * its hosts.
 */
public class AnalyticsCrypto {

	/**
	 * Both arguments are ignored, so callers must always handle the exception.
	 */
	public static String decrypt(String key, String mixed) throws AnalyticsCryptoException {
		throw new AnalyticsCryptoException("no decryption available for the hidden analytics strings");
	}
}
