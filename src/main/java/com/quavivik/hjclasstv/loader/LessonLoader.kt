/*
 * Fetches the lessons of one of the user's classes for the token, class id and name assigned
 * before loading, and builds a download record for each lesson. Each record takes the file path
 * and status from any stored download entry for the same class and lesson id.
 */
package com.quavivik.hjclasstv.loader

import android.content.Context

import com.quavivik.hjclasstv.api.API
import com.quavivik.hjclasstv.base.BaseLoader
import com.quavivik.hjclasstv.utils.Config
import com.quavivik.ocs.download.ClassInfo
import com.quavivik.ocs.download.LessonInfo
import com.quavivik.ocs.download.OCSDownloadInfo
import com.quavivik.ocs.download.OCSDownloadManager

class LessonLoader : BaseLoader {
    var token = ""
    var classId = 0L
    var className = ""

    constructor(context: Context?) : super(context) {

    }

    override fun loadInBackground(): List<OCSDownloadInfo>? {
        val list = API.getMyClassLessonList(token, classId, className)
        val data = arrayListOf<OCSDownloadInfo>()

        // A null lesson list gives an empty result, not null.
        list?.let {
            for (item in it) {
                val downloadURL = item.lesson_download_path
                // Uses "0" as the user id when no local user or user id is set.
                val uid = Config.LOCAL_USER?.userId?.toString() ?: "0"
                val classInfo = ClassInfo(item.class_id, item.class_name, item.encryptkey)
                val lessonInfo = LessonInfo(item.lesson_id, item.lesson_name, 0)
                val downInfo = OCSDownloadInfo(downloadURL, uid, classInfo, lessonInfo, if (item.is_lock) 1 else 0)
                val dbinfo = OCSDownloadManager.instance().syncQuery(item.class_id, item.lesson_id)
                dbinfo?.let {
                    downInfo.filePath = it.filePath
                    downInfo.downloadStatus = it.downloadStatus
                    // Media type is copied only when a stored download entry exists; otherwise the
                    // record keeps its default.
                    downInfo.mediaType = item.media_type
                }
                downInfo.isStudy = if (item.is_study) 1 else 0
                downInfo.isDraft = if (item.is_draft) 1 else 0
                data.add(downInfo)
            }
        }

        return data
    }
}
