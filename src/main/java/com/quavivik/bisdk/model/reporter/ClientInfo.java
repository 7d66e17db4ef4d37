/*
 * Extends the common fields with device facts. A caller fills them through the setters, and
 * toString writes the common and device keys into one JSON object.
 */
package com.quavivik.bisdk.model.reporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One client record (action 7): the device's hardware, identity and location.
 */
public class ClientInfo extends CommonInfo {
	/**
	 * The seven boolean flags are always written, as false when never set, so an unset flag cannot
	 * be told from a false one.
	 */
	private boolean mobileDevice;
	private boolean javaSupport;
	private boolean hasBluetooth;
	private boolean hasGps;
	private boolean hasWifi;
	private boolean hasGravity;
	private boolean jailbroken;
	private String flashVersion;
	private String defaultBrowser;
	private String manufacturer;
	private String model;
	private String moduleName;
	private String language;
	private String imsi;
	private String imei;
	private String wifiMac;
	private String extJson;
	/**
	 * Latitude and longitude default to 0.0, which the JSON cannot tell apart from a real fix at
	 * that point.
	 */
	private double latitude;
	private double longitude;

	/**
	 * Copies the common fields, so one filled CommonInfo can seed each record while the device
	 * fields start unset.
	 */
	public ClientInfo(CommonInfo common) {
		super(common);
	}

	public void setMobileDevice(boolean mobileDevice) {
		this.mobileDevice = mobileDevice;
	}

	public void setJavaSupport(boolean javaSupport) {
		this.javaSupport = javaSupport;
	}

	public void setHasBluetooth(boolean hasBluetooth) {
		this.hasBluetooth = hasBluetooth;
	}

	public void setHasGps(boolean hasGps) {
		this.hasGps = hasGps;
	}

	public void setHasWifi(boolean hasWifi) {
		this.hasWifi = hasWifi;
	}

	public void setHasGravity(boolean hasGravity) {
		this.hasGravity = hasGravity;
	}

	public void setJailbroken(boolean jailbroken) {
		this.jailbroken = jailbroken;
	}

	public void setFlashVersion(String flashVersion) {
		this.flashVersion = flashVersion;
	}

	public void setDefaultBrowser(String defaultBrowser) {
		this.defaultBrowser = defaultBrowser;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setWifiMac(String wifiMac) {
		this.wifiMac = wifiMac;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * A null string such as imei or wifiMac leaves its key out, because JSONObject.put with a null
	 * value removes the key. A NaN or infinite latitude or longitude makes put throw
	 * JSONException, which toString turns into IllegalStateException.
	 */
	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("mobile_device", mobileDevice);
		json.put("java_support", javaSupport);
		json.put("has_bluetooth", hasBluetooth);
		json.put("has_gps", hasGps);
		json.put("has_wifi", hasWifi);
		json.put("has_gravity", hasGravity);
		json.put("jailbroken", jailbroken);
		json.put("flash_version", flashVersion);
		json.put("default_browser", defaultBrowser);
		json.put("manufacturer", manufacturer);
		json.put("model", model);
		json.put("module_name", moduleName);
		json.put("language", language);
		json.put("imsi", imsi);
		json.put("imei", imei);
		json.put("wifi_mac", wifiMac);
		// extJson is put as a string, so JSON text in it comes out escaped inside quotes rather
		// than as a nested object.
		json.put("ext_json", extJson);
		json.put("latitude", latitude);
		json.put("longitude", longitude);
		return json;
	}
}
