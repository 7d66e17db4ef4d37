package com.quavivik.hjclasstv

import android.app.Activity
import android.os.Looper
import classserver.ClassServer
import com.quavivik.hjclasstv.api.API
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File

/**
 * The host's part of starting the app: the class server stand-in on 127.0.0.1 with API's base URLs
 * pointed at it, the disk's real sizes, the launcher activity started from the manifest, and the
 * main looper run until a condition holds.
 */
object AppHost {

    fun serve(dataDir: File): ClassServer {
        val server = ClassServer(dataDir, 0)
        server.start()
        val base = server.base()
        API.setBASE_URL_4(base + "mobile/4.0/")
        API.setBASE_URL_3(base + "mobile/3.0/")
        API.setBASE_URL_APP(base + "mobileapp/")
        API.setBASE_URL_QRCODE(base + "app/qrcode?ipHost=")
        val root = File("/")
        ShadowStatFs.registerStats(root, (root.totalSpace / ShadowStatFs.BLOCK_SIZE).toInt(),
                (root.freeSpace / ShadowStatFs.BLOCK_SIZE).toInt(), (root.usableSpace / ShadowStatFs.BLOCK_SIZE).toInt())
        return server
    }

    /** Starts the manifest's launcher activity as Android does. */
    fun launch(): Activity {
        val app = RuntimeEnvironment.getApplication()
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** Runs the main looper until cond holds; false after timeoutMs. */
    fun until(timeoutMs: Long = 10000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            if (System.currentTimeMillis() > end) return false
            Thread.sleep(10)
        }
    }
}
