package com.quavivik.bisdk.analytics.creator;

import android.text.TextUtils;

import com.quavivik.bisdk.analytics.constant.SdkConstants;
import com.quavivik.bisdk.database.SharedDatabase;

import java.util.UUID;

/**
 * The current session, kept in SharedDatabase: a session begins with the first record and lasts
 * session_max_life_time ms (30 minutes unless set); the first record after that begins a new one.
 */
public class SessionIdCreator {

	/**
	 * 30 x 60 x 1000 = 1,800,000 ms.
	 */
	public static final long DEFAULT_MAX_LIFE_TIME = 30 * 60 * 1000L;

	private static SessionIdCreator sInstance = new SessionIdCreator();

	private SessionIdCreator() {
	}

	public static SessionIdCreator instance() {
		return sInstance;
	}

	/**
	 * Synchronized so that two callers past the limit do not each make and store a new id.
	 */
	public synchronized String getSessionId() {
		SharedDatabase db = SharedDatabase.instance();
		long now = System.currentTimeMillis();
		String sessionId = db.getString(SdkConstants.PREFERENCE_KEY_SESSION_ID, "");
		long start = db.getLong(SdkConstants.PREFERENCE_KEY_SESSION_START_TIMESTAMP, 0L);
		long maxLife = db.getLong(SdkConstants.PREFERENCE_KEY_SESSION_MAX_LIFE_TIME, DEFAULT_MAX_LIFE_TIME);
		// Age counts from the session's start, not its last record, so a busy session still ends.
		// A stored start of 0 is always past the limit; a clock set back keeps the session.
		if (TextUtils.isEmpty(sessionId) || now - start > maxLife) {
			sessionId = UUID.randomUUID().toString();
			db.put(SdkConstants.PREFERENCE_KEY_SESSION_ID, sessionId);
			db.put(SdkConstants.PREFERENCE_KEY_SESSION_START_TIMESTAMP, now);
		}
		return sessionId;
	}
}
