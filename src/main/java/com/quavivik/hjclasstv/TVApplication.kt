/*
 * Sets global config and starts shared services when the process starts. The order matters here.
 * PreferenceHelper.init comes before putString, and RunTimeManager.init comes before load. Paths
 * are set up before the download directory is stored. The saved user is read last and handed to
 * OCSRunTime.
 */
package com.quavivik.hjclasstv

import android.app.Application
import android.content.Context
import com.quavivik.OCSRunTime
import com.quavivik.XiaomiUtils
import com.quavivik.bisdk.analytics.AnalyticsAgent
import com.quavivik.framework.bi.BIHandler
import com.quavivik.framework.bi.BIIntruder
import com.quavivik.framework.app.RunTimeManager
import com.quavivik.framework.preference.PreferenceHelper
import com.quavivik.hjclasstv.api.API
import com.quavivik.hjclasstv.api.DataLocalUser
import com.quavivik.hjclasstv.utils.Config
import com.quavivik.hjclasstv.utils.PathUtils
import com.quavivik.ocs.player.activity.TVAppInterface

class TVApplication : Application(), TVAppInterface {

    companion object {
        /**
         * Null until onCreate runs; only this class can set it.
         */
        var context: Context? = null
            private set
    }

    // 播放器是否由Home键暂停
    private var pausedByHome = false

    override fun onCreate() {
        super.onCreate()
        context = applicationContext

        Config.CHANNEL = "tv"
        Config.BUILD_TYPE = "rc"
        Config.DEBUG = BuildConfig.DEBUG
        Config.IS_XIAOMI = XiaomiUtils.isXiaomiBox()
        API.init(Config.BUILD_TYPE)

        PreferenceHelper.init(this)
        RunTimeManager.instance().init(this, "1.0.1", Config.CHANNEL)
        RunTimeManager.instance().load(OCSRunTime::class.java, OCSRunTime.instance())
        // 课时下载模块的统计事件交给自有统计
        BIIntruder.instance().setHandler(object : BIHandler by BIHandler.NULL {
            override fun onEvent(context: Context, strEventName: String, kvs: HashMap<String, String>) {
                AnalyticsAgent.onEvent(context, strEventName, kvs)
            }
        })

        // 课时下载到 class_download_path，清理时保留（OCSDownloadManager 创建时读取 download_store_dir）
        PathUtils.initPath(this)
        // Stored on every start, so the value always matches the current path.
        PreferenceHelper.putString("download_store_dir", PathUtils.getClassDownloadCachePath())

        Config.LOCAL_USER = DataLocalUser.fromConfig(this)
        // Without a saved user, OCSRunTime isn't told about any user.
        Config.LOCAL_USER?.let {
            OCSRunTime.instance().onUserChanged(it.userId.toString(), it.token)
        }
    }

    override fun setPausedByHome(paused: Boolean) {
        pausedByHome = paused
    }
}
