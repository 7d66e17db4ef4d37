package com.quavivik.bisdk.model.keys;

/**
 * Keys the kit adds to a record's extras: its index among all records and among its kind.
 */
public enum ExtraKey {
	/**
	 * getName is the key written into the extras; the constant's own name is not.
	 */
	ANALYTICS_INDEX("__analytics_index__"),
	ANALYTICS_SESSION_INDEX("__analytics_session_index__"),
	ANALYTICS_EVENT_INDEX("__analytics_event_index__"),
	ANALYTICS_ERROR_INDEX("__analytics_error_index__");

	private final String name;

	ExtraKey(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
