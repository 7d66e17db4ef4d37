/*
 * Runs ClassInfoActivity against the local class server from AppHost, loaded with the extended
 * test data, on a simulated Wi-Fi connection. Each test records download status changes through a
 * registered observer. Teardown unregisters it, deletes the stored download of class 202's lesson
 * 20201, resets the shared runtime and download manager, clears the local user and stops the
 * server. The tests cover paging with key navigation, download and unzip followed by a refused
 * play, pause and resume, and a study record after completion.
 */
package com.quavivik.hjclasstv

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.KeyEvent
import android.view.View
import classserver.ClassServer
import com.quavivik.hjclasstv.api.DataLocalUser
import com.quavivik.hjclasstv.api.DataMyClass
import com.quavivik.hjclasstv.utils.Config
import com.quavivik.hjclasstv.utils.play.TVPlayerCallback
import com.quavivik.ocs.download.OCSDownloadInfo
import com.quavivik.ocs.download.OCSDownloadManager
import com.quavivik.ocs.download.OCSDownloadObserver
import com.quavivik.ocs.player.entity.OCSItemEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class ClassInfoTest {
    @get:Rule
    val tmp = TemporaryFolder()
    lateinit var server: ClassServer
    val app = RuntimeEnvironment.getApplication()
    val statuses = mutableListOf<Int>()
    /**
     * Only status updates are kept, appended in call order, so tests can check both which statuses
     * appeared and how many times each did.
     */
    val observer = object : OCSDownloadObserver {
        override fun onDownloadProgress(datas: Array<OCSDownloadInfo>?) {}
        override fun onUpdateDownloadStatus(data: OCSDownloadInfo?) { statuses.add(data!!.downloadStatus) }
    }

    @Before
    fun serve() {
        server = AppHost.serve(AppHost.testData(tmp.root))
        network(ConnectivityManager.TYPE_WIFI)
        OCSDownloadManager.instance().registerDownloadObserver(observer)
    }

    @After
    fun stop() {
        OCSDownloadManager.instance().unregisterDownloadObserver(observer)
        // Needed because the download test stores this lesson in the process-wide download
        // manager, which outlives the test's application.
        OCSDownloadManager.instance().delete(202, 20201)
        AppState.reset()
        Config.LOCAL_USER = null
        server.stop()
    }

    /**
     * Null removes the active network; any type installs a connected network of that type.
     */
    fun network(type: Int?) = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(
            type?.let { ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, it, 0, true, NetworkInfo.State.CONNECTED) })

    /**
     * Builds the activity with the class in the "item" extra and fails the test unless its lessons
     * load within AppHost.until's ten-second default.
     */
    fun open(item: DataMyClass): ClassInfoActivity {
        val c = Robolectric.buildActivity(ClassInfoActivity::class.java, Intent(app, ClassInfoActivity::class.java).putExtra("item", item)).setup().get()
        assertTrue(AppHost.until { c.gvLesson!!.list.isNotEmpty() })
        return c
    }

    fun names(c: ClassInfoActivity) = c.gvLesson!!.list.map { it.lessonName }

    fun tile(c: ClassInfoActivity, i: Int = 0) = c.gvLesson!!.list[i]

    fun french() = DataMyClass(202, "Free French Taster", "", "", "", 0, 1, true)

    fun toasted(resId: Int) = ShadowToast.showedToast(app.getString(resId))

    @Test
    fun aClassOpensItsLessonsTenAPage() {
        val m = AppHost.launch() as MainActivity
        assertTrue(AppHost.until { m.listClass!!.isNotEmpty() })
        m.gvVideo!!.layItem[0].performClick()
        val started = shadowOf(m).nextStartedActivity
        assertEquals(ClassInfoActivity::class.java.name, started.component!!.className)
        val c = Robolectric.buildActivity(ClassInfoActivity::class.java, started).setup().get()
        // Class 201 has two original lessons plus eleven added by testData, thirteen in all; the
        // first page shows ten (Hangul, Hello, Taster 3 to 10), and the indicator has two children
        // for two pages.
        assertTrue(AppHost.until { names(c) == listOf("Hangul", "Hello") + (3..10).map { "Taster $it" } })
        assertEquals(2, c.indicator!!.childCount)
        // tile 2 shows a download's progress; on the next page it holds a downloaded lesson
        val g = c.gvLesson!!
        // 30 of 120 gives 25%, shown in tile 2's progress text.
        c.onDownloadProgress(arrayOf(tile(c, 2).apply { downloadStatus = 190; downloadedSize = 30; fileSize = 120 }))
        assertEquals("25%", g.tvDownProc[2].text.toString())
        // Index 12 is the thirteenth lesson, Taster 13, which lands on tile 2 of the second page.
        c.listLesson[12].downloadStatus = 305
        g.layItem[3].requestFocus()
        // Pressing right with tile 3 focused turns to the next page; it holds three lessons, so
        // tile 3 is hidden and focus falls on tile 2, the last visible one.
        c.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT))
        assertTrue(AppHost.until { names(c) == listOf("Taster 11", "Taster 12", "Taster 13") })
        assertEquals(View.INVISIBLE, g.layItem[3].visibility)
        assertTrue(g.layItem[2].isFocused)
        // Tile 2 now holds the lesson set to 305, so it shows the play icon and hides the progress
        // text.
        assertEquals(View.VISIBLE, g.ivPlay[2].visibility)
        assertEquals(View.INVISIBLE, g.tvDownProc[2].visibility)
        c.gvLesson!!.layItem[0].requestFocus()
        // Pressing left from tile 0 goes back to the ten-lesson first page.
        c.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT))
        assertTrue(AppHost.until { names(c).size == 10 })
    }

    @Test
    fun aLessonDownloadsUnzipsAndStopsAtThePermissionCheckThenPlayIsRefused() {
        val c = open(french())
        c.gvLesson!!.layItem[0].performClick()
        // Download, unzip and check get a 20-second limit; the status list goes into the failure
        // message to show how far they got.
        assertTrue(statuses.toString(), AppHost.until(20000) { tile(c).downloadStatus == 306 })
        assertTrue(statuses.toString(), statuses.containsAll(listOf(190, 302, 306)))
        val dir = File(tile(c).filePath).parentFile
        assertTrue(File(dir, "index.xml").isFile)
        assertEquals("100%", c.gvLesson!!.tvDownProc[0].text.toString())
        assertTrue(toasted(R.string.error_decode_error))

        // the test prepares a decoded lesson; play is refused by the permission stand-in
        File(dir, "index.hjmp3").writeText("decoded")
        // The stored record is set to 305 and written back, so reopening the class picks up that
        // status from the download manager.
        val stored = OCSDownloadManager.instance().syncQuery(202, 20201)!!
        stored.downloadStatus = 305
        OCSDownloadManager.instance().update(null, stored)
        val again = open(french())
        assertTrue(AppHost.until { tile(again).downloadStatus == 305 })
        again.gvLesson!!.layItem[0].performClick()
        // Play is refused and the lesson removed: the tile returns to status 0 and the record for
        // class 202, lesson 20201 is gone.
        assertTrue(AppHost.until { tile(again).downloadStatus == 0 })
        assertTrue(AppHost.until { toasted(R.string.toast_lesson_broken_deleted) })
        assertNull(OCSDownloadManager.instance().syncQuery(202, 20201))
    }

    @Test
    fun aDownloadPausesAndResumes() {
        // Bound to a free loopback port and never accepting, so a request to it gets no answer;
        // use closes it when the block ends.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val c = open(french())
            // the package comes from a server that never answers, so the download stays running
            tile(c).downloadUrl = "http://127.0.0.1:${silent.localPort}/20201.zip"
            val t = c.gvLesson!!.layItem[0]
            t.performClick()
            // Status 190 must be reported twice before the test goes on; each later click flips
            // the tile, first to 193 and then back to 190.
            assertTrue(statuses.toString(), AppHost.until { statuses.count { it == 190 } == 2 })
            t.performClick()
            assertTrue(statuses.toString(), AppHost.until { tile(c).downloadStatus == 193 })
            t.performClick()
            assertTrue(statuses.toString(), AppHost.until { tile(c).downloadStatus == 190 })
        }
    }

    @Test
    fun completionPostsTheStudyRecordAndTheTileShowsStudied() {
        // The local user's id and token match those in the entity passed to onComplete below.
        Config.LOCAL_USER = DataLocalUser(1001, "token-1001", "alice")
        val c = open(DataMyClass(101, "Japanese for Beginners", "", "", "", 365, 3, false))
        assertEquals(listOf("Greetings", "Numbers", "Shopping"), names(c))
        assertEquals(0, tile(c).isStudy)
        c.gvLesson!!.layItem[2].performClick()
        // The third lesson of class 101 is locked, so clicking it only shows the locked toast.
        assertTrue(toasted(R.string.toast_class_locked))

        // Completion of lesson 10101 is reported with 60000; the tile then turns studied with the
        // state1 icon, and the record lands in the server's records.json inside the temporary data
        // directory.
        TVPlayerCallback().onComplete(OCSItemEntity(10101, "Greetings", 101, "Japanese for Beginners", "", "1001", "alice", "token-1001"), 60000)
        assertTrue(AppHost.until { tile(c).isStudy == 1 })
        assertEquals(R.drawable.state1, shadowOf(c.gvLesson!!.ivState[0].drawable).createdFromResId)
        assertTrue(File(tmp.root, "records.json").readText().contains("10101"))
    }
}
