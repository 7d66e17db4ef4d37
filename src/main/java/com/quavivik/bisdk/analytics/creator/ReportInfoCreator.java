/*
 * Builds report objects (client, event, activity, error, log config and crash log), each wrapping
 * a CommonInfo filled from PersistentDataCreator's cached values plus the current time and
 * network. configure must supply the context, and PersistentDataCreator.configure should already
 * have run, otherwise the identity fields come out null. With a null context the network, hardware
 * and location fields are skipped, but createExtraJson still receives that null context. Every
 * public builder is synchronized on the single instance, so builds from several threads do not
 * interleave.
 */
package com.quavivik.bisdk.analytics.creator;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.text.TextUtils;

import com.quavivik.bisdk.database.SharedDatabase;
import com.quavivik.bisdk.model.SceneData;
import com.quavivik.bisdk.model.reporter.ActivityInfo;
import com.quavivik.bisdk.model.reporter.ClientInfo;
import com.quavivik.bisdk.model.reporter.CommonInfo;
import com.quavivik.bisdk.model.reporter.CrashLogInfo;
import com.quavivik.bisdk.model.reporter.ErrorInfo;
import com.quavivik.bisdk.model.reporter.EventInfo;
import com.quavivik.bisdk.model.reporter.LogConfigInfo;
import com.quavivik.bisdk.utils.AnalyticsBaseInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportInfoCreator {
	
	/**
	 * Passed to setUsedAlais on every object built here, including the shared CommonInfo.
	 */
	public static final boolean DEFAULT_USED_ALAIS = true;
	
	private static ReportInfoCreator sInstance = new ReportInfoCreator();
	
	private Context context;
	
	private ReportInfoCreator() {
	}
	
	public static ReportInfoCreator instance(){
		return sInstance;
	}
	
	public void configure(Context context) {
		this.context = context;
	}

	public synchronized ClientInfo createClientInfo(HashMap<String, String> mapExt) {
		ClientInfo client = new ClientInfo(createCommonInfo(context));

		client.setMobileDevice(true);
		client.setFlashVersion(null);
		client.setJavaSupport(true);
		client.setDefaultBrowser(null);
		client.setManufacturer(Build.MANUFACTURER);
		client.setModel(Build.MODEL);
		client.setModuleName(Build.PRODUCT);
		client.setLanguage(Locale.getDefault().getLanguage());
		client.setImsi(PersistentDataCreator.instance().getImsi());
        client.setImei(PersistentDataCreator.instance().getImei());

		// Hardware, MAC, root and location fields are filled only when a context was configured.
		if(context != null){
			client.setHasBluetooth(AnalyticsBaseInfo.haveBT(context));
			client.setHasGps(AnalyticsBaseInfo.haveGPS(context));
			client.setHasWifi(AnalyticsBaseInfo.haveWifi(context));
			client.setHasGravity(AnalyticsBaseInfo.haveGravity(context));
			client.setWifiMac(AnalyticsBaseInfo.getWifiMac(context));
			client.setJailbroken(AnalyticsBaseInfo.isRooted());
	
			Location location = AnalyticsBaseInfo.getLocation(context);
			// Latitude and longitude stay unset when no location is available.
			if(location!=null){
				client.setLatitude(location.getLatitude());
				client.setLongitude(location.getLongitude());
			}
		}
		// The client's extra JSON includes the current session id when it is non-empty.
		client.setExtJson(createExtraJson(context, SessionIdCreator.instance().getSessionId(), mapExt));
		client.setUsedAlais(DEFAULT_USED_ALAIS);
		return client;
	}

	public synchronized EventInfo createEventInfo(String activityName, HashMap<String, String> mapExt, String... args){
		EventInfo event = new EventInfo(createCommonInfo(context));

		// args are positional: type, id, acc, label, extra JSON. For example, {"click","btn1"}
		// gives type "click", id "btn1", and empty strings for the rest.
		int number = (args == null) ? 0 : args.length;
		String eventType = (number > 0) ? args[0] : "";
		String eventId = (number > 1) ? args[1] : "";
		String eventAcc = (number > 2) ? args[2] : "";
		String eventLabel = (number > 3) ? args[3] : "";
		String extInfo = (number > 4) ? args[4] : "";

		String eventJson = null;
		// A non-empty extra JSON argument wins and mapExt is ignored. When it is empty and mapExt
		// is null, eventJson stays null.
		if(!TextUtils.isEmpty(extInfo)){
			eventJson = extInfo;
		}
		else{
			if(mapExt != null){
				JSONObject extObj = new JSONObject();
				Set<String> keys = mapExt.keySet();
				for(String key : keys){
					try {
						extObj.put(key, mapExt.get(key));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				eventJson = extObj.toString();
			}
		}
		
		event.setEventType(eventType);
		event.setEventId(eventId);
		event.setAcc(eventAcc);
		event.setLabel(eventLabel);
		event.setEventJson(eventJson);
		event.setActivity(activityName);
		event.setSessionId(SessionIdCreator.instance().getSessionId());
		event.setUsedAlais(DEFAULT_USED_ALAIS);
		return event;
	}

	public synchronized ActivityInfo createActivityInfo(SceneData data, HashMap<String, String> mapExt){
		// One clock reading feeds both the end time and the duration, so they agree.
		long currentTimeMillis = System.currentTimeMillis();
		ActivityInfo activityInfo = new ActivityInfo(createCommonInfo(context));
		activityInfo.setSessionId(SessionIdCreator.instance().getSessionId());
		activityInfo.setActivities(data.getSceneName());
		activityInfo.setStartMillis(data.getTime());
		activityInfo.setEndMillis(AnalyticsBaseInfo.getTime(currentTimeMillis));
		// Milliseconds since the scene started: a scene timestamp of 1000 with now at 4000 gives
		// 3000. data must not be null.
		activityInfo.setDuration(currentTimeMillis - data.getTimestamp());
		// A null session id leaves session_id out of the activity's extra JSON.
		activityInfo.setExtJson(createExtraJson(context, null, mapExt));
		activityInfo.setUsedAlais(DEFAULT_USED_ALAIS);
		return activityInfo;
	}
	
	public synchronized ErrorInfo createErrorInfo(String activity, String stack, HashMap<String, String> mapExt){
		ErrorInfo errorInfo = new ErrorInfo(createCommonInfo(context));
		errorInfo.setStacktrace(stack);
		errorInfo.setActivity(activity);
		errorInfo.setExtJson(createExtraJson(context, SessionIdCreator.instance().getSessionId(), mapExt));
		errorInfo.setUsedAlais(DEFAULT_USED_ALAIS);
		return errorInfo;
	}
	
	
	public synchronized LogConfigInfo createLogConfigInfo(){
		LogConfigInfo configInfo = new LogConfigInfo(createCommonInfo(context));
		configInfo.setUsedAlais(DEFAULT_USED_ALAIS);
		return configInfo;
	}
	
	public synchronized CrashLogInfo createCrashLogInfo(String file){
		CrashLogInfo info = new CrashLogInfo(createCommonInfo(context));
		info.setUsedAlais(DEFAULT_USED_ALAIS);
		info.setFile(file);
		return info;
	}
	
	protected synchronized CommonInfo createCommonInfo(Context context) {
		// The same reading is used for both the formatted time and the raw timestamp.
		long currentTimeMillis = System.currentTimeMillis();
		CommonInfo common = new CommonInfo();
		common.setAppkey(PersistentDataCreator.instance().getAppKey());
		common.setOsVersion(PersistentDataCreator.instance().getOsVersion());
		common.setDeviceId(PersistentDataCreator.instance().getDeviceId());
		common.setResolution(PersistentDataCreator.instance().getResolution());
		common.setDeviceName(PersistentDataCreator.instance().getDeviceName());
		common.setAppVersion(PersistentDataCreator.instance().getAppVersion());
		// Network is left unset without a context.
		if(context != null)
			common.setNetwork(AnalyticsBaseInfo.getNetwork(context));
		common.setUserId(AnalyticsBaseInfo.getUserId());
		common.setTime(AnalyticsBaseInfo.getTime(currentTimeMillis));
		common.setMccmnc(PersistentDataCreator.instance().getMccmnc());
		common.setChannel(PersistentDataCreator.instance().getChannel());
		common.setTimestamp(currentTimeMillis);
		common.setUsedAlais(DEFAULT_USED_ALAIS);
		
		return common;
	}
	
	/**
	 * Always emits the fixed keys in this order, with login type defaulting to "0". session_id is
	 * added only when non-empty. Each mapExt entry is appended as a quoted string value after the
	 * fixed keys; the session id and the entries are escaped as JSON strings.
	 */
	private String createExtraJson(Context context, String sessionId, HashMap<String, String> mapExt){
		String name = "__logintype__";
		String logintype = SharedDatabase.instance().getString("login_type", "0");
		StringBuilder ext_json = new StringBuilder();
		// The fixed values are appended as they are, without JSON escaping, unlike the session id
		// and map entries below.
		ext_json.append("{\"").append(name).append("\":\"").append(logintype).append("\", ");
		ext_json.append("\"imei\":\"").append(PersistentDataCreator.instance().getImei()).append("\", ");
		ext_json.append("\"android_id\":\"").append(PersistentDataCreator.instance().getDeviceId()).append("\", ");
		ext_json.append("\"wifi_mac\":\"").append(AnalyticsBaseInfo.getWifiMac(context)).append("\", ");
		ext_json.append("\"serial_num\":\"").append(AnalyticsBaseInfo.getSerialnum()).append("\", ");
		ext_json.append("\"serial\":\"").append(AnalyticsBaseInfo.getSerial()).append("\"");
		if(!TextUtils.isEmpty(sessionId)){
			ext_json.append(", \"session_id\":").append(JSONObject.quote(sessionId));
		}
		if(mapExt != null && mapExt.size() > 0){
			Set<String> setKey = mapExt.keySet();
			for(String key : setKey){
				// String.valueOf turns a null map value into the text "null", so {"k": null} emits
				// "k":"null".
				ext_json.append(", ").append(JSONObject.quote(key)).append(":").append(JSONObject.quote(String.valueOf(mapExt.get(key))));
			}
		}
		ext_json.append("}");
		return ext_json.toString();
	}
	
}
