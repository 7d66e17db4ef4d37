/*
 * Reads the device's network state: the active connection from the system connectivity service,
 * and the first non-loopback IPv4 address found across the network interfaces.
 */
package com.quavivik.hjclasstv.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException

object NetworkUtils {
    /**
     * 获取当前活动的网络连接信息
     */
    fun getNetworkInfo(context: Context?): NetworkInfo? {
        // A null context yields null rather than throwing, because of the safe call and nullable
        // cast.
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return cm?.activeNetworkInfo
    }

    /**
     * 获取IP
     */
    fun getIpAddressV4(): String? {
        try {
            val en = NetworkInterface.getNetworkInterfaces()
            while (en.hasMoreElements()) {
                val intf = en.nextElement()
                val enumIpAddr = intf.inetAddresses
                while (enumIpAddr.hasMoreElements()) {
                    val inetAddress = enumIpAddr.nextElement()
                    // Returns on the first match, so with several interfaces the result depends on
                    // enumeration order; IPv6 addresses are skipped.
                    if (!inetAddress.isLoopbackAddress && inetAddress is Inet4Address) {
                        return inetAddress.hostAddress.toString()
                    }
                }
            }
        } catch (ex: SocketException) {
        }

        // Reached when no address matches or enumeration throws SocketException.
        return null
    }
}
