/*
 * Blocking HTTP GET and POST over HttpURLConnection with 15-second connect and read timeouts and
 * caller-given headers; both return the whole response body decoded in the given charset. For
 * statuses of 400 and up the error body is returned rather than an exception.
 */
package com.quavivik.hjclasstv.utils

import org.apache.http.message.BasicNameValuePair
import java.io.ByteArrayOutputStream
import java.net.HttpURLConnection
import java.net.URL

/**
 * 同步HTTP请求，返回应答的文本
 */
object HttpRequest {

    private val TIMEOUT = 15000

    /**
     * GET url?query
     */
    fun get(url: String, query: String, headers: List<BasicNameValuePair>, charset: String): String {
        // An empty query adds no '?': "/list" with "a=1" gives /list?a=1, and with "" just /list.
        val fullUrl = if (query.isEmpty()) url else url + "?" + query
        val conn = open(fullUrl, headers)
        conn.requestMethod = "GET"
        return read(conn, charset)
    }

    /**
     * POST url with the body as it is
     */
    fun postString(url: String, body: String, headers: List<BasicNameValuePair>, charset: String): String {
        val conn = open(url, headers)
        conn.requestMethod = "POST"
        conn.doOutput = true
        // The body is labelled as JSON in the same charset that encodes its bytes below.
        conn.setRequestProperty("Content-Type", "application/json; charset=" + charset)
        conn.outputStream.use { it.write(body.toByteArray(charset(charset))) }
        return read(conn, charset)
    }

    private fun open(url: String, headers: List<BasicNameValuePair>): HttpURLConnection {
        val conn = URL(url).openConnection() as HttpURLConnection
        conn.connectTimeout = TIMEOUT
        conn.readTimeout = TIMEOUT
        for (header in headers) {
            conn.setRequestProperty(header.name, header.value)
        }
        return conn
    }

    private fun read(conn: HttpURLConnection, charset: String): String {
        try {
            // Codes below 400 read the normal stream, 400 and up the error stream; when that is
            // null the result is an empty string.
            val input = if (conn.responseCode < 400) conn.inputStream else conn.errorStream
            val out = ByteArrayOutputStream()
            input?.use { it.copyTo(out) }
            return String(out.toByteArray(), charset(charset))
        } finally {
            // The connection is closed after reading, even when reading throws.
            conn.disconnect()
        }
    }
}
