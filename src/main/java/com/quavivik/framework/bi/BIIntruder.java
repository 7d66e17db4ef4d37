/*
 * Routes every BIHandler call through one process-wide instance to a delegate that can be swapped
 * at runtime. The delegate starts as BIHandler.NULL, so reports made before any handler is
 * installed are discarded rather than failing. Each override passes its arguments on unchanged and
 * returns nothing, so callers depend only on this class while the real handler is chosen
 * elsewhere.
 */
package com.quavivik.framework.bi;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

public class BIIntruder implements BIHandler{
	/**
	 * Created eagerly when the class loads, so instance() never returns null and needs no locking.
	 */
	private static BIIntruder sBIIntruder = new BIIntruder();
	/**
	 * Never null: it starts as the no-op handler and setHandler refuses null.
	 */
	private BIHandler mBIHandler = BIHandler.NULL;
	
	public static BIIntruder instance(){return sBIIntruder;}

	/**
	 * Passing null keeps the current handler instead of clearing it; to stop reporting, pass
	 * BIHandler.NULL.
	 */
	public void setHandler(BIHandler biHandler)
	{
		if (null != biHandler)
		{
			mBIHandler = biHandler;
		}
	}
	
	@Override
	public void bindUserId(Context context, String strAccount) {
		mBIHandler.bindUserId(context, strAccount);		
	}

	@Override
	public void bindLoginType(String strLoginType){
		mBIHandler.bindLoginType(strLoginType);	
	}
	
	@Override
	public void onStartup(Context context) {
		mBIHandler.onStartup(context);
		
	}
	
	@Override
	public void onResume(Context context) {
		mBIHandler.onResume(context);		
	}

	@Override
	public void onPause(Context context) {
		mBIHandler.onPause(context);
	}
	
	@Override
	public void onPause(Context context, HashMap<String, String> kvs){mBIHandler.onPause(context, kvs);}

	@Override
	public void onSceneStart(Context context, String strSceneName) {
		mBIHandler.onSceneStart(context, strSceneName);		
	}
	
	@Override
	public void onSceneEnd(Context context, String strSceneName){
		mBIHandler.onSceneEnd(context, strSceneName);
	}
	
	@Override
	public void onSceneEnd(Context context, String strSceneName, HashMap<String, String> kvs){
		mBIHandler.onSceneEnd(context, strSceneName, kvs);
	}

	@Override
	public void onError(Context context, String strErr){
		mBIHandler.onError(context, strErr);		
	}
	
	@Override
	public void onError(Context context, Throwable t){
		mBIHandler.onError(context, t);
	}

	@Override
	public void onEvent(Context context, String eventId){
		mBIHandler.onEvent(context, eventId);		
	}
	
	@Override
	public void onEvent(Context context, String eventID, long value) {
		mBIHandler.onEvent(context, eventID, value);
	}
	
	@Override
	public void onEvent(Context context, String eventID, long value, long flow) {
		mBIHandler.onEvent(context, eventID, value, flow);	
	}
	
	/**
	 * Boxed value and flow are forwarded as is, so a null Long reaches the delegate as null
	 * instead of being unboxed here.
	 */
	@Override
	public void onEvent(Context context, String eventID, Long value, Long flow, HashMap<String, String> attributes) {
		mBIHandler.onEvent(context, eventID, value, flow, attributes);
	}

	@Override
	public void onEvent(Context context, String strEventName, HashMap<String, String> kvs){
		mBIHandler.onEvent(context, strEventName, kvs);		
	}

	@Override
	public void onEvent(Context context, String strEventName, JSONObject kvs){
		mBIHandler.onEvent(context, strEventName, kvs);		
	}
	
	/**
	 * The varargs array is handed on as the array itself, so the delegate sees the same names in
	 * the same order, or an empty array if none were given.
	 */
	@Override
	public void onEvent(Context context, HashMap<String, String> kvs,
			String... strEventNames) {
		mBIHandler.onEvent(context, kvs, strEventNames);		
	}
	
	@Override
	public void onCrashLog(Context context) {
		mBIHandler.onCrashLog(context);
	}
	
	@Override
	public void onCrashLog(Context context, String strFilePath) {
		mBIHandler.onCrashLog(context, strFilePath);		
	}
	
	@Override
	public void onSocialShareEvent(Context context, String strClientId){
		mBIHandler.onSocialShareEvent(context, strClientId);
	}
	
	@Override
	public void onSocialShareEvent(Context context, String strClientId, String strMetaData){
		mBIHandler.onSocialShareEvent(context, strClientId, strMetaData);
	}

	@Override
	public void onSocialShareEvent(Context context, String strClientId,String strMetaData, HashMap<String, String> hash){
		mBIHandler.onSocialShareEvent(context, strClientId, strMetaData, hash);
	}
}
