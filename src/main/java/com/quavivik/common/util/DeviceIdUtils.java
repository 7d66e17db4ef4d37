/*
 * Derives a device identifier: the original device id, IMEI, Wi-Fi MAC and serial number from
 * DeviceUtils are concatenated once and cached, then each request hashes that string with MD5 and
 * returns a hex string cut to the requested length.
 */
package com.quavivik.common.util;

import android.content.Context;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 设备ID工具
 * 采用的已有ID包括原始设备ID、IMEI(国际移动设备识别码)、Mac、序列号
 *
 */
public class DeviceIdUtils {
    /**
     * Concatenated raw identifiers, built on the first call and reused by every later call
     * whatever length it asks for.
     */
    private static String mDeviceId;

    /**
     * Takes enough trailing MD5 bytes for outLen hex digits at two per byte, zero-padding beyond
     * the 16 digest bytes; for the default 23 that is (23+1)/2 = 12 bytes, the last 12 of the
     * digest, trimmed to 23 characters. An outLen of 0 or less gives an empty string.
     */
    private static String convertID(String mixedId, int outLen) {
        String result = "";
        if (outLen <= 0) {
            return result;
        }
        int neededByteLen = (outLen + 1) / 2;
        byte[] newBytes = new byte[neededByteLen];
        byte[] md5Bytes = baseEncrypt2md5(mixedId);
        int arrayLen = md5Bytes.length;
        if (neededByteLen <= arrayLen) {
            int offset = arrayLen - neededByteLen;
            System.arraycopy(md5Bytes, offset, newBytes, 0, neededByteLen);
        } else {
            System.arraycopy(md5Bytes, 0, newBytes, 0, arrayLen);
            for (int i = 0; i < neededByteLen - arrayLen; i++) {
                newBytes[arrayLen + i] = 0;
            }
        }
        String rt = StringUtils.toHex(newBytes);
        result = rt.substring(0, outLen);
        return result;
    }

    /**
     * 对字符串MD5加密算法
     *
     * @param inStr
     * @return
     */
    private static byte[] baseEncrypt2md5(String inStr) {
        MessageDigest md5;
        byte[] outBytes = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so for non-ASCII input the digest
            // depends on it.
            md5.update(inStr.getBytes());
            outBytes = md5.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return outBytes;
    }

    /**
     * 获取设备混合ID
     *
     * @param context
     * @param outLens 字符串输出长度(默认23，小于0按0处理)
     * @return
     */
    public static String getDeviceUniqueId(Context context, int... outLens) {
        if (TextUtils.isEmpty(mDeviceId)) {
            String deviceId = DeviceUtils.getOriginalDeviceId(context);
            String telId = DeviceUtils.getIMEI(context);
            String mac = DeviceUtils.getWifiMac(context);
            String serialnum = DeviceUtils.getSerialnum();
            mDeviceId = deviceId + telId + mac + serialnum;
        }
        // Only the first vararg counts; if it is omitted the length is 23, and a negative value
        // becomes 0, which yields an empty string.
        int outlen = 23;
        if (outLens != null && outLens.length > 0) {
            outlen = outLens[0];
            if (outlen < 0) {
                outlen = 0;
            }
        }
        return convertID(mDeviceId, outlen);
    }

}
