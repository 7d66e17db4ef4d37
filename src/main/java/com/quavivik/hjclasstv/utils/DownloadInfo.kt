/*
 * Holds a file name and an optional thread, and both fields are mutable.
 */
package com.quavivik.hjclasstv.utils

class DownloadInfo {
    var fileName: String = ""
    var thread: Thread? = null
}
