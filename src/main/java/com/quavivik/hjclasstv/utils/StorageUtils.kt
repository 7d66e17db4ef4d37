/*
 * Measures the external and internal data volumes and this app's own disk use, decides whether a
 * low-storage red dot should show, and clears cached files. Volume sizes come from StatFs block
 * counts, while the app's use comes from a recursive walk of its private data folder plus the
 * store path from HJStorageHelper. The async checks do the work on a background thread and post a
 * Message to a Handler, so callbacks run on the looper of the thread that first initialised this
 * object. Cleaning deletes top-level entries of both folders except a keep list.
 */
package com.quavivik.hjclasstv.utils

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.os.StatFs
import android.util.Log
import com.quavivik.OCSRunTime
import com.quavivik.XiaomiUtils
import com.quavivik.common.storage.HJStorageHelper
import java.io.File
import java.text.DecimalFormat
import kotlin.concurrent.thread

object StorageUtils {


    /**
     * Byte thresholds for the red-dot checks: a 200 MiB free-space floor, a 50 MiB app size and a
     * 500 MiB app ceiling.
     */
    private val BASE_SIZE: Long = 200 * 1024 * 1024
    private val BASE_APP_SIZE: Long = 50 * 1024 * 1024
    private val MAX_SIZE: Long = 500 * 1024 * 1024


    /**
     * sd卡的总行大小
     *
     * @return
     */
    val totalSdcardSize: Long
        get() {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            var blockSize: Long = 0
            var totalBlocks: Long = 0
            // The Long getters exist only from API 21; older devices use the int getters, widened
            // to Long before multiplying.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                blockSize = stat.blockSizeLong
                totalBlocks = stat.blockCountLong
            } else {
                blockSize = stat.blockSize.toLong()
                totalBlocks = stat.blockCount.toLong()
            }
            return Math.abs(blockSize * totalBlocks)
        }

    /**
     * sd卡可用的容量
     *
     * @return
     */
    val availableSdcardSize: Long
        get() {
            val path = Environment.getExternalStorageDirectory()
            val stat = StatFs(path.path)
            var blockSize: Long = 0
            var availableBlocks: Long = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                blockSize = stat.blockSizeLong
                availableBlocks = stat.availableBlocksLong
            } else {
                blockSize = stat.blockSize.toLong()
                availableBlocks = stat.availableBlocks.toLong()
            }

            return Math.abs(blockSize * availableBlocks)
        }


    /**
     * 系统总的空间容量
     *
     * @return
     */

    val totalDataSize: Long
        get() {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            var blockSize: Long = 0
            var blockCount: Long = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                blockSize = stat.blockSizeLong
                blockCount = stat.blockCountLong
            } else {
                blockSize = stat.blockSize.toLong()
                blockCount = stat.blockCount.toLong()
            }

            return Math.abs(blockSize * blockCount)
        }

    /**
     * 获取可用的系统空间
     */
    val availableDataSize: Long
        get() {
            val path = Environment.getDataDirectory()
            val stat = StatFs(path.path)
            var blockSize: Long = 0
            var blocks: Long = 0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                blockSize = stat.blockSizeLong
                blocks = stat.availableBlocksLong
            } else {
                blockSize = stat.blockSize.toLong()
                blocks = stat.availableBlocks.toLong()
            }

            return Math.abs(blocks * blockSize)
        }



    /**
     * 获取当前应用程序的空间
     *
     * @return
     */
    fun getPackageSize(context: Context): Long {
        var size: Long = 0
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, 0)
            var dir = info.dataDir
            size = getDirSize(File(dir))

            dir = HJStorageHelper.getSDCardStorePath(OCSRunTime.instance().getApplication())
            size += getDirSize(File(dir))

        } catch (ex: Exception) {

        }

        // Any failure, such as a package name not found, leaves size at whatever was summed before
        // it, down to 0; an unreadable folder counts as empty.
        return Math.abs(size)
    }

    /**
     * Returns 0 for null, a missing path or a plain file. Folders add their own length() plus
     * their contents, so a folder holding a 100-byte file and a subfolder with 50 bytes sums to
     * 150 plus the subfolder's length value.
     */
    private fun getDirSize(dir: File?): Long {
        var dirSize: Long = 0
        if (dir != null && dir.isDirectory) {
            // listFiles() returns null when the directory cannot be read; it then counts as empty.
            val files = dir.listFiles() ?: return dirSize
            dirSize = 0
            for (file in files) {
                if (file.isFile) {
                    dirSize += file.length()
                } else if (file.isDirectory) {
                    dirSize += file.length()
                    dirSize += getDirSize(file) // 递归调用继续统计
                }
            }
        }
        return dirSize
    }

    fun getBASE_SIZE(): Long {
        return this.BASE_SIZE
    }

    fun getBASE_APP_SIZE(): Long {
        return this.BASE_APP_SIZE
    }

    fun getMAX_SIZE(): Long {
        return this.MAX_SIZE
    }

    /**
     * True only when free space is under 200 MiB while the app's measured folders hold under 50
     * MiB, so something other than those folders fills the disk.
     */
    fun isDiskFullByOtherApp(context: Context):Boolean{
        // Prefers the SD card volume when one is present, otherwise the internal data volume;
        // isShowRedDotSync and isShowRedDot choose the same way.
        val availSystem = if (XiaomiUtils.isSDCardExists()) StorageUtils.availableSdcardSize else StorageUtils.availableDataSize
        val appSize = StorageUtils.getPackageSize(context)
        return availSystem < getBASE_SIZE() && appSize < getBASE_APP_SIZE()
    }

    fun isShowRedDotSync(context: Context): Boolean {
        val total: Long = if (XiaomiUtils.isSDCardExists()) StorageUtils.totalSdcardSize else StorageUtils.totalDataSize
        val available: Long = if (XiaomiUtils.isSDCardExists()) StorageUtils.availableSdcardSize else StorageUtils.availableDataSize
        val app: Long = StorageUtils.getPackageSize(context)
        Log.e("LOG", "isShowRedDot => total:" + total + ", available:" + available + ", app:" + app)
        // Any one of three conditions is enough: free space under 200 MiB, app over half the
        // volume, or app over 500 MiB. With an 8 GiB volume and a 4.5 GiB app the ratio is 0.56,
        // so the result is true even with plenty free. A total of 0 gives Infinity (true) or, with
        // a 0 app size, NaN (false).
        var ret = available < getBASE_SIZE()
        ret =  ret || app * 1f / total > 0.5f
        ret =  ret || app > getMAX_SIZE()
        return ret
    }

    /**
     * Same rule as isShowRedDotSync, but the walk runs off the calling thread and the result
     * reaches the callback through hRedDot, encoded as arg1 1 or 0.
     */
    fun isShowRedDot(context: Context, callback: StorageUtilsCallback) {

        thread(priority = Thread.MIN_PRIORITY) {
            val total: Long = if (XiaomiUtils.isSDCardExists()) StorageUtils.totalSdcardSize else StorageUtils.totalDataSize
            val available: Long = if (XiaomiUtils.isSDCardExists()) StorageUtils.availableSdcardSize else StorageUtils.availableDataSize
            val app: Long = StorageUtils.getPackageSize(context)
            Log.e("LOG", "isShowRedDot => total:" + total + ", available:" + available + ", app:" + app)
            var ret = available < getBASE_SIZE()
            ret =  ret || app * 1f / total > 0.5f
            ret =  ret || app > getMAX_SIZE()

            val msg = Message()
            msg.what = 0
            msg.arg1 = if (ret) 1 else 0
            msg.obj = callback
            hRedDot.sendMessage(msg)
        }


    }

    /**
     * Handler() with no Looper binds to the thread that first initialises StorageUtils. That
     * thread must have a Looper, or construction throws.
     */
    private val hRedDot = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val callback = msg.obj as StorageUtilsCallback?
                callback?.onStorageCallback(msg.arg1 != 0)
            }
            super.handleMessage(msg)
        }
    }


    /**
     * Always reports the internal data volume, unlike the red-dot checks, which prefer the SD
     * card; the three numbers arrive through hDetail.
     */
    fun getSystemSized(context: Context, callback: StorageDetailCallback) {

        Thread(Runnable {
            val tot = StorageUtils.totalDataSize
            val avail = StorageUtils.availableDataSize
            val app = StorageUtils.getPackageSize(context)
            // Packing the callback with the numbers lets the shared handler route each result to
            // the caller that asked for it.
            val data = StorageData(tot, avail, app, callback)
            val msg = Message()
            msg.what = 0
            msg.obj = data
            hDetail.sendMessage(msg)
        }).start()

    }


    private val hDetail = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val data = msg.obj as StorageData?
                data?.callback?.onStorageDetail(data.tot, data.avail, data.app)
            }
            super.handleMessage(msg)
        }
    }


    /**
     * Divides by 1024 until the value is under 1024, counting steps as the unit index. For
     * example, 1536 becomes 1.5 after one step, giving "1.50 KB". Negative sizes skip the loop and
     * stay in bytes.
     */
    fun fileSizeToReadable(size: Long): String {
        var fileSize = size * 1f
        val units = arrayOf("B", "KB", "MB", "GB", "TB", "PB")
        var i = 0
        val base = 1024

        while (fileSize >= base) {
            fileSize /= base
            i++
        }

        // Two decimals with a leading zero: 512 bytes shows as "512.00 B" and 0 as "0.00 B".
        val df = DecimalFormat("0.00")
        return df.format(fileSize) + " " + units[i]
    }

    /**
     * Only top-level names are checked against the keep list; a kept folder is left whole and
     * never entered.
     */
    fun cleanStorage(context: Context, path: String?) {
        val files = File(path).list()
        for (f in files) {
            // 保留 .tuk 文件、下载目录、图片缓存以及 rList- 开头的文件
            if (f.endsWith(".tuk") || f == "class_download_path" || f == "image_cache" || f.startsWith("rList-")) {
                continue
            }
            deleteDir(path + File.separator + f)
        }
    }

    /**
     * Cleans the app's files folder first, then the store path. Any exception ends the sequence
     * and is swallowed, so a failure in the first folder also skips the second.
     */
    fun cleanStorage(context: Context) {
        try {
            val info = context.packageManager.getApplicationInfo(context.packageName, 0)
            var dir = info.dataDir + File.separator + "files"
            cleanStorage(context, dir)

            dir = HJStorageHelper.getSDCardStorePath(OCSRunTime.instance().getApplication())
            cleanStorage(context, dir)

        } catch (ex: Exception) {

        }
    }

    /**
     * 删除目录,包括下面的所有文件
     *
     * @param dir 要删除的目录的文件路径 *
     * @return 目录是否删除成功
     */
    private fun deleteDir(dir: String): Boolean {
        // For a plain file, deleteSubFiles returns at once and delete() removes the file itself.
        deleteSubFiles(dir)

        // 目录此时为空，可以删除
        val myDir = File(dir)
        return myDir.delete()
    }

    /**
     * Depth-first, and the delete results are ignored: a child that cannot be removed leaves its
     * parent non-empty, so that parent's delete() returns false.
     */
    private fun deleteSubFiles(path: String) {
        val myFile = File(path)
        if (!myFile.exists() || !myFile.isDirectory) {
            return
        }
        val tempList = myFile.list() ?: return
        var temp: File?
        for (t in tempList) {
            temp = File(path, t)
            if (temp.isFile) {
                temp.delete()
            }
            if (temp.isDirectory) {
                deleteSubFiles(path + File.separator + t)// 先删除文件夹里面的文件
                deleteDir(path + File.separator + t)// 再删除空文件夹
            }
        }
    }

    interface StorageUtilsCallback {
        /**
         * Receives true when available space or the app's size trips one of the red-dot
         * conditions.
         */
        fun onStorageCallback(showRedDot: Boolean)
    }

    data class StorageData(var tot: Long, var avail: Long, var app: Long, var callback: StorageDetailCallback)

    interface StorageDetailCallback {
        /**
         * All three values are byte counts for the internal data volume and this app's measured
         * folders.
         */
        fun onStorageDetail(total: Long, available: Long, app: Long)
    }


}
