package com.quavivik.bisdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether reports can be sent now.
 */
public class NetworkUtils {

	/**
	 * Zero means available, so compare against these constants instead of reading the result as a
	 * boolean.
	 */
	public static final int NETWORK_AVAILABLE = 0;
	public static final int NETWORK_UNAVAILABLE = 1;

	/**
	 * NETWORK_UNAVAILABLE without a connection, or when onlyWifi is set and the connection is not
	 * wifi; NETWORK_AVAILABLE otherwise.
	 */
	public static int isNetworkAvailable(Context context, boolean onlyWifi) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager counts as no connection instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return NETWORK_UNAVAILABLE;
		}
		// With onlyWifi set, mobile and ethernet connections both count as unavailable.
		if (onlyWifi && info.getType() != ConnectivityManager.TYPE_WIFI) {
			return NETWORK_UNAVAILABLE;
		}
		return NETWORK_AVAILABLE;
	}
}
