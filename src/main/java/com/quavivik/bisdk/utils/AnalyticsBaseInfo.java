/*
 * Stateless static helpers, each reading one source: the package's manifest meta-data, Build
 * constants, a system service, the kit's SharedDatabase, a system property or DeviceUtils. They
 * keep nothing between calls, so each call reads the current value. Most of them need a Context to
 * reach the system services.
 */
package com.quavivik.bisdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.quavivik.bisdk.analytics.constant.SdkConstants;
import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.common.util.DeviceUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the app and device values a record carries. Values the app may not read (no permission,
 * no such hardware) come back empty.
 */
public class AnalyticsBaseInfo {

	public static String getAppKey(Context context) {
		return getMetaData(context, SdkConstants.META_APPKEY);
	}

	public static String getChannelId(Context context) {
		return getMetaData(context, SdkConstants.META_CHANNEL_ID);
	}

	private static String getMetaData(Context context, String name) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A missing meta-data block and a missing name both give null here, and so "". A
			// non-string value such as an integer comes back through toString, so 5 becomes "5".
			Object value = info.metaData == null ? null : info.metaData.get(name);
			return value == null ? "" : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getOsVersion() {
		return DeviceUtils.getOSVersion();
	}

	public static String getAppVersion(Context context) {
		return DeviceUtils.getVersionName(context);
	}

	/**
	 * Width x height in pixels, for example "1920x1080".
	 */
	public static String getDeviceResolution(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels + "x" + metrics.heightPixels;
	}

	public static String getDeviceName() {
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getMCCMNC(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// With no telephony service this gives ""; otherwise it gives the SIM operator code as the
		// manager reports it.
		return tm == null ? "" : tm.getSimOperator();
	}

	public static String getImsi(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tm == null ? "" : tm.getSubscriberId();
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getIMEI(Context context) {
		return DeviceUtils.getIMEI(context);
	}

	/**
	 * Takes a null Context (no Context configured yet) and then returns "".
	 */
	public static String getWifiMac(Context context) {
		return context == null ? "" : DeviceUtils.getWifiMac(context);
	}

	/**
	 * "wifi", "mobile", "other" for another connection, "none" without one.
	 */
	public static String getNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// No active network and a network that is not yet connected both count as none.
		if (info == null || !info.isConnected()) {
			return "none";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
	}

	public static String getUserId() {
		// Before SharedDatabase.init this is also "", because reads then return their defaults.
		return SharedDatabase.instance().getString(SdkConstants.PREFERENCE_KEY_USER_ID, "");
	}

	public static String getTime(long timestamp) {
		// A new formatter is made on each call because SimpleDateFormat must not be shared across
		// threads. It uses the device's time zone, so in a UTC zone a timestamp of 0 gives
		// 1970-01-01 00:00:00.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(timestamp));
	}

	public static String getSerialnum() {
		return DeviceUtils.getSerialnum();
	}

	/**
	 * The serial number as the system property ro.serialno holds it.
	 */
	public static String getSerial() {
		try {
			// android.os.SystemProperties is not public API, so it is reached by reflection. A
			// missing class or method, or any other failure, gives "".
			Class<?> properties = Class.forName("android.os.SystemProperties");
			return (String) properties.getMethod("get", String.class, String.class).invoke(null, "ro.serialno", "");
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean haveBT(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH);
	}

	public static boolean haveGPS(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}

	public static boolean haveWifi(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_WIFI);
	}

	public static boolean haveGravity(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_ACCELEROMETER);
	}

	public static boolean isRooted() {
		// True when an su binary exists at either of the two paths checked; no other location is
		// looked at.
		return new File("/system/bin/su").exists() || new File("/system/xbin/su").exists();
	}

	/**
	 * The last known location of any provider, or null.
	 */
	public static Location getLocation(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm == null) {
			return null;
		}
		try {
			// Only enabled providers are asked, in the order the manager lists them. The first one
			// with a stored fix wins, however old that fix is.
			for (String provider : lm.getProviders(true)) {
				Location location = lm.getLastKnownLocation(provider);
				if (location != null) {
					return location;
				}
			}
		} catch (SecurityException e) {
			// no location permission
		}
		return null;
	}
}
