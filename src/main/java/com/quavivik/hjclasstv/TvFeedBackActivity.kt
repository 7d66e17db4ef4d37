/*
 * Shows the feedback screen, a fixed layout from activity_tv_feedback; the activity holds no other
 * logic.
 */
package com.quavivik.hjclasstv

import android.app.Activity
import android.os.Bundle

/**
 * 意见反馈：扫描二维码反馈
 */
class TvFeedBackActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_feedback)
    }
}
