/*
 * Extends the common fields with one scene's data, each set through its own setter. toJson appends
 * them to the common object, so the stored form holds both sets of keys.
 */
package com.quavivik.bisdk.model.reporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One scene record (action 2): the scene, its start and end times, duration in ms and extras.
 */
public class ActivityInfo extends CommonInfo {
	private String sessionId;
	private String activities;
	private String startMillis;
	private String endMillis;
	/**
	 * A long, so it is always written, as 0 when never set; the string fields drop out of the JSON
	 * while they are null.
	 */
	private long duration;
	/**
	 * Put as a string value, so JSON text placed here comes out escaped, not as a nested object.
	 */
	private String extJson;

	public ActivityInfo(CommonInfo common) {
		super(common);
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setActivities(String activities) {
		this.activities = activities;
	}

	public void setStartMillis(String startMillis) {
		this.startMillis = startMillis;
	}

	public void setEndMillis(String endMillis) {
		this.endMillis = endMillis;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("session_id", sessionId);
		json.put("activities", activities);
		json.put("start_millis", startMillis);
		json.put("end_millis", endMillis);
		json.put("duration", duration);
		json.put("ext_json", extJson);
		return json;
	}
}
