/*
 * Shows a short toast for any broadcast with a non-empty action when NetworkUtils reports no
 * network or a network that is not connected. When connectivity is fine it does nothing.
 */
package com.quavivik.hjclasstv.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.NetworkInfo
import android.widget.Toast

import com.quavivik.hjclasstv.R
import com.quavivik.hjclasstv.utils.NetworkUtils

class NetworkReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (null != intent) {
            val action: String? = intent.action
            if (null != action && "" != action) {
                val netInfo: NetworkInfo? = NetworkUtils.getNetworkInfo(context)
                // A null NetworkInfo counts as disconnected as well.
                if (null == netInfo || !netInfo.isConnected) {
                    Toast.makeText(context, R.string.toast_network_disconnected, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
