/*
 * The base of every record model. The copy constructor lets one filled instance seed each record
 * type, subclasses extend toJson with their own keys, and toString turns the result into the
 * stored text.
 */
package com.quavivik.bisdk.model.reporter;

import com.quavivik.bisdk.analytics.IReportInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields every record carries (app, device, network, user, time). toString() is the record's
 * stored form: a JSON object of the fields that are set.
 */
public class CommonInfo implements IReportInfo {
	private String appkey;
	private String osVersion;
	private String deviceId;
	private String resolution;
	private String deviceName;
	private String appVersion;
	private String network;
	private String userId;
	private String mccmnc;
	private String channel;
	private String time;
	private long timestamp;
	/**
	 * Written under the key used_alias.
	 */
	private boolean usedAlais;

	public CommonInfo() {
	}

	/**
	 * Copies each of the thirteen fields, so later setters on either object leave the other
	 * unchanged. It is protected, so only subclasses and this package reach it.
	 */
	protected CommonInfo(CommonInfo common) {
		appkey = common.appkey;
		osVersion = common.osVersion;
		deviceId = common.deviceId;
		resolution = common.resolution;
		deviceName = common.deviceName;
		appVersion = common.appVersion;
		network = common.network;
		userId = common.userId;
		mccmnc = common.mccmnc;
		channel = common.channel;
		time = common.time;
		timestamp = common.timestamp;
		usedAlais = common.usedAlais;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setResolution(String resolution) {
		this.resolution = resolution;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setNetwork(String network) {
		this.network = network;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setMccmnc(String mccmnc) {
		this.mccmnc = mccmnc;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setUsedAlais(boolean usedAlais) {
		this.usedAlais = usedAlais;
	}

	/**
	 * Subclasses add their own fields to the object this returns.
	 */
	protected JSONObject toJson() throws JSONException {
		// A fresh object on each call, so every toString builds it again from the current field
		// values.
		JSONObject json = new JSONObject();
		// put with a null value removes the key, so an unset string field is absent from the
		// result. timestamp and used_alias are always present, as 0 and false by default.
		json.put("appkey", appkey);
		json.put("os_version", osVersion);
		json.put("device_id", deviceId);
		json.put("resolution", resolution);
		json.put("device_name", deviceName);
		json.put("app_version", appVersion);
		json.put("network", network);
		json.put("user_id", userId);
		json.put("mccmnc", mccmnc);
		json.put("channel", channel);
		json.put("time", time);
		json.put("timestamp", timestamp);
		json.put("used_alias", usedAlais);
		return json;
	}

	@Override
	public String toString() {
		try {
			return toJson().toString();
		} catch (JSONException e) {
			// Rethrown unchecked so callers of toString need no catch. The strings, longs and
			// booleans here give put no value it refuses, so only a subclass field can end up
			// here.
			throw new IllegalStateException(e);
		}
	}
}
