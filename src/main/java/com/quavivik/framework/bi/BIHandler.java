/*
 * Declares the callbacks a host app uses to report analytics-style activity: binding a user
 * account and login type, app startup, resume and pause, named scenes, errors, events with numeric
 * or key-value payloads, crash logs and social shares. Implementations decide what is recorded;
 * the interface only fixes the signatures. NULL is a shared implementation whose every method does
 * nothing, so a holder can start with it and skip null checks before each call.
 */
package com.quavivik.framework.bi;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public interface BIHandler{
	
	/**
	 * Shared no-op handler: each override has an empty body, so every report sent here is dropped
	 * with no effect and no exception, whatever the arguments, null included.
	 */
	public BIHandler NULL = new BIHandler() {

		@Override
		public void bindUserId(Context context, String strAccount) {}
		
		@Override
		public void bindLoginType(String strLoginType) {}

		@Override
		public void onStartup(Context context){}

		@Override
		public void onResume(Context context){}

		@Override
		public void onPause(Context context){}
		
		@Override
		public void onPause(Context context, HashMap<String, String> kvs){}

		@Override
		public void onSceneStart(Context context, String strSceneName){}

		@Override
		public void onSceneEnd(Context context, String strSceneName) {}
		
		@Override
		public void onSceneEnd(Context context, String strSceneName, HashMap<String, String> kvs) {}

		@Override
		public void onError(Context context, String strErr) {}
		
		@Override
		public void onError(Context context, Throwable t) {}

		@Override
		public void onEvent(Context context, String strEventName) {}

		@Override
		public void onEvent(Context context, String eventID, long value) {}
		
		@Override
		public void onEvent(Context context, String eventID, long value, long flow) {}
		
		@Override
		public void onEvent(Context context, String eventID, Long value, Long flow, HashMap<String, String> attributes) {}
		
		@Override
		public void onEvent(Context context, String strEventName, HashMap<String, String> kvs) {}

		@Override
		public void onEvent(Context context, String strEventName, JSONObject kvs) {}

		@Override
		public void onEvent(Context context, HashMap<String, String> kvs,
				String... strEventNames) {}
		
		@Override
		public void onCrashLog(Context context) {}
		
		@Override
		public void onCrashLog(Context context, String strFilePath) {}
		
		@Override
		public void onSocialShareEvent(Context context, String strClientId){}

		@Override
		public void onSocialShareEvent(Context context, String strClientId, String strMetaData){}
		
		@Override		
		public void onSocialShareEvent(Context context, String strClientId, String strMetaData,HashMap<String, String> hash){}
	};
		
	public void bindUserId(Context context, String strAccount);
	
	public void bindLoginType(String strLoginType);
	
	public void onStartup(Context context);

	public void onResume(Context context);
	
	public void onPause(Context context);
	
	public void onPause(Context context, HashMap<String, String> kvs);

	public void onSceneStart(Context context, String strSceneName);
	
	public void onSceneEnd(Context context, String strSceneName);
	
	public void onSceneEnd(Context context, String strSceneName, HashMap<String, String> kvs);
	
	public void onError(Context context, String strErr);
	
	public void onError(Context context, Throwable t);

	public void onEvent(Context context, String strEventName);
	
	public void onEvent(Context context, String eventID, long value);
	
	public void onEvent(Context context, String eventID, long value, long flow);
	
	/**
	 * Unlike the two primitive overloads above, value and flow are boxed Long, so either may be
	 * null; attributes add string key-value pairs to the same event.
	 */
	public void onEvent(Context context, String eventID, Long value, Long flow, HashMap<String, String> attributes);

	public void onEvent(Context context, String strEventName, HashMap<String, String> kvs);

	/**
	 * Takes the attributes as a JSONObject rather than a string map, so values need not be
	 * strings.
	 */
	public void onEvent(Context context, String strEventName, JSONObject kvs);
	
	/**
	 * Varargs reports one shared key-value map against any number of event names; a caller may
	 * pass zero names, which arrives as an empty array.
	 */
	public void onEvent(Context context, HashMap<String, String> kvs,
			String... strEventNames);
	
	public void onCrashLog(Context context);
	
	public void onCrashLog(Context context, String strFilePath);
	
	public void onSocialShareEvent(Context context, String strClientId);

	public void onSocialShareEvent(Context context, String strClientId, String strMetaData);
	
	public void onSocialShareEvent(Context context, String strClientId, String strMetaData, HashMap<String, String> hash);
}
