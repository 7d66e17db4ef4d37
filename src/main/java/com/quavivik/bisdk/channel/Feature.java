package com.quavivik.bisdk.channel;

import com.quavivik.bisdk.channel.constant.FeatureType;

/**
 * One unit of work handed to the kit: recording an analytics action or writing a log.
 */
public interface Feature {

	boolean execute();

	/**
	 * Tells an analytics record from a log line.
	 */
	FeatureType getType();

	Conditions getConditions();
}
