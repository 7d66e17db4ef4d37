/*
 * Builds two user-agent strings and caches them in static fields. One is a device agent made of
 * model, OS version and device ID. The other is a header agent that wraps it with the package
 * name, version name and version code. On its first successful run, genHeadUserAgent also calls
 * genUserAgent. The getters return whatever was last generated.
 */
package com.quavivik.ocs.player;

import android.content.Context;
import android.os.Build;

import com.quavivik.common.util.DeviceUtils;

public class OCSPlayerConfig {

	/** 播放中是否屏幕常亮 */
	public static boolean SCREEN_ALWAYS_ON = true;
	
	/** user_agent */
	private static String USER_AGENT = "";
	
	private static String HEAD_USER_AGENT = "";
	
	/**
	 * Format pattern whose single %s takes the package name; the OS release is fixed when the
	 * class loads.
	 */
	private static final String AGENT = "HJApp/Android/" + Build.VERSION.RELEASE + "/%s/";
	
	public static String getUserAgent(){
		return USER_AGENT;
	}
	
	public static String getHeadUserAgent(){
		return HEAD_USER_AGENT;
	}
	
	public static String genUserAgent(Context ctx){
		String deviceId = DeviceUtils.getDeviceID(ctx);
		USER_AGENT = Build.MODEL + "/android/" + DeviceUtils.getOSVersion() + "/" + deviceId;
		return USER_AGENT;
	}
	
	public static String genHeadUserAgent(Context ctx){
		// 已生成过或无法生成时直接返回缓存值
		if ((HEAD_USER_AGENT != null && HEAD_USER_AGENT.length() > 0) || ctx == null) {
			return HEAD_USER_AGENT;
		}
		// E.g. package com.example, version 2.1, code 30 gives ".../com.example/2.1.30
		// [model/android/os/id]".
		StringBuilder builder = new StringBuilder(String.format(AGENT, ctx.getPackageName()));
        if (ctx != null) {
            builder.append(DeviceUtils.getVersionName(ctx)).append(".").append(DeviceUtils.getVersionCode(ctx)).append(" [")
                    .append(genUserAgent(ctx)).append("]");
        }
        HEAD_USER_AGENT = builder.toString();
        return HEAD_USER_AGENT;
	}
}
