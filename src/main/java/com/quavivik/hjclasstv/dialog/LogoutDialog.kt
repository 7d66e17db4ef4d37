/*
 * Logout confirmation. OK overwrites the stored user with id 0 and an empty token and name, clears
 * Config.LOCAL_USER, passes "0" and an empty token to OCSRunTime, and finishes with RESULT_OK.
 * Cancel only reports and finishes.
 */
package com.quavivik.hjclasstv.dialog

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import com.quavivik.OCSRunTime
import com.quavivik.bi.BIUtils
import com.quavivik.hjclasstv.R
import com.quavivik.hjclasstv.api.DataLocalUser
import com.quavivik.hjclasstv.utils.Config

/**
 * 注销确认：确定后清除本地用户
 */
class LogoutDialog : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_logout)

        // Read once when the dialog opens, so both buttons report the id of the user being logged
        // out, or 0 when nobody is.
        val userId = Config.LOCAL_USER?.userId ?: 0L
        findViewById<Button>(R.id.btnOK)?.setOnClickListener {
            // 用户ID为0表示未登录
            DataLocalUser(0, "", "").toConfig(this)
            Config.LOCAL_USER = null
            OCSRunTime.instance().onUserChanged("0", "")
            BIUtils.biClickLogoutLogout(this, userId)
            setResult(Activity.RESULT_OK)
            finish()
        }
        findViewById<Button>(R.id.btnCancel)?.setOnClickListener {
            BIUtils.biClickLogoutCancel(this, userId)
            finish()
        }
        findViewById<Button>(R.id.btnCancel)?.requestFocus()
    }
}
