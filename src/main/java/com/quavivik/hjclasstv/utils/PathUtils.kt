/*
 * Builds cache directories under the app's internal files directory and works out the directory
 * part of file paths. initPath must run before the getters, which otherwise return empty strings;
 * it fills the shared path fields and creates any missing folders.
 */
package com.quavivik.hjclasstv.utils

import android.content.Context
import android.text.TextUtils

import java.io.File

object PathUtils {
    var BASE_PATH = ""
    var IMAGE_PATH = ""
    var CLASS_DOWNLOAD_PATH = ""

    fun initPath(ctx: Context) {
        BASE_PATH = ctx.filesDir.absolutePath
        // The trailing slash lets the subfolder names be appended directly.
        if (!BASE_PATH.endsWith("/")) {
            BASE_PATH += "/"
        }

        IMAGE_PATH = BASE_PATH + "image_cache/"
        if (!File(IMAGE_PATH).exists()) {
            File(IMAGE_PATH).mkdirs()
        }

        CLASS_DOWNLOAD_PATH = BASE_PATH + "class_download_path/"
        if (!File(CLASS_DOWNLOAD_PATH).exists()) {
            File(CLASS_DOWNLOAD_PATH).mkdirs()
        }
    }

    fun getImageCachePath(): String {
        return IMAGE_PATH
    }

    fun getClassDownloadCachePath(): String {
        return CLASS_DOWNLOAD_PATH
    }

    fun getFilePathDir(path: String?): String {
        var dirPath = ""
        if (TextUtils.isEmpty(path)) return dirPath

        //检测到有文件名时，截取路径
        val dirIndex = if (path != null && path.startsWith("/")) {
            path.lastIndexOf("/")
        } else {
            -1
        }
        // Example: "/a/b/c.txt" gives "/a/b/", while "/c.txt" and a relative "a/b" both give "/".
        dirPath = if (dirIndex == -1) "/" else path!!.substringBeforeLast("/") + "/"

        return dirPath
    }
}
