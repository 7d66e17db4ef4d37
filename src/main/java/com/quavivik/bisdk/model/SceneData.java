package com.quavivik.bisdk.model;

import com.quavivik.bisdk.utils.AnalyticsBaseInfo;

/**
 * A scene that has begun and not yet ended: its name and when it began.
 */
public class SceneData {
	private final String sceneName;
	private final long timestamp;
	private final String time;

	private SceneData(String sceneName, long timestamp) {
		this.sceneName = sceneName;
		this.timestamp = timestamp;
		// The text time is made once from the same timestamp, so the two always agree.
		this.time = AnalyticsBaseInfo.getTime(timestamp);
	}

	public static SceneData newInstance(String sceneName) {
		// The scene begins at the moment of this call.
		return new SceneData(sceneName, System.currentTimeMillis());
	}

	public String getSceneName() {
		return sceneName;
	}

	public String getTime() {
		return time;
	}

	public long getTimestamp() {
		return timestamp;
	}
}
