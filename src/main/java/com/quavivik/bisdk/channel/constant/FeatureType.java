/*
 * The two kinds a Feature reports through getType: an analytics record or a log line.
 */
package com.quavivik.bisdk.channel.constant;

public enum FeatureType {
	ANALYTICS, LOGS
}
