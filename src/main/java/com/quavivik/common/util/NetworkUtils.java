/*
 * Classifies the active connection: type maps it to one of five ordered constants, while
 * isNetWorkAvailable only checks that a connected network exists. Both go through
 * getActiveNetworkInfo, which returns null for a null Context or a missing ConnectivityManager, so
 * those cases read as no network.
 */
package com.quavivik.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    /** No network. */
    public static final int TYPE_NONE = -1;
    /** A connection of another kind. */
    public static final int TYPE_OTHER = 0;
    /** A slow (2G) mobile connection. */
    public static final int TYPE_MOBILE_2G = 1;
    /** A faster mobile connection. */
    public static final int TYPE_MOBILE = 2;
    /** WiFi or ethernet. */
    public static final int TYPE_WIFI = 10;

    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * The kind of the active connection; the values are ordered from none to the fastest.
     */
    @SuppressWarnings("deprecation")
    public static int type(Context context) {
        // The constants rise with speed, so callers can compare them: type(context) >= TYPE_MOBILE
        // holds for faster mobile (2) and WiFi (10) but not for 2G (1) or no network (-1).
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        // Ethernet counts as WiFi; any other transport falls to TYPE_OTHER (0).
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
            case ConnectivityManager.TYPE_ETHERNET:
                return TYPE_WIFI;
            case ConnectivityManager.TYPE_MOBILE:
                // Only the five listed subtypes count as 2G; every other subtype, unknown ones
                // included, is reported as TYPE_MOBILE.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return TYPE_MOBILE_2G;
                    default:
                        return TYPE_MOBILE;
                }
            default:
                return TYPE_OTHER;
        }
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        // A null context gives null, so type returns TYPE_NONE instead of throwing.
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
