/*
 * Gathers app and device identity values once in configure and keeps them on one shared instance,
 * which the getters then return and which are null until configure has run. The device id is
 * reconciled across three sources: the SharedDatabase key "common_device_id", a freshly generated
 * id, and the id that StorageUtils keeps next to a UUID. When the StorageUtils id is non-empty and
 * differs from the database value, it wins and is written back to the database. configure also
 * stores whether WRITE_EXTERNAL_STORAGE is granted, and avaliable answers from that stored flag.
 */
package com.quavivik.bisdk.analytics.creator;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.bisdk.utils.AnalyticsBaseInfo;
import com.quavivik.bisdk.utils.DeviceIdUtils;
import com.quavivik.bisdk.utils.StorageUtils;

import java.util.UUID;

public class PersistentDataCreator {

	private String appKey;
	private String channel;
	private String osVersion;
	private String appVersion;
	private String deviceId;
	private String resolution;
	private String deviceName;
	private String mccmnc;
	private String imsi;
	private String imei;
	private String packageName;
	private String uuid;
	
	/**
	 * Created eagerly when the class loads, so instance() never returns null, but its fields stay
	 * empty until configure is called.
	 */
	private static PersistentDataCreator sInstance = new PersistentDataCreator();
	
	private PersistentDataCreator() {
	}
	
	public static PersistentDataCreator instance(){
		return sInstance;
	}
	
	public void configure(Context context) {
		
		appKey = AnalyticsBaseInfo.getAppKey(context.getApplicationContext());
		channel = AnalyticsBaseInfo.getChannelId(context.getApplicationContext());
		osVersion = AnalyticsBaseInfo.getOsVersion();
		appVersion = AnalyticsBaseInfo.getAppVersion(context.getApplicationContext());
		// An empty or missing stored id counts as absent, so a new one is generated and saved for
		// the next launch.
		deviceId = SharedDatabase.instance().getString("common_device_id", "");
		if (TextUtils.isEmpty(deviceId)) {
			deviceId = DeviceIdUtils.getDeviceUniqueId(context.getApplicationContext());
			SharedDatabase.instance().put("common_device_id", deviceId);
		}
		// A null result means no UUID record exists yet, so a random UUID is created and written
		// along with the current device id.
		String[] uuids = StorageUtils.readUUID();
		if(uuids == null){
			uuid = UUID.randomUUID().toString();
			StorageUtils.writeUUID(uuid, deviceId);
		}
		else{
			// Element 0 is the UUID and element 1 a device id, so the array must have at least two
			// elements.
			uuid = uuids[0];
			// A non-empty stored device id that differs replaces the database value and is
			// persisted, so the pair read back later keeps the same id.
			if(!TextUtils.isEmpty(uuids[1]) && !deviceId.equals(uuids[1])){
				deviceId = uuids[1];
				SharedDatabase.instance().put("common_device_id", deviceId);
			}
		}
		resolution = AnalyticsBaseInfo.getDeviceResolution(context.getApplicationContext());
		deviceName = AnalyticsBaseInfo.getDeviceName();
		mccmnc = AnalyticsBaseInfo.getMCCMNC(context.getApplicationContext());
		imsi = AnalyticsBaseInfo.getImsi(context.getApplicationContext());
		imei = AnalyticsBaseInfo.getIMEI(context.getApplicationContext());
		packageName = context.getPackageName();
		checkPermission(context);
	}
	
	protected void checkPermission(Context context){
		PackageManager pm = context.getPackageManager();
		boolean permission = (PackageManager.PERMISSION_GRANTED ==
				pm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName()));

		// The permission name is the storage key, so avaliable must be passed the same string to
		// read this flag back.
		SharedDatabase.instance().put("android.permission.WRITE_EXTERNAL_STORAGE", permission);
	}
	
	/**
	 * Returns false for any name that has no stored flag.
	 */
	public boolean avaliable(String permission){
		return SharedDatabase.instance().getBoolean(permission, false);
	}

	public String getAppKey() {
		return appKey;
	}

	public String getChannel() {
		return channel;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}


	public String getResolution() {
		return resolution;
	}


	public String getDeviceName() {
		return deviceName;
	}


	public String getMccmnc() {
		return mccmnc;
	}

	public String getImsi() {
		return imsi;
	}

    public String getImei() {
        return imei;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUuid() {
		return uuid;
	}
}
