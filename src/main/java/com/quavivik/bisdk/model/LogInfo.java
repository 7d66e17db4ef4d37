package com.quavivik.bisdk.model;

/**
 * One log line of the kit: its text and when it was made.
 */
public class LogInfo {
	private String info;
	private long timestamp;

	public LogInfo() {
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	@Override
	public String toString() {
		// Example: timestamp 1000 and info "x" give "1000 x".
		return timestamp + " " + info;
	}
}
