/*
 * Wraps one log message as a Feature. create() builds a LogInfo holding the message and the
 * current time. execute() hands that LogInfo to a LogWriter built for the given level and reports
 * true in every case.
 */
package com.quavivik.bisdk.feature.impl;

import android.util.Log;

import com.quavivik.bisdk.analytics.report.LogWriter;
import com.quavivik.bisdk.channel.Conditions;
import com.quavivik.bisdk.channel.Feature;
import com.quavivik.bisdk.channel.constant.FeatureType;
import com.quavivik.bisdk.model.LogInfo;

public class LogsFeature implements Feature {
	private final LogWriter writer;
	private final LogInfo info;
	private final int level;

	private LogsFeature(Builder builder) {
		this.info = builder.info;
		this.level = builder.level;
		// The writer is created once per feature, from the level fixed at build time.
		this.writer = new LogWriter(level);
	}

	@Override
	public boolean execute() {
		Log.i("LogsFeature", "Feature:" + getClass().getName());
		if (null != writer) {
			writer.write(info);
		}
		// True is returned whatever write() does, so callers cannot tell whether the write failed.
		return true;
	}

	@Override
	public FeatureType getType() {
		return FeatureType.LOGS;
	}

	@Override
	public Conditions getConditions() {
		return null;
	}

	public static LogsFeature create(int level, String msg) {
		return new Builder(msg).setLevel(level).build();
	}

	/**
	 * The builder is package-private, so code outside this package goes through create().
	 */
	static class Builder {
		private LogInfo info;
		private int level;

		public Builder(String msg) {
			this.info = new LogInfo();
			info.setInfo(msg);
			// The timestamp records when the feature was built, not when execute() runs.
			info.setTimestamp(System.currentTimeMillis());
		}

		public Builder setLevel(int level) {
			this.level = level;
			return this;
		}

		public LogsFeature build() {
			return new LogsFeature(this);
		}
	}
}
