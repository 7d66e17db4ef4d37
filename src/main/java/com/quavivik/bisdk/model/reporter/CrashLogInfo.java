package com.quavivik.bisdk.model.reporter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One crash log record: the path of the crash dump file.
 */
public class CrashLogInfo extends CommonInfo {
	private String file;

	public CrashLogInfo(CommonInfo common) {
		super(common);
	}

	public void setFile(String file) {
		this.file = file;
	}

	@Override
	protected JSONObject toJson() throws JSONException {
		JSONObject json = super.toJson();
		// A null path leaves the file key out of the JSON.
		json.put("file", file);
		return json;
	}
}
