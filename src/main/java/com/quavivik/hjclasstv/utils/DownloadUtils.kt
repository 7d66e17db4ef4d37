/*
 * Downloads a file on a background thread and posts WHAT_DOWNLOAD_START and WHAT_DOWNLOAD_FINISH
 * to the given Handler. The downloading map, keyed by dir + fileName and locked on itself, lets a
 * request for a target already in progress get the running thread back instead of starting
 * another; the thread removes its entry when it ends.
 */
package com.quavivik.hjclasstv.utils

import android.os.Handler
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 文件下载（类图标等），开始和结束时给handler发消息
 */
object DownloadUtils {

    val WHAT_DOWNLOAD_START = 1
    val WHAT_DOWNLOAD_FINISH = 2

    // 正在下载的文件，同一文件不重复下载
    private val downloading = mutableMapOf<String, DownloadInfo>()

    /**
     * Downloads url to dir + fileName on its own thread; a temp file is renamed when complete, so
     * the file only exists once whole. FINISH is sent on failure too. Every caller passes a null
     * callback.
     */
    fun downloadFileT(callback: BreakableThread.RunningCallback?, url: String, dir: String, fileName: String, h: Handler): Thread? {
        // Plain concatenation, so dir needs its trailing separator: "/a/b/" + "x.png" gives
        // /a/b/x.png, while "/a/b" gives /a/bx.png.
        val target = dir + fileName
        synchronized(downloading) {
            if (downloading.containsKey(target)) return downloading[target]?.thread
        }
        val thread = object : Thread() {
            override fun run() {
                h.sendEmptyMessage(WHAT_DOWNLOAD_START)
                val tmp = File(target + ".tmp")
                try {
                    val conn = URL(url).openConnection() as HttpURLConnection
                    try {
                        if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                            // The directory is made only after a 200, so a failed request creates
                            // no folders.
                            File(dir).mkdirs()
                            conn.inputStream.use { input ->
                                tmp.outputStream().use { input.copyTo(it) }
                            }
                            tmp.renameTo(File(target))
                        }
                    } finally {
                        conn.disconnect()
                    }
                } catch (e: Exception) {
                } finally {
                    // After a successful rename the temp path no longer exists and delete() just
                    // returns false; after a failure it removes the partial file.
                    tmp.delete()
                    synchronized(downloading) { downloading.remove(target) }
                    // FINISH is sent after the entry is removed, so a request made on receiving it
                    // starts a fresh download.
                    h.sendEmptyMessage(WHAT_DOWNLOAD_FINISH)
                }
            }
        }
        val info = DownloadInfo()
        info.fileName = target
        info.thread = thread
        // Registered before start(), so the entry exists when the thread's finally removes it.
        synchronized(downloading) { downloading[target] = info }
        thread.start()
        return thread
    }
}
