/*
 * Shows app, free and total storage and clears this app's cache on request. getSystemSized reports
 * back through onStorageDetail. clean runs cleanStorage on a new thread and spins an image
 * meanwhile. Afterwards it restores the views on the UI thread and asks for the sizes again.
 */
package com.quavivik.hjclasstv

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.quavivik.bi.BIUtils
import com.quavivik.hjclasstv.utils.StorageUtils

/**
 * 清理：显示空间占用，清理本应用的缓存文件
 */
class FileManagerActivity : Activity(), StorageUtils.StorageDetailCallback {

    var btnClean: Button? = null
    var ivRunning: ImageView? = null
    var tvUsageInfo: TextView? = null
    /**
     * Set when cleaning starts and cleared on the UI thread when it ends, so repeated clicks can't
     * start a second clean.
     */
    var cleaning = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_manager)

        btnClean = findViewById<Button>(R.id.btnClean)
        ivRunning = findViewById<ImageView>(R.id.ivRunning)
        tvUsageInfo = findViewById<TextView>(R.id.tvUsageInfo)

        btnClean?.setOnClickListener {
            if (!cleaning) {
                clean()
            }
        }
        btnClean?.requestFocus()
        StorageUtils.getSystemSized(this, this)
    }

    override fun onStorageDetail(total: Long, available: Long, app: Long) {
        tvUsageInfo?.text = "App: " + StorageUtils.fileSizeToReadable(app) +
                "    Free: " + StorageUtils.fileSizeToReadable(available) +
                "    Total: " + StorageUtils.fileSizeToReadable(total)
    }

    private fun clean() {
        cleaning = true
        btnClean?.setText(R.string.btn_cleaning)
        ivRunning?.visibility = View.VISIBLE
        ivRunning?.startAnimation(AnimationUtils.loadAnimation(this, R.anim.clean_rotate))
        Thread(Runnable {
            StorageUtils.cleanStorage(this)
            runOnUiThread {
                cleaning = false
                ivRunning?.clearAnimation()
                ivRunning?.visibility = View.INVISIBLE
                btnClean?.setText(R.string.btn_cleaned)
                // The sizes are requested again so the text reflects the space freed.
                StorageUtils.getSystemSized(this, this)
            }
        }).start()
        // Logged when cleaning starts, not when it finishes.
        BIUtils.biClickCleanClean(this)
    }
}
