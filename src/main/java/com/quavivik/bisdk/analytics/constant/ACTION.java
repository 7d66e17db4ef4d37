/*
 * Names the report action kinds; the ordinals match the SdkConstants ACTION_ ints only up to
 * CRASH.
 */
package com.quavivik.bisdk.analytics.constant;

public enum ACTION {
	START_UP, SCENE_BEGIN, SCENE_END, EVENT, ERROR, CRASH, CLIENT_DATA, BATCH_UPLOAD, TAG, LOG_CONFIG, OLDDATA_UPLOAD
}
