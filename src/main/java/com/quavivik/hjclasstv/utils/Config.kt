/*
 * Process-wide mutable settings in a singleton, defaulting to empty, false or null.
 */
package com.quavivik.hjclasstv.utils

import com.quavivik.hjclasstv.api.DataLocalUser

object Config {

    var LOCAL_USER: DataLocalUser? = null
    var CHANNEL = ""
    var BUILD_TYPE = ""
    var DEBUG = false
    var IS_XIAOMI = false

}
