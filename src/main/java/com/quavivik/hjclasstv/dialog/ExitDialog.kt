/*
 * Exit confirmation shown as an activity. OK reports through BIUtils and finishes with RESULT_OK
 * for the caller to read. Cancel reports and finishes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.quavivik.hjclasstv.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.quavivik.bi.BIUtils
import com.quavivik.hjclasstv.R

/**
 * 退出确认
 */
class ExitDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_exit)

        findViewById<Button>(R.id.btnOK)?.setOnClickListener {
            BIUtils.biClickExitExit(this)
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            BIUtils.biClickExitCancel(this)
            finish()
        }
        // Focus starts on Cancel, so a key press right away picks Cancel rather than OK.
        findViewById<Button>(R.id.btnCancel)?.requestFocus()
    }
}
