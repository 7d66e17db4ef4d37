/*
 * Runs an HTTP endpoint that turns query parameters into remote-control callbacks. /ping answers
 * with fixed JSON-formatted text, and /quavivik dispatches on the act parameter to the token, key
 * or search callback. Each branch sets served only when its required parameters are present and
 * parse, so the reply is OK or BAD_REQUEST with an empty body. Callbacks are nullable fields
 * assigned by the owner, and an unset callback still yields OK.
 */
package com.quavivik.hjclasstv.server

import java.io.ByteArrayInputStream

class TVServer : AndroidHTTPD {

    var tokenCallback: ServerTokenCallback? = null
    var keyCallback: ServerKeyCallback? = null
    var searchCallback: ServerSearchCallback? = null

    interface ServerTokenCallback {
        fun onServeToken(server: TVServer, userId: Long, token: String, username: String)
    }
    interface ServerKeyCallback {
        fun onServeKey(server: TVServer, keyCode: Int)
    }
    interface ServerSearchCallback {
        fun onServeSearch(server: TVServer, keyword: String)
    }

    constructor(port: Int) : super(port)

    override fun serve(session: IHTTPSession): Response {
        val parms: Map<String, String> = session.getParms()
        val uri: String = session.getUri()

        var served = false
        // This is a prefix match, so a path such as /pingx also gets this reply.
        if (uri.startsWith("/ping")) {
            val ret = "{\"result\":\"OK\"}"
            val body = ret.toByteArray()
            return AndroidHTTPD.Response(Response.Status.OK, "text/plain", ByteArrayInputStream(body), body.size.toLong())
        } else if (uri.startsWith("/quavivik")) {
            val act = parms["act"]
            if (act == "token") {
                val userIdText: String? = parms["userid"]
                var uid: Long? = null
                // A missing userid makes the !! throw, and text like "12a" fails to parse; either
                // way uid stays null and the request gets BAD_REQUEST.
                try {
                    uid = userIdText!!.toLong()
                } catch (e: Exception) {

                }
                val token: String? = parms["token"]
                val username: String? = parms["username"]
                if (null != uid && null != token && null != username) {
                    tokenCallback?.onServeToken(this, uid, token, username)
                    served = true
                }
            } else if (act == "key") {
                val keyCodeText: String? = parms["keycode"]
                var keyCode: Int? = null
                try {
                    keyCode = keyCodeText!!.toInt()
                } catch (e: Exception) {

                }
                if (null != keyCode) {
                    keyCallback?.onServeKey(this, keyCode)
                    served = true
                }
            } else if (act == "search") {
                val keyword: String? = parms["keyword"]
                if (null != keyword) {
                    searchCallback?.onServeSearch(this, keyword)
                    served = true
                }
            }
        }

        // served stays false for an unknown act, an unmatched path or a missing parameter.
        return AndroidHTTPD.Response(if (served) Response.Status.OK else Response.Status.BAD_REQUEST, "text/plain", null, 0)
    }

}
