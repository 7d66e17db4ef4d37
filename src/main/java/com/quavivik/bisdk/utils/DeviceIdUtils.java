package com.quavivik.bisdk.utils;

import android.content.Context;

/**
 * The kit's device id: the app's mixed device id (common.util.DeviceIdUtils) at its default length.
 */
public class DeviceIdUtils {

	/**
	 * Returns exactly what the common DeviceIdUtils gives for this context; nothing is stored
	 * here.
	 */
	public static String getDeviceUniqueId(Context context) {
		return com.quavivik.common.util.DeviceIdUtils.getDeviceUniqueId(context);
	}
}
