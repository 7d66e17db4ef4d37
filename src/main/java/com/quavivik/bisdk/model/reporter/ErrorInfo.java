/*
 * Extends the common fields with an error's stack trace, activity and extras, which toJson appends
 * after the common keys; any left null is absent.
 */
package com.quavivik.bisdk.model.reporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One error record (action 4): the stack trace, the activity and extras.
 */
public class ErrorInfo extends CommonInfo {
	private String stacktrace;
	private String activity;
	private String extJson;

	public ErrorInfo(CommonInfo common) {
		super(common);
	}

	public void setStacktrace(String stacktrace) {
		this.stacktrace = stacktrace;
	}

	public void setActivity(String activity) {
		this.activity = activity;
	}

	public void setExtJson(String extJson) {
		this.extJson = extJson;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		// The stack trace is one string, so its line breaks are escaped as \n in the stored JSON.
		json.put("stacktrace", stacktrace);
		json.put("activity", activity);
		json.put("ext_json", extJson);
		return json;
	}
}
