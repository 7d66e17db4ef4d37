package com.quavivik.bisdk.model.reporter;

/**
 * A request for the log configuration: the common fields only.
 */
public class LogConfigInfo extends CommonInfo {

	/**
	 * Adds no fields, so its JSON holds only the common ones.
	 */
	public LogConfigInfo(CommonInfo common) {
		super(common);
	}
}
