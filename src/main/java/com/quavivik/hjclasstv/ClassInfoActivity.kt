/*
 * Shows one class's lessons in a paged grid and starts, pauses, resumes or plays their downloads.
 * onCreate picks the free or paid lesson loader, and its result fills listLesson. makePages and
 * fillListItems then hand a ten-item slice to LessonPagerLoader, whose result goes to the grid.
 * Download-manager callbacks and two broadcast receivers update single tiles in place. Everything
 * registered in onCreate is released in onDestroy.
 */
package com.quavivik.hjclasstv

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.Loader
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast

import com.quavivik.XiaomiUtils
import com.quavivik.bi.BIUtils
import com.quavivik.download.AbsDownloadManager
import com.quavivik.hjclasstv.api.DataMyClass
import com.quavivik.hjclasstv.loader.FreeLessonLoader
import com.quavivik.hjclasstv.loader.LessonLoader
import com.quavivik.hjclasstv.loader.LessonPagerLoader
import com.quavivik.hjclasstv.utils.Config
import com.quavivik.hjclasstv.utils.PathUtils
import com.quavivik.hjclasstv.utils.StorageUtils
import com.quavivik.hjclasstv.utils.play.TVPlayerCallback
import com.quavivik.hjclasstv.utils.play.TVPlayerConfig
import com.quavivik.hjclasstv.view.PageIndicatorView
import com.quavivik.hjclasstv.view.TVLessonGridView
import com.quavivik.ocs.download.OCSDownloadInfo
import com.quavivik.ocs.download.OCSDownloadManager
import com.quavivik.ocs.download.OCSDownloadObserver
import com.quavivik.ocs.download.OCSDownloadStatus
import com.quavivik.ocs.player.OCSPlayer
import com.quavivik.ocs.player.entity.OCSItemEntity

/**
 * The lessons of one class (extra "item", a DataMyClass), ten a page. A tile click downloads,
 * pauses, resumes or plays the lesson by its download status.
 */
class ClassInfoActivity : Activity(), TVLessonGridView.OnLessonClickListener, TVLessonGridView.OnLessonFocusListener, TVLessonGridView.OnLessonPagerListener, OCSDownloadObserver {
    /**
     * Null when the extra is missing; ids then fall back to 0 and names to empty strings.
     */
    var item: DataMyClass? = null
    var gvLesson: TVLessonGridView? = null
    var indicator: PageIndicatorView? = null
    /**
     * The whole lesson list from the last load; each page is a slice of it.
     */
    var listLesson: MutableList<OCSDownloadInfo> = arrayListOf()
    var loaderLesson: LessonLoader? = null
    var loaderFreeLesson: FreeLessonLoader? = null
    var loaderPage: LessonPagerLoader? = null
    /**
     * A 1-based page index. makePages resets it and sets pageCount, which is 0 after an empty
     * load.
     */
    var currentPage = 1
    var pageCount = 1

    var brokenReceiver = BrokenReceiver()
    var updateReceiver = UpdateReceiver()

    companion object {
        // Sent by TVPlayerCallback while the player is in front
        val ACTION_BROKEN_STATE = "com.quavivik.hjclasstv.lesson.broken"
        val ACTION_UPDATE_STATE = "com.quavivik.hjclasstv.lesson.update"
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_class_info)
        item = intent.getSerializableExtra("item") as DataMyClass?

        gvLesson = findViewById<TVLessonGridView>(R.id.gvLesson)
        indicator = findViewById<PageIndicatorView>(R.id.indicator)
        gvLesson?.lessonClickListener = this
        gvLesson?.lessonFocusListener = this
        gvLesson?.lessonPagerListener = this
        findViewById<TextView>(R.id.tvClassTitle)?.text = item?.class_name
        // Missing lesson count or valid date is shown as 0.
        findViewById<TextView>(R.id.tvLessonInfo)?.text = getString(R.string.class_info_total_lesson_num, item?.total_lesson_num ?: 0) +
                "  " + getString(R.string.class_info_class_valid_date, item?.class_valid_date ?: 0)

        // The loaders are created here, so this must come before startLoading; otherwise the
        // null-safe calls below would do nothing.
        initLoader()
        OCSDownloadManager.instance().registerDownloadObserver(this)
        // Registered here, not in onResume: the broadcasts come while the player is in front.
        registerReceiver(brokenReceiver, IntentFilter(ACTION_BROKEN_STATE))
        registerReceiver(updateReceiver, IntentFilter(ACTION_UPDATE_STATE))

        // Only isFree == true takes the free loader; false or a missing item loads paid lessons
        // with the user's token, or an empty token when no user is set.
        if (item?.isFree == true) {
            loaderFreeLesson?.startLoading()
        } else {
            loaderLesson?.token = Config.LOCAL_USER?.token ?: ""
            loaderLesson?.startLoading()
        }
    }

    override fun onDestroy() {
        OCSDownloadManager.instance().unregisterDownloadObserver(this)
        unregisterReceiver(brokenReceiver)
        unregisterReceiver(updateReceiver)
        super.onDestroy()
    }

    private fun initLoader() {
        // Both lesson loaders share this listener. It replaces the list rather than appending, so
        // a second load doesn't duplicate lessons.
        val onLessons = object : Loader.OnLoadCompleteListener<List<OCSDownloadInfo>> {
            override fun onLoadComplete(loader: Loader<List<OCSDownloadInfo>>?, data: List<OCSDownloadInfo>?) {
                listLesson.clear()
                if (data != null) {
                    listLesson.addAll(data)
                }
                // An empty result still calls makePages, so the indicator shows zero pages.
                if (listLesson.isEmpty()) {
                    toast(R.string.class_info_no_class)
                }
                makePages()
            }
        }
        loaderLesson = LessonLoader(this)
        loaderLesson?.classId = item?.class_id ?: 0L
        loaderLesson?.className = item?.class_name ?: ""
        loaderLesson?.registerListener(0, onLessons)
        loaderFreeLesson = FreeLessonLoader(this)
        loaderFreeLesson?.classId = item?.class_id ?: 0L
        loaderFreeLesson?.className = item?.class_name ?: ""
        loaderFreeLesson?.registerListener(0, onLessons)

        loaderPage = LessonPagerLoader(this)
        loaderPage?.registerListener(0, object : Loader.OnLoadCompleteListener<List<OCSDownloadInfo>> {
            override fun onLoadComplete(loader: Loader<List<OCSDownloadInfo>>?, data: List<OCSDownloadInfo>?) {
                // from and basepage are read back from the loader that finished, so the grid gets
                // the values set for that load.
                gvLesson?.setDataList(data, (loader as LessonPagerLoader).from, loader.basepage)
            }
        })
    }

    private fun makePages() {
        currentPage = 1
        // Ceiling division by ten: 25 lessons give 2 + 1 = 3 pages, 20 give 2, and 0 give 0.
        pageCount = listLesson.size / 10 + (if (listLesson.size % 10 == 0) 0 else 1)
        fillListItems(TVLessonGridView.FROM_MAKEPAGE, 0)
    }

    private fun fillListItems(from: Int, base: Int) {
        // Page 3 starts at index 20. With 25 lessons, last is min(29, 24) = 24, so that page holds
        // 5 items. An empty list gives first 0 and last -1.
        val first = (currentPage - 1) * 10
        loaderPage?.list = listLesson
        loaderPage?.first = first
        loaderPage?.last = minOf(first + 9, listLesson.size - 1)
        loaderPage?.from = from
        loaderPage?.basepage = base
        loaderPage?.startLoading()
        // The indicator changes at once, before the page loader has delivered its items.
        indicator?.pageCount = pageCount
        indicator?.currentPage = currentPage
    }

    override fun onLessonPager(sender: TVLessonGridView, page: Int, base: Int) {
        val classId = item?.class_id ?: 0L
        // At the first or last page the index stays put, but the click is still logged with the
        // unchanged page number.
        if (page == TVLessonGridView.PAGE_PRIOR) {
            if (currentPage > 1) {
                --currentPage
                fillListItems(TVLessonGridView.FROM_PAGEING, base)
            }
            BIUtils.biClickLessonPagePrior(this, currentPage, classId)
        } else if (page == TVLessonGridView.PAGE_NEXT) {
            if (currentPage < pageCount) {
                ++currentPage
                fillListItems(TVLessonGridView.FROM_PAGEING, base)
            }
            BIUtils.biClickLessonPageNext(this, currentPage, classId)
        }
    }

    override fun onLessonFocused(sender: TVLessonGridView, focused: Boolean) {
    }

    override fun onLessonClicked(sender: TVLessonGridView, item: OCSDownloadInfo) {
        // Locked lessons stop here, whatever their download status.
        if (item.isLock == 1) {
            toast(R.string.toast_class_locked)
            return
        }
        val status = item.downloadStatus
        // The branches are tried in order, so the all-complete check wins over the lists below. A
        // status in none of the branches does nothing.
        when {
            status == OCSDownloadStatus.STATUS_ALL_COMPLETE -> play(item)
            status == 0 -> download(item)
            listOf(188, 190, 191, 192).contains(status) -> OCSDownloadManager.instance().pauseSmartly(stored(item))
            listOf(193, 196, -1, 204, 197, 302, 303, 306).contains(status) -> OCSDownloadManager.instance().resumeSmartly(stored(item))
        }
    }

    /**
     * Pause and resume find the download by its record's ids, which the lesson loaders don't copy.
     */
    private fun stored(info: OCSDownloadInfo): OCSDownloadInfo {
        // If no record exists for this class and lesson, the item is passed on unchanged.
        // Otherwise its ids are overwritten in place on the grid's own object.
        OCSDownloadManager.instance().syncQuery(info.classId, info.lessonId)?.let {
            info.id = it.id
            info.downloadId = it.downloadId
        }
        return info
    }

    private fun download(info: OCSDownloadInfo) {
        // Free space is measured on the SD card when one exists, otherwise on the data partition.
        // Below BASE_SIZE nothing is added.
        val available = if (XiaomiUtils.isSDCardExists()) StorageUtils.availableSdcardSize else StorageUtils.availableDataSize
        if (available < StorageUtils.getBASE_SIZE()) {
            toast(R.string.toast_disk_full)
            return
        }
        // This is only a warning; the download still goes ahead.
        if (StorageUtils.isShowRedDotSync(this)) {
            toast(R.string.toast_storage_almostly_full)
        }
        OCSDownloadManager.instance().add(info, object : AbsDownloadManager.AddCallback<OCSDownloadInfo> {
            override fun onAddFinished(progressCode: Int, datas: Array<OCSDownloadInfo>?): Boolean {
                // Code 0 shows nothing, listed codes get their own message, and any other nonzero
                // code gets the generic download error.
                if (progressCode != 0) {
                    toast(when (progressCode) {
                        2 -> R.string.error_network
                        6 -> R.string.error_duplicated_download
                        7 -> R.string.error_file_exists
                        8 -> R.string.error_sdcard_invalid
                        9 -> R.string.error_sdcard_full
                        10 -> R.string.error_invalid_url
                        11 -> R.string.error_unzip_error
                        12 -> R.string.error_decode_error
                        else -> R.string.toast_download_error
                    })
                }
                return true
            }
        })
        // Logged right after add is called, whatever the callback later reports.
        BIUtils.biClickDownloadLesson(this, info.classId, info.lessonId)
    }

    private fun play(info: OCSDownloadInfo) {
        val user = Config.LOCAL_USER
        // The player gets the directory holding the file. Without a user it gets id "0", an empty
        // nickname and an empty token.
        val entity = OCSItemEntity(info.lessonId, info.lessonName, info.classId, info.className,
                PathUtils.getFilePathDir(info.filePath), user?.userId?.toString() ?: "0", user?.nickname ?: "", user?.token ?: "")
        entity.mMediaType = info.mediaType
        OCSPlayer.instance().play(entity, TVPlayerCallback(), TVPlayerConfig())
        BIUtils.biClickEnterLesson(this, info.classId, info.lessonId)
    }

    override fun onDownloadProgress(datas: Array<OCSDownloadInfo>?) {
        // Each item in the batch refreshes its own tile; a null batch is ignored.
        datas?.forEach { gvLesson?.updateItem(it) }
    }

    override fun onUpdateDownloadStatus(data: OCSDownloadInfo?) {
        if (data == null) return
        // The tile is refreshed before any error toast, so it shows the new status too.
        gvLesson?.updateItem(data)
        when (data.downloadStatus) {
            OCSDownloadStatus.STATUS_ERROR -> toast(R.string.toast_download_error)
            OCSDownloadStatus.STATUS_UNZIP_ERROR -> toast(R.string.toast_uncompress_error)
            OCSDownloadStatus.STATUS_DECODE_ERROR -> toast(R.string.error_decode_error)
        }
    }

    private fun toast(resId: Int) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show()
    }

    /**
     * A lesson that failed to play: the tile goes back to "not downloaded".
     */
    inner class BrokenReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A fresh object carries only the two ids and status 0 into updateItem.
            val info = OCSDownloadInfo()
            info.classId = intent?.getLongExtra("classid", 0L) ?: 0L
            info.lessonId = intent?.getLongExtra("lessonid", 0L) ?: 0L
            info.downloadStatus = 0
            gvLesson?.updateItem(info)
            // A missing "delete" extra defaults to -2. Any value of 0 or more picks the deleted
            // message; a negative value picks the plain one.
            toast(if ((intent?.getIntExtra("delete", -2) ?: -2) >= 0) R.string.toast_lesson_broken_deleted else R.string.toast_lesson_broken)
        }
    }

    /**
     * A study record was saved: the tile shows the lesson studied.
     */
    inner class UpdateReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // A missing "isstudy" extra counts as 1.
            gvLesson?.updateItem(intent?.getLongExtra("classid", 0L) ?: 0L, intent?.getLongExtra("lessonid", 0L) ?: 0L,
                    intent?.getIntExtra("isstudy", 1) ?: 1)
        }
    }
}
