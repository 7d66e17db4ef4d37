/*
 * Recognises Xiaomi TV boxes from the lower-cased Build.MODEL string, logging each result at error
 * level, and checks whether external storage is mounted.
 */
package com.quavivik;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

/**
 * 小米盒子辨别工具类
 */
public class XiaomiUtils {

    /*
     * 小米盒子
     */
    public static boolean isXiaomiBox() {

        boolean ret = (Build.MODEL.toLowerCase().contains("mibox"));
        Log.e("XiaomiUtils", "XiaomiUtils => " + ret);
        return ret;
    }

    /*
     * 小米盒子3（型号以mibox或mitv开头，或包含mibox3）
     */
    public static boolean isXiaomiBox3() {

        Log.e("XiaomiUtils", "PRODUCT.MODULE => " + Build.MODEL.toLowerCase());

        // For example, a model "MiBOX3" lower-cases to "mibox3" and matches, and any model
        // starting with "mitv" also counts.
        boolean ret = (Build.MODEL.toLowerCase().contains("mibox3") || Build.MODEL.toLowerCase().startsWith("mibox") || Build.MODEL.toLowerCase().startsWith("mitv"));
        Log.e("XiaomiUtils", "XiaomiUtils => " + ret);
        return ret;
    }

    public static boolean isSDCardExists() {
        // A read-only mount reports a different state, so this returns false for it.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
