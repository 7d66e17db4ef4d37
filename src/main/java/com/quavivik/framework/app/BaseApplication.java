/*
 * Application subclass that stores itself and its application context in static fields during
 * onCreate and initializes PreferenceHelper, so other code can reach them without a Context; both
 * accessors return null until onCreate has run.
 */
package com.quavivik.framework.app;

import android.app.Application;
import android.content.Context;

import com.quavivik.framework.preference.PreferenceHelper;

public class BaseApplication extends Application {
	private static BaseApplication sInstance;
	private static Context sContext;

	@Override
	public void onCreate() {
		super.onCreate();

		sInstance = this;
		sContext = this.getApplicationContext();

		PreferenceHelper.init(this);
	}

	public static BaseApplication instance() {
		return sInstance;
	}

	public static Context getContext() {
		return sContext;
	}

}
