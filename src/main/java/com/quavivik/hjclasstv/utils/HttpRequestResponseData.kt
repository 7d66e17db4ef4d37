/*
 * Holds a response body string, empty until set, paired with an optional cookie store.
 */
package com.quavivik.hjclasstv.utils

import org.apache.http.client.CookieStore

class HttpRequestResponseData {
    var data: String
    var cookie: CookieStore? = null

    init {
        data = ""
    }
}
