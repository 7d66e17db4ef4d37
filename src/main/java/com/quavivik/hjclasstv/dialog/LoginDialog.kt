/*
 * Phone-scan login for the TV. When the device has a connected network and an IPv4 address, the
 * dialog starts a TVServer on a free port and shows a QR code holding that address and port. When
 * the server passes a token to onServeToken, the user is stored through toConfig, set as
 * Config.LOCAL_USER and passed to OCSRunTime, and the dialog ends with RESULT_OK. Without a
 * network, or if starting the server or encoding fails, the code is hidden and a message is shown
 * instead. onDestroy stops the server, so it runs only while the dialog is open.
 */
package com.quavivik.hjclasstv.dialog

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.quavivik.OCSRunTime
import com.quavivik.bi.BIUtils
import com.quavivik.hjclasstv.R
import com.quavivik.hjclasstv.api.API
import com.quavivik.hjclasstv.api.DataLocalUser
import com.quavivik.hjclasstv.server.TVServer
import com.quavivik.hjclasstv.utils.Config
import com.quavivik.hjclasstv.utils.NetworkUtils

/**
 * 扫码登录：在电视上启动TVServer，二维码内容为 BASE_URL_QRCODE + ip:port，
 * 手机扫码后请求 /quavivik?act=token&userid=&token=&username= 完成登录
 */
class LoginDialog : Activity(), TVServer.ServerTokenCallback {

    /**
     * Side of the QR bitmap in pixels; the encoder is asked for exactly this many cells per side.
     */
    private val QRCODE_SIZE = 400

    /**
     * Set only after start() returns, so onDestroy only has a server to stop when one was started.
     */
    var server: TVServer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_login)

        val ivQrCode = findViewById<ImageView>(R.id.ivQrCode)!!
        val tvNoNetwork = findViewById<TextView>(R.id.tvNoNetwork)!!

        val netInfo = NetworkUtils.getNetworkInfo(this)
        // With no IPv4 address there is nothing for the phone to reach, so the no-network text
        // replaces the QR code and no server starts.
        val ip = if (netInfo != null && netInfo.isConnected) NetworkUtils.getIpAddressV4() else null
        if (ip == null) {
            ivQrCode.visibility = View.GONE
            tvNoNetwork.visibility = View.VISIBLE
            tvNoNetwork.setText(R.string.login_no_network)
            return
        }

        try {
            // 端口0：由系统分配空闲端口
            val tvServer = TVServer(0)
            // The callback is set before start(), so no request can arrive before the dialog is
            // registered for it.
            tvServer.tokenCallback = this
            tvServer.start()
            server = tvServer
            // The port is read after start(), since port 0 is only replaced by a real port once
            // the socket is bound.
            val content = API.getBASE_URL_QRCODE() + ip + ":" + tvServer.listeningPort
            ivQrCode.setImageBitmap(encodeQRCode(content, QRCODE_SIZE))
            ivQrCode.visibility = View.VISIBLE
            tvNoNetwork.visibility = View.GONE
        } catch (e: Exception) {
            Log.e("LOG", "LoginDialog => " + e.message)
            ivQrCode.visibility = View.GONE
            tvNoNetwork.visibility = View.VISIBLE
            tvNoNetwork.setText(R.string.login_encode_qrcode_fail)
        }
    }

    /**
     * Turns the zxing bit matrix into an ARGB bitmap, black for set cells and white otherwise, one
     * pixel per cell; the matrix is size by size because the writer scales the code to the
     * requested width and height.
     */
    private fun encodeQRCode(content: String, size: Int): Bitmap {
        val matrix = QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size)
        val pixels = IntArray(size * size)
        for (y in 0..size - 1) {
            for (x in 0..size - 1) {
                // Row-major layout: with size 400, cell (3, 2) goes to index 2 * 400 + 3 = 803,
                // which matches setPixels with a stride of size.
                pixels[y * size + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bmp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, size, 0, 0, size, size)
        return bmp
    }

    /**
     * Runs on the server's thread: saves the user, then ends the dialog with RESULT_OK.
     */
    override fun onServeToken(server: TVServer, userId: Long, token: String, username: String) {
        // The user is stored and set in Config.LOCAL_USER before finishing is posted, so both hold
        // the new user by the time RESULT_OK reaches the caller.
        val user = DataLocalUser(userId, token, username)
        user.toConfig(this)
        Config.LOCAL_USER = user
        OCSRunTime.instance().onUserChanged(userId.toString(), token)
        BIUtils.biClickLoginLogin(this, userId)
        // Only setting the result and finishing are posted; the saving above stays on the calling
        // thread.
        runOnUiThread {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    override fun onDestroy() {
        // Frees the listening port; the field is cleared so the stopped server is not kept.
        server?.stop()
        server = null
        super.onDestroy()
    }
}
