package com.quavivik.hjclasstv

import android.app.Activity
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import classserver.ClassServer
import com.quavivik.hjclasstv.api.DataLocalUser
import com.quavivik.hjclasstv.api.DataUpdate
import com.quavivik.hjclasstv.dialog.ExitDialog
import com.quavivik.hjclasstv.dialog.LoginDialog
import com.quavivik.hjclasstv.dialog.LogoutDialog
import com.quavivik.hjclasstv.dialog.UpdateDialog
import com.quavivik.hjclasstv.utils.Config
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * As a JUnit Rule, the folder is created fresh for each test and removed after it.
     */
    @get:Rule
    val tmp = TemporaryFolder()
    lateinit var server: ClassServer
    val app = RuntimeEnvironment.getApplication()
    /**
     * The first page of the all tab: six names for six grid cells. The second page holds Free
     * Class 5 to 8.
     */
    val free1 = listOf("Free Korean Taster", "Free French Taster", "Free Class 1", "Free Class 2", "Free Class 3", "Free Class 4")
    /**
     * The classes of user 1001 in the test data, shown on the "mine" tab.
     */
    val mine = listOf("Japanese for Beginners", "Business English")

    @Before
    fun serve() {
        server = AppHost.serve(AppHost.testData(tmp.root))
    }

    @After
    fun stop() {
        // State is cleared before the server stops, so no test inherits the previous test's user.
        AppState.reset()
        Config.LOCAL_USER = null
        server.stop()
    }

    /**
     * Keeps only the cells whose layout is VISIBLE. A short page such as the four-name second page
     * therefore yields four names, not six.
     */
    fun shown(m: MainActivity) = m.gvVideo!!.let { g -> g.list.indices.filter { g.layItem[it].visibility == View.VISIBLE }.map { g.tvClassName[it].text.toString() } }

    /**
     * A given user is written to stored config before launch so the activity finds it on start;
     * null launches logged out.
     */
    fun launch(user: DataLocalUser? = null): MainActivity {
        user?.toConfig(app)
        return AppHost.launch() as MainActivity
    }

    /**
     * Polls until the names match the list exactly and in order. On timeout, the failure message
     * is the last names seen.
     */
    fun shows(m: MainActivity, names: List<String>) = assertTrue(shown(m).toString(), AppHost.until { shown(m) == names })

    /**
     * nextStartedActivity yields null once the queue is empty, which ends the sequence, so this
     * call both lists and drains the started intents.
     */
    fun started(m: Activity): List<Intent> = generateSequence { shadowOf(m).nextStartedActivity }.toList()

    /** The remote's key on a grid cell: focus there, then the key through the activity. */
    fun key(m: Activity, v: View, code: Int) {
        v.requestFocus()
        m.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
    }

    /**
     * onKeyUp is called directly, so back and menu reach the activity's own handling without going
     * through the focused view.
     */
    fun keyUp(m: Activity, code: Int) = m.onKeyUp(code, KeyEvent(KeyEvent.ACTION_UP, code))

    @Test
    fun startShowsFreeClassesAndOffersTheUpdate() {
        val m = launch()
        shows(m, free1)
        // Free classes show under class type 0 and "mine" under 1; pages count from 1.
        assertEquals(0, m.currentClassType)
        assertEquals(1, m.currentPage)
        // Two indicator dots match the two pages of free classes: six, then four.
        assertEquals(2, m.indicator!!.childCount)
        assertEquals(View.VISIBLE, m.ivLogo!!.visibility)
        assertEquals(View.INVISIBLE, m.btnProfile!!.visibility)
        // single() fails unless exactly one started intent targets UpdateDialog.
        val update = started(m).single { it.component!!.className == UpdateDialog::class.java.name }
        assertEquals(2, (update.getSerializableExtra("info") as DataUpdate).ver)
    }

    @Test
    fun tabsShowMineAndAll() {
        val m = launch(DataLocalUser(1001, "token-1001", "alice"))
        shows(m, mine)
        assertEquals(View.VISIBLE, m.btnProfile!!.visibility)
        m.btnAll!!.performClick()
        shows(m, free1)
    }

    @Test
    fun mineWithoutUserOpensLoginAndARefusedTokenClearsTheUser() {
        val m = launch()
        shows(m, free1)
        m.btnMine!!.performClick()
        assertEquals(LoginDialog::class.java.name, shadowOf(m).nextStartedActivityForResult.intent.component!!.className)

        // the started queue is the application's: drained before the refused token's own activity
        started(m)
        // A second activity whose token "stale" the server refuses. The user must then vanish from
        // both Config and stored config, and the screen falls back to the free tab without a new
        // LoginDialog.
        val refused = launch(DataLocalUser(1001, "stale", "alice"))
        assertTrue(AppHost.until { Config.LOCAL_USER == null })
        assertNull(DataLocalUser.fromConfig(app))
        shows(refused, free1)
        assertEquals(0, refused.currentClassType)
        assertFalse(started(refused).any { it.component!!.className == LoginDialog::class.java.name })
    }

    @Test
    fun pagingWithKeysCrossesTheTabs() {
        val m = launch(DataLocalUser(1001, "token-1001", "alice"))
        shows(m, mine)
        val cells = m.gvVideo!!.layItem
        // Cell 1 is the last of the two "mine" classes, so pressing right there pages over into
        // the all tab.
        key(m, cells[1], KeyEvent.KEYCODE_DPAD_RIGHT)
        shows(m, free1)
        assertEquals(0, m.currentClassType)
        // Cell 5 is the last of six, so pressing right moves to the all tab's second page.
        key(m, cells[5], KeyEvent.KEYCODE_DPAD_RIGHT)
        shows(m, listOf("Free Class 5", "Free Class 6", "Free Class 7", "Free Class 8"))
        assertEquals(2, m.currentPage)
        // the short page keeps the bottom row: focus on its first cell, which holds a class
        assertTrue(cells[3].isFocused)
        // A first left from cell 0 goes back one page within the all tab; a second left crosses
        // into the "mine" tab.
        key(m, cells[0], KeyEvent.KEYCODE_DPAD_LEFT)
        shows(m, free1)
        key(m, cells[0], KeyEvent.KEYCODE_DPAD_LEFT)
        shows(m, mine)
        assertEquals(1, m.currentClassType)
    }

    @Test
    fun pagingBackIntoAnEmptyMineShowsNoClass() {
        // User 1003 has no classes in the test data, so the no-class text shows instead of cells.
        val m = launch(DataLocalUser(1003, "token-1003", "carol"))
        assertTrue(AppHost.until { m.tvNoClass!!.visibility == View.VISIBLE })
        assertEquals(app.getString(R.string.class_info_no_class), m.tvNoClass!!.text.toString())
        m.btnAll!!.requestFocus()
        shows(m, free1)
        // Pressing left on the all tab's first cell pages back into the empty "mine": no cell
        // shows, the page is 1 and the no-class text returns.
        key(m, m.gvVideo!!.layItem[0], KeyEvent.KEYCODE_DPAD_LEFT)
        shows(m, listOf())
        assertEquals(1, m.currentPage)
        assertEquals(View.VISIBLE, m.tvNoClass!!.visibility)
    }

    @Test
    fun backMenuAndTitleButtons() {
        val m = launch()
        shows(m, free1)
        started(m)
        m.gvVideo!!.layItem[1].requestFocus()
        // Back depends on focus. From the grid it moves focus to the all button; from btnMine,
        // further down, it opens ExitDialog.
        assertTrue(m.isFocusOnGrid)
        keyUp(m, KeyEvent.KEYCODE_BACK)
        assertTrue(m.btnAll!!.isFocused)
        // With no user logged in, menu opens LoginDialog for a result.
        keyUp(m, KeyEvent.KEYCODE_MENU)
        assertEquals(LoginDialog::class.java.name, shadowOf(m).nextStartedActivityForResult.intent.component!!.className)
        m.btnClean!!.performClick()
        assertEquals(FileManagerActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)
        m.ibTvFeedBack!!.performClick()
        assertEquals(TvFeedBackActivity::class.java.name, shadowOf(m).nextStartedActivity.component!!.className)

        // login's RESULT_OK: the profile button and "mine"
        val login = Intent(m, LoginDialog::class.java)
        // The user is set before the result is delivered, so it is already in place when RESULT_OK
        // is handled and the "mine" tab can load.
        Config.LOCAL_USER = DataLocalUser(1001, "token-1001", "alice")
        shadowOf(m).receiveResult(login, Activity.RESULT_OK, null)
        shows(m, mine)
        assertEquals(View.VISIBLE, m.btnProfile!!.visibility)
        m.btnProfile!!.performClick()
        assertEquals(LogoutDialog::class.java.name, shadowOf(m).nextStartedActivityForResult.intent.component!!.className)

        m.btnMine!!.requestFocus()
        keyUp(m, KeyEvent.KEYCODE_BACK)
        val exit = shadowOf(m).nextStartedActivityForResult
        assertEquals(ExitDialog::class.java.name, exit.intent.component!!.className)
        assertFalse(m.isFinishing)
        // The activity is not finishing until ExitDialog returns RESULT_OK.
        shadowOf(m).receiveResult(exit.intent, Activity.RESULT_OK, null)
        assertTrue(m.isFinishing)
    }

    @Test
    fun terminateBroadcastFinishesMain() {
        val m = launch()
        // The broadcast goes through the application, so the test polls until the activity has
        // received it and finished.
        app.sendBroadcast(Intent(MainActivity.TERMINATE_ACTION))
        assertTrue(AppHost.until { m.isFinishing })
    }
}
