/*
 * Update prompt started with a DataUpdate extra under "info". Its title and desc fill the text; OK
 * downloads the package from its url into app storage while a progress bar fills, then opens the
 * system installer. Cancel closes the prompt, first broadcasting MainActivity.TERMINATE_ACTION
 * when force_upgrade is true. The downloading flag and the disabled OK button keep a second
 * download from starting while one runs.
 */
package com.quavivik.hjclasstv.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.quavivik.bi.BIUtils
import com.quavivik.hjclasstv.MainActivity
import com.quavivik.hjclasstv.R
import com.quavivik.hjclasstv.api.DataUpdate
import java.io.File
import java.net.HttpURLConnection
import java.net.URL

/**
 * 升级提示：下载安装包（显示进度）后启动安装；强制升级时取消即退出应用
 */
class UpdateDialog : Activity() {

    /**
     * Null when the intent has no "info" extra; OK then does nothing and Cancel reports version 0.
     */
    var info: DataUpdate? = null
    var pbDownload: ProgressBar? = null
    var btnOK: Button? = null
    /**
     * Touched on the UI thread only: set in download() and cleared in the runOnUiThread block that
     * ends it.
     */
    var downloading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_update)

        info = intent.getSerializableExtra("info") as DataUpdate?
        pbDownload = findViewById<ProgressBar>(R.id.pbDownload)
        btnOK = findViewById<Button>(R.id.btnOK)
        findViewById<TextView>(R.id.tvTitle)?.text = info?.title
        findViewById<TextView>(R.id.tvTitleDetail)?.text = info?.desc

        btnOK?.setOnClickListener {
            val data = info
            // A press during a download is ignored, on top of the button already being disabled.
            if (data != null && !downloading) {
                BIUtils.biClickUpdateUpdate(this, data.ver)
                download(data)
            }
        }
        findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            BIUtils.biClickUpdateCancel(this, info?.ver ?: 0)
            if (info?.force_upgrade == true) {
                sendBroadcast(Intent(MainActivity.TERMINATE_ACTION))
            }
            finish()
        }
        btnOK?.requestFocus()
    }

    private fun download(data: DataUpdate) {
        downloading = true
        btnOK?.isEnabled = false
        pbDownload?.progress = 0
        pbDownload?.visibility = View.VISIBLE
        // getExternalFilesDir returns null when external storage is unavailable, so internal
        // filesDir is used then.
        val dir = getExternalFilesDir(null) ?: filesDir
        // One file per version, e.g. ver 25 gives hjclasstv_25.apk; downloading the same version
        // again overwrites it.
        val apk = File(dir, "hjclasstv_" + data.ver + ".apk")
        Thread(Runnable {
            var ok = false
            try {
                val conn = URL(data.url).openConnection() as HttpURLConnection
                try {
                    // Only 200 counts as success; any other code leaves ok false and the user gets
                    // the error toast.
                    if (conn.responseCode == HttpURLConnection.HTTP_OK) {
                        // contentLength is -1 when the server sends no length; progress then stays
                        // at 0 until the end sets it to 100.
                        val total = conn.contentLength
                        var done = 0
                        conn.inputStream.use { input ->
                            apk.outputStream().use { output ->
                                val buf = ByteArray(8192)
                                while (true) {
                                    val n = input.read(buf)
                                    if (n < 0) break
                                    output.write(buf, 0, n)
                                    done += n
                                    // Long arithmetic keeps large files from overflowing Int: done
                                    // 30,000,000 of total 60,000,000 gives 3,000,000,000 /
                                    // 60,000,000 = 50, while done * 100 as an Int would pass 2^31.
                                    val progress = if (total > 0) (done * 100L / total).toInt() else 0
                                    // progress is a new val on each pass, so every posted update
                                    // carries its own value.
                                    runOnUiThread { pbDownload?.progress = progress }
                                }
                            }
                        }
                        ok = true
                    }
                } finally {
                    conn.disconnect()
                }
            } catch (e: Exception) {
            }
            // Success shows 100 and installs; failure, from an exception or a non-200 code,
            // re-enables OK for another try.
            runOnUiThread {
                downloading = false
                btnOK?.isEnabled = true
                if (ok) {
                    pbDownload?.progress = 100
                    install(apk)
                } else {
                    Toast.makeText(this, R.string.update_info_error, Toast.LENGTH_SHORT).show()
                }
            }
        }).start()
    }

    private fun install(apk: File) {
        val inInstall = Intent(Intent.ACTION_VIEW)
        // The package file with the package-archive MIME type, which the system installer handles.
        inInstall.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive")
        // The installer is started in its own task; this prompt finishes right after.
        inInstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(inInstall)
        finish()
    }
}
