/*
 * Tells whether the running Android API level is Froyo (8) or newer.
 */
package com.quavivik.common.util;

import android.os.Build;

public class SystemUtils {

    public static boolean hasFroyo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
}
