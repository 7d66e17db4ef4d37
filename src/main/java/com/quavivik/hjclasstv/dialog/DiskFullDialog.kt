/*
 * Notice shown as an activity with the dialog_disk_full layout; its OK button, when the layout has
 * one, just closes it.
 */
package com.quavivik.hjclasstv.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.quavivik.hjclasstv.R

/**
 * 磁盘空间不足（被其他应用占用）提示
 */
class DiskFullDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_disk_full)

        findViewById<Button>(R.id.btnOK)?.setOnClickListener {
            finish()
        }
    }
}
