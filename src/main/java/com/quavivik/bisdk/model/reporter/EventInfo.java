/*
 * Extends the common fields with one event's names, attributes, activity and session. toJson
 * appends them and leaves out those never set.
 */
package com.quavivik.bisdk.model.reporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One event record (action 3): its names, attributes as JSON, activity and session.
 */
public class EventInfo extends CommonInfo {
	/**
	 * Each name has its own setter with no checks. An empty string stays as a key with an empty
	 * value, unlike null, which drops the key.
	 */
	private String eventType;
	private String eventId;
	private String acc;
	private String label;
	/**
	 * Holds the attributes already rendered as JSON text. put stores it as a string, so {"a":"1"}
	 * is kept as a quoted, escaped string, not as a nested object.
	 */
	private String eventJson;
	private String activity;
	private String sessionId;

	public EventInfo(CommonInfo common) {
		super(common);
	}

	public void setEventType(String eventType) {
		this.eventType = eventType;
	}

	public void setEventId(String eventId) {
		this.eventId = eventId;
	}

	public void setAcc(String acc) {
		this.acc = acc;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setEventJson(String eventJson) {
		this.eventJson = eventJson;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		json.put("event_type", eventType);
		json.put("event_id", eventId);
		json.put("acc", acc);
		json.put("label", label);
		json.put("event_json", eventJson);
		json.put("activity", activity);
		json.put("session_id", sessionId);
		return json;
	}
}
