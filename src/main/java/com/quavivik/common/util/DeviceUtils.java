/*
 * Reads device ids, build facts and the app's own package version from Android services, turning
 * null or thrown results into "" (or 0 for the version code) so callers need no null checks. Each
 * id has its own source: ANDROID_ID from Settings.Secure, the IMEI from TelephonyManager, the MAC
 * from WifiManager and the serial from Build. getDeviceID hands off to DeviceIdUtils in this
 * package.
 */
package com.quavivik.common.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device and app facts. Ids the platform refuses (no permission, no radio) come back as "".
 */
public class DeviceUtils {

    public static String getOriginalDeviceId(Context context) {
        // Settings.Secure gives null when no value is set; that becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        // getDeviceId can throw without the phone-state permission; the catch turns any exception
        // into "".
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getWifiMac(Context context) {
        try {
            // The lookup goes through the application context; any exception on the way, a missing
            // permission included, gives "".
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wm == null ? null : wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static String getSerialnum() {
        return Build.SERIAL == null ? "" : Build.SERIAL;
    }

    public static String getDeviceID(Context context) {
        return DeviceIdUtils.getDeviceUniqueId(context);
    }

    /**
     * Build.MODEL and Build.VERSION.RELEASE are passed through without the "" mapping.
     */
    public static String getPhoneType() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /**
     * Asks PackageManager for the app's own package with no extra flags; NameNotFoundException
     * gives null, which the two getters turn into "" and 0.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
