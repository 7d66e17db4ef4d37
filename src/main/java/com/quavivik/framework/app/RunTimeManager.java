/*
 * Process-wide singleton that holds runtime state: the Application, the current HJEnvironment,
 * user id, token, API version, channel, a prebuilt User-Agent and the loaded BaseRunTime modules.
 * init must run before anything that touches mApplication, such as environment reads, receiver
 * registration or getApplicationContext. The environment is re-read from the application on each
 * query until setFixedEnvironment or an env_changed broadcast for this package pins it. Modules
 * are kept in a LinkedHashMap, so they are held in load order.
 */
package com.quavivik.framework.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.quavivik.common.util.DeviceIdUtils;
import com.quavivik.common.util.DeviceUtils;
import com.quavivik.framework.env.HJEnvironment;
import com.quavivik.framework.env.OnEnvironmentChangedListener;
import com.quavivik.framework.preference.PreferenceHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 应用管理
 */
public final class RunTimeManager {
    private final static String TAG = RunTimeManager.class.getSimpleName();
    public static final String KEY_HTTP_HEAD_USER_AGENT = "User-Agent";
    public static final String KEY_HTTP_HEAD_ACCESS_TOKEN = "Access-Token";
    public static final String KEY_HTTP_HEAD_DEVICE_ID = "Device-Id";

    private static RunTimeManager sInstance;
    /**
     * Length passed to DeviceIdUtils.getDeviceUniqueId during init.
     */
    private final static int LENGTH_DEVICE_ID = 16;

    private Application mApplication;
    private HJEnvironment mHJEnvironment;
    // Set once setFixedEnvironment or the env_changed broadcast sets the environment; reads then keep it.
    private boolean mEnvironmentSet;
    private long mUserId;
    private String mToken;
    private String mAPIVersion;
    private String mChannel;
    private String mUserAgent;

    /**
     * Keyed by the hashCode of the class's fully qualified name; loading again for the same class
     * replaces the entry without unloading the earlier module.
     */
    private Map<Integer, BaseRunTime> mRunTimeGroup;

    private OnEnvironmentChangedListener mOnEnvironmentChangedListener;

    /**
     * Defaults that hold until init: release environment, API version "1.0.0" and the default
     * channel; mApplication stays null.
     */
    public RunTimeManager() {
        mRunTimeGroup = new LinkedHashMap<Integer, BaseRunTime>();
        mHJEnvironment = HJEnvironment.ENV_RELEASE;
        mAPIVersion = "1.0.0";
        mChannel = "quavivik";
    }

    /**
     * Lazily creates the instance; the second null check inside the lock keeps two threads that
     * both saw null from each constructing one.
     */
    public static RunTimeManager instance() {
        if (sInstance == null) {
            synchronized (RunTimeManager.class) {
                if (sInstance == null) {
                    sInstance = new RunTimeManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Preferences are set up before the environment and device id are read; the User-Agent is
     * built with an empty extra segment, so it ends in a trailing "/".
     */
    public void init(Application app, String apiVersion, String channel) {
        mApplication = app;
        PreferenceHelper.init(mApplication);
        DeviceIdUtils.getDeviceUniqueId(mApplication, LENGTH_DEVICE_ID);
        mHJEnvironment = HJEnvironment.getEnvCode(mApplication);
        mAPIVersion = apiVersion;
        mChannel = channel;
        mUserAgent = buildUserAgent(mApplication, apiVersion, channel, "");
    }

    public void setUserId(long userId) {
        mUserId = userId;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public long getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }

    public String getAPIVersion() {
        return mAPIVersion;
    }

    public String getChannel() {
        return mChannel;
    }

    /**
     * Returns a new map on each call with the three values exactly as passed; HashMap accepts null
     * values.
     */
    public Map<String, String> buildGeneralHttpHeaders(String accessToken, String deviceId, String userAgent) {
        Map<String, String> result = new HashMap<String, String>();
        result.put(KEY_HTTP_HEAD_ACCESS_TOKEN, accessToken);
        result.put(KEY_HTTP_HEAD_DEVICE_ID, deviceId);
        result.put(KEY_HTTP_HEAD_USER_AGENT, userAgent);
        return result;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Acts only when package_name equals this app's package and the code differs from the
            // current one; a missing env_code counts as release, so with release already current
            // nothing happens. On a change the environment is pinned and the listener set at
            // registration is notified.
            if ("com.quavivik.appmanager.env_changed".equals(action)) {
                String packageName = intent.getStringExtra("package_name");
                int envCodeInt = intent.getIntExtra("env_code", HJEnvironment.ENV_RELEASE.getCode());
                if (mApplication.getPackageName().equals(packageName) && mHJEnvironment.getCode() != envCodeInt) {
                    mHJEnvironment = HJEnvironment.valueOf(envCodeInt);
                    mEnvironmentSet = true;
                    mOnEnvironmentChangedListener.onEnvironmentChanged(packageName, mHJEnvironment);
                }
            }
        }
    };

    /**
     * A null listener is ignored entirely, including the receiver registration; mApplication must
     * already be set by init.
     */
    public void registOnEnvironmentChangedListener(OnEnvironmentChangedListener listener) {
        if (listener != null) {
            mOnEnvironmentChangedListener = listener;
            mApplication.registerReceiver(mReceiver, new IntentFilter("com.quavivik.appmanager.env_changed"));
        }
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this should follow a registration with a non-null listener.
     */
    public void unRegistOnEnvironmentChangedListener(OnEnvironmentChangedListener listener) {
        mOnEnvironmentChangedListener = null;
        mApplication.unregisterReceiver(mReceiver);
    }

    /**
     * 获取当前应用上下文
     */
    public Application getApplication() {
        return mApplication;
    }

    /**
     * 获取当前应用ApplicationContext
     */
    public Context getApplicationContext() {
        return mApplication.getApplicationContext();
    }

    /**
     * 获取当前环境
     */
    public HJEnvironment getEnvironment() {
        // Until pinned, each call adopts the application's current environment code; once
        // mEnvironmentSet is true the stored value is returned unchanged.
        HJEnvironment newEnv = HJEnvironment.getEnvCode(mApplication);
        if(!mEnvironmentSet && newEnv!= mHJEnvironment)
            mHJEnvironment =  newEnv;
        return mHJEnvironment;
    }

    public HJEnvironment getHJEnvironment(boolean refresh) {
        HJEnvironment newEnv = HJEnvironment.getEnvCode(mApplication);
        if(!mEnvironmentSet && newEnv!= mHJEnvironment)
            mHJEnvironment =  newEnv;
        // With refresh true a fresh read is returned even when a fixed environment is pinned; with
        // false this matches getEnvironment.
        return refresh ? HJEnvironment.getEnvCode(mApplication) : mHJEnvironment;
    }

    /**
     * 设置环境
     */
    public void setFixedEnvironment(HJEnvironment env) {
        // Null is ignored, keeping the current value and pin state.
        if (env != null) {
            mHJEnvironment = env;
            mEnvironmentSet = true;
        }
    }

    public <T extends BaseRunTime> void load(Class<T> classz, T mod) {
        // The module is loaded before it is stored, so its onLoad sees the application; if onLoad
        // throws, it is never added.
        mod.load(this);
        mRunTimeGroup.put(classz.getName().hashCode(), mod);
    }

    public <T extends BaseRunTime> void unload(Class<T> classz) {
        // Removes first, then unloads; an unknown class does nothing.
        BaseRunTime appModule = mRunTimeGroup.remove(classz.getName().hashCode());
        if (appModule != null) {
            appModule.unload();
        }
    }

    public String getUserAgent(){
        return mUserAgent;
    }
    /**
     * build User-Agent
     */
    public static String buildUserAgent(Context context, String version, String channel, String userAgent) {
        return buildUserAgent(context, version, channel, userAgent, false);
    }

    public static String buildUserAgent(Context context, String version, String channel, String userAgent, boolean isEncode) {
        // Produces "HJApp <version>/android/<device type>/<device id>/<os version>/<package>/<app
        // version>/<channel>/<extra>", where app version joins version name and code with a dot,
        // e.g. name 2.3 and code 45 give "2.3.45". With isEncode each field goes through
        // Uri.encode, so a space or slash inside a value cannot blur the separators, e.g. "HJApp
        // 1.0" becomes "HJApp%201.0".
        String api_version = "HJApp " + version;
        String device_type = DeviceUtils.getPhoneType();
        String os_version =  DeviceUtils.getOSVersion();
        String device_id = DeviceIdUtils.getDeviceUniqueId(context);
        String app_version = DeviceUtils.getVersionName(context) + "." + DeviceUtils.getVersionCode(context);

        StringBuffer sb = new StringBuffer();
        sb.append(isEncode ? Uri.encode(api_version) : api_version)
                .append("/android")
                .append("/").append(isEncode ? Uri.encode(device_type): device_type)
                .append("/").append(isEncode ? Uri.encode(device_id): device_id)
                .append("/").append(isEncode ? Uri.encode(os_version): os_version)
                .append("/").append(isEncode ? Uri.encode(context.getPackageName()): context.getPackageName())
                .append("/").append(isEncode ? Uri.encode(app_version): app_version)
                .append("/").append(isEncode ? Uri.encode(channel): channel)
                .append("/").append(isEncode ? Uri.encode(userAgent): userAgent);
        return sb.toString();
    }
}
