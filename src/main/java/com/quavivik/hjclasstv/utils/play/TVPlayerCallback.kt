/*
 * Reacts to player events for a lesson. On an error it removes the stored download for that class
 * and lesson and broadcasts ACTION_BROKEN_STATE. On completion it records the played duration for
 * the signed-in user on a new thread, and broadcasts ACTION_UPDATE_STATE when that succeeds. Every
 * override calls the base callback first.
 */
package com.quavivik.hjclasstv.utils.play

import android.content.Intent
import android.util.Log

import com.quavivik.hjclasstv.ClassInfoActivity
import com.quavivik.hjclasstv.TVApplication
import com.quavivik.hjclasstv.api.API
import com.quavivik.hjclasstv.utils.Config
import com.quavivik.ocs.download.OCSDownloadManager
import com.quavivik.ocs.player.OCSPlayerCallback
import com.quavivik.ocs.player.entity.OCSItemEntity

class TVPlayerCallback : OCSPlayerCallback() {

    override fun onError(curOCSItem: OCSItemEntity, errorCode: Int, message: String) {
        super.onError(curOCSItem, errorCode, message)
        Log.e("LOG", "onError => $errorCode")
        // The removal result goes out as the "delete" extra, so listeners can tell whether the
        // stored copy was removed.
        val ret = OCSDownloadManager.instance().delete(curOCSItem.mClassID, curOCSItem.mLessonID)

        val inBroken = Intent(ClassInfoActivity.ACTION_BROKEN_STATE)
        inBroken.putExtra("classid", curOCSItem.mClassID)
        inBroken.putExtra("lessonid", curOCSItem.mLessonID)
        inBroken.putExtra("delete", ret)
        TVApplication.context!!.sendBroadcast(inBroken)
    }

    override fun onComplete(curOCSItem: OCSItemEntity?, durationInMills: Int) {
        super.onComplete(curOCSItem, durationInMills)
        // Nothing is recorded without a signed-in user or a current item.
        if (Config.LOCAL_USER != null && curOCSItem != null) {
            Thread(Runnable {
                val localUser = Config.LOCAL_USER!!
                val ret = API.setLessonRecord(localUser.token, curOCSItem.mClassID, curOCSItem.mLessonID, durationInMills)
                // Only status 0 counts as success; a null result or any other status sends no
                // broadcast.
                if (ret != null && ret.status == 0) {
                    val inUpdate = Intent(ClassInfoActivity.ACTION_UPDATE_STATE)
                    inUpdate.putExtra("classid", curOCSItem.mClassID)
                    inUpdate.putExtra("lessonid", curOCSItem.mLessonID)
                    inUpdate.putExtra("isstudy", 1)
                    TVApplication.context!!.sendBroadcast(inUpdate)
                }
            }).start()
        }
    }

    override fun onCompleteLearning(curOCSItem: OCSItemEntity?) {
        super.onCompleteLearning(curOCSItem)
        Log.e("LOG", "onCompleteLearning =>")

    }

}
