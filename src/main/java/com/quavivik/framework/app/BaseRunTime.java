/*
 * Base for modules managed by RunTimeManager: the manager's load hands over its Application and
 * then calls onLoad, while unload calls onUnload before clearing it, so subclasses still have the
 * application during teardown. Environment and user agent are not stored here but read from the
 * manager singleton on each call.
 */
package com.quavivik.framework.app;

import android.app.Application;
import android.content.Context;

import com.quavivik.framework.env.HJEnvironment;

/**
 * 应用模块
 */
public abstract class BaseRunTime {

    private Application mApplication;


    /**
     * 获取应用上下文
     */
    public Application getApplication() {
        return mApplication;
    }

    /**
     * 获取应用的application context对象
     * @return app对应的application context
     */
    public Context getContext() {
        // Null while the module is not loaded.
        return mApplication == null ? null : mApplication.getApplicationContext();
    }

    /**
     * 获取当前运行的环境
     * @return 环境
     */
    public HJEnvironment getEnvironment() {
        return RunTimeManager.instance().getEnvironment();
    }

    public String getUserAgent(){
        return RunTimeManager.instance().getUserAgent();
    }

    /**
     * Final and package-private, so subclasses cannot change the order of storing the application
     * and calling the hooks.
     */
    final void load(RunTimeManager man) {
        mApplication = man.getApplication();
        onLoad(mApplication);
    }

    final void unload() {
        onUnload();
        mApplication = null;
    }

    protected abstract void onLoad(Application app);

    protected abstract void onUnload();
}
