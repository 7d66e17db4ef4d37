/*
 * The main TV screen lists classes in a six-per-page grid and switches between a free list and the
 * signed-in user's own list with two tab buttons. Focusing or clicking a tab sets currentClassType
 * and calls getClassList, which starts the free or personal loader. Either loader's callback
 * refills listAllClass, then makePages and fillListItems pass one page range to the page loader,
 * whose callback fills the grid and indicator. Paging past either end of a list switches to the
 * other tab and records FLAG_CROSS_CATEGORY and FLAG_CROSS_TAG for the grid. Config.LOCAL_USER is
 * the shared sign-in state, and login, logout and exit results return through onActivityResult.
 */
package com.quavivik.hjclasstv

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.Loader
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.quavivik.bi.BIUtils
import com.quavivik.common.util.DeviceUtils
import com.quavivik.framework.preference.PreferenceHelper
import com.quavivik.hjclasstv.api.API
import com.quavivik.hjclasstv.api.DataLocalUser
import com.quavivik.hjclasstv.api.DataMyClass
import com.quavivik.hjclasstv.api.DataUpdate
import com.quavivik.hjclasstv.dialog.DiskFullDialog
import com.quavivik.hjclasstv.dialog.ExitDialog
import com.quavivik.hjclasstv.dialog.LoginDialog
import com.quavivik.hjclasstv.dialog.LogoutDialog
import com.quavivik.hjclasstv.dialog.UpdateDialog
import com.quavivik.hjclasstv.loader.ClassPagerLoader
import com.quavivik.hjclasstv.loader.FreeClassLoader
import com.quavivik.hjclasstv.loader.MyClassLoader
import com.quavivik.hjclasstv.loader.UpdateLoader
import com.quavivik.hjclasstv.utils.Config
import com.quavivik.hjclasstv.utils.PathUtils
import com.quavivik.hjclasstv.utils.StorageUtils
import com.quavivik.hjclasstv.utils.UIUtils
import com.quavivik.hjclasstv.view.PageIndicatorView
import com.quavivik.hjclasstv.view.TVClassGridView

/**
 * One instance is the focus and click listener for both tabs and all side buttons, and also the
 * grid's click, focus and paging listener, so the callbacks tell their sources apart by view id.
 */
public class MainActivity : Activity(), View.OnFocusChangeListener, View.OnClickListener, TVClassGridView.OnClassClickListener, TVClassGridView.OnClassFocusListener, TVClassGridView.OnClassPagerListener {
    var gvVideo: TVClassGridView? = null
    var btnProfile: ImageButton? = null
    var btnClean: ImageButton? = null
    var ivRedDot: ImageView? = null
    /**
     * It is -1 until a tab is first focused, so that first focus always differs from it and
     * triggers a load. getClassList treats 0 as the free list and any other value as the user's
     * list.
     */
    var currentClassType: Int = -1;
    /**
     * Set only by onClassFocused. While true, tab focus does not switch lists, and Back returns
     * focus to a tab instead of opening the exit dialog.
     */
    var isFocusOnGrid: Boolean = false;
    var btnAll: Button? = null
    var btnMine: Button? = null
    var ivBtnFocus: ImageView? = null
    var ivSideBtnFocus: ImageView? = null
    var indicator: PageIndicatorView? = null
    /**
     * Holds the whole list of the current category. Both list loaders write to it, so whichever
     * callback runs last decides what the grid pages through.
     */
    var listAllClass: MutableList<DataMyClass>? = null
    /**
     * Holds only the page currently shown, refilled by the page loader's callback.
     */
    var listClass: MutableList<DataMyClass>? = null
    var loaderFreeClass: FreeClassLoader? = null;
    var loaderMyClass: MyClassLoader? = null;
    var loaderPage: ClassPagerLoader? = null;
    var loaderUpdate: UpdateLoader? = null
    var tvNoClass: TextView? = null;
    var ivManufactureLogo: ImageView? = null
    var ibTvFeedBack: ImageButton? = null
    var ivLogo: ImageView? = null

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    var terminateReceiver = TerminateReceiver();
    var terminateFilter: IntentFilter = IntentFilter(MainActivity.TERMINATE_ACTION)

    /**
     * Id of the last view that gained focus, including the grid itself, or -1 before any. It
     * decides which tab takes focus back from the grid and whether paging may switch categories.
     */
    var btnFrom: Int = -1;

    companion object {
        val FROM_FREE_CLASS: Int = 0;
        var FROM_MY_CLASS: Int = 1
            private set
        var TERMINATE_ACTION = "com.quavivik.hjclasstv.terminate"
            private set
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // These set-ups run before the layout is inflated and before the loaders below are
        // created.
        UIUtils.initDisplayMetrics(this, getWindowManager());
        PathUtils.initPath(this);
        PreferenceHelper.init(this);
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        initComponent()
        initLoader()

        // A null user means nobody is signed in. Requesting focus on a tab fires onFocusChange,
        // which selects that tab and starts its first list load.
        Config.LOCAL_USER = DataLocalUser.fromConfig(this)
        if (Config.LOCAL_USER == null) {
            btnAll?.requestFocus()
            updateTitleLayout(false)
        } else {
            btnMine?.requestFocus()
            updateTitleLayout(true)
        }
        // The callback compares the installed version with the result and may open the update
        // dialog.
        loaderUpdate?.startLoading()

        // Any exception from registering is ignored so the screen still opens, and the unregister
        // in onDestroy is wrapped the same way.
        try {
            registerReceiver(terminateReceiver, terminateFilter)
        } catch (e: Exception) {
        }

        // The disk-full dialog opens as a separate activity on top of this screen.
        if (StorageUtils.isDiskFullByOtherApp(this)) {
            val inDiskFull = Intent(this, DiskFullDialog::class.java)
            startActivity(inDiskFull)
        }
    }

    override fun onDestroy() {
        try {
            unregisterReceiver(terminateReceiver)
        } catch (e: Exception) {
        }
        super.onDestroy()
    }

    /**
     * Both lists are created empty here. makePages and fillListItems dereference listAllClass with
     * !!, so this must run before any loader result arrives.
     */
    private fun initComponent() {
        btnAll = findViewById<Button>(R.id.btnAll)
        btnMine = findViewById<Button>(R.id.btnMine)
        gvVideo = findViewById<TVClassGridView>(R.id.gvVideo)
        listAllClass = arrayListOf()
        listClass = arrayListOf()
        gvVideo?.setOnFocusChangeListener(this)
        gvVideo?.classClickListener = this
        gvVideo?.classFocusListener = this
        gvVideo?.classPagerListener = this

        indicator = findViewById<PageIndicatorView>(R.id.indicator)
        btnAll?.setOnFocusChangeListener(this)
        btnMine?.setOnFocusChangeListener(this)
        btnAll?.setOnClickListener(this)
        btnMine?.setOnClickListener(this)
        btnProfile = findViewById<ImageButton>(R.id.btnProfile)
        btnClean = findViewById<ImageButton>(R.id.btnClean)
        btnProfile?.setOnClickListener(this)
        btnClean?.setOnClickListener(this)

        btnProfile?.onFocusChangeListener = this
        btnClean?.onFocusChangeListener = this
        ivRedDot = findViewById<ImageView>(R.id.ivRedDot)
        ivBtnFocus = findViewById<ImageView>(R.id.ivBtnFocus)
        ivSideBtnFocus = findViewById<ImageView>(R.id.ivSideBtnFocus)
        tvNoClass = findViewById<TextView>(R.id.tvNoClass);
        ivManufactureLogo = findViewById<ImageView>(R.id.ivManufactureLogo)

        ibTvFeedBack = findViewById<ImageButton>(R.id.ibTvFeedBack)
        ibTvFeedBack?.setOnClickListener(this)
        ibTvFeedBack?.onFocusChangeListener = this

        ivLogo=findViewById<ImageView>(R.id.ivLogo)
        ivLogo?.setOnClickListener(this)
        ivLogo?.onFocusChangeListener=this
    }

    /**
     * INVISIBLE rather than GONE keeps each view's space in the title layout, so the other title
     * views do not shift on sign-in or sign-out.
     */
    private fun updateTitleLayout(isLoggedIn: Boolean) {
        if (isLoggedIn) {
            ivLogo?.visibility=View.INVISIBLE
            btnProfile?.visibility = View.VISIBLE
        } else {
            ivLogo?.visibility=View.VISIBLE
            btnProfile?.visibility = View.INVISIBLE
        }
    }

    /**
     * Each loader gets a single listener under id 0, and every result is handled in the callbacks
     * below.
     */
    private fun initLoader() {
        loaderFreeClass = FreeClassLoader(this);
        loaderFreeClass?.registerListener(0, object : Loader.OnLoadCompleteListener<List<DataMyClass>> {
            override fun onLoadComplete(loader: Loader<List<DataMyClass>>?, data: List<DataMyClass>?) {
                // A null result leaves the list empty. makePages then shows page 1, and tvNoClass
                // appears for both null and empty results.
                listAllClass?.clear()
                if (data != null) {
                    listAllClass?.addAll(data)
                }
                makePages(FROM_FREE_CLASS);
                tvNoClass?.visibility = if (data == null || data.size == 0) View.VISIBLE else View.GONE;
            }
        })

        loaderMyClass = MyClassLoader(this)
        loaderMyClass?.registerListener(0, object : Loader.OnLoadCompleteListener<List<DataMyClass>> {
            override fun onLoadComplete(loader: Loader<List<DataMyClass>>?, data: List<DataMyClass>?) {
                listAllClass?.clear()
                if (data != null) {
                    listAllClass?.addAll(data)
                } else {
                    // A null result with a recorded API error is treated as an invalid session:
                    // the stored user is blanked and saved, logged out in memory and in the title
                    // bar, and the free list is requested instead.
                    if (API.getLAST_ERROR() != 0) {
                        Config.LOCAL_USER?.token = ""
                        Config.LOCAL_USER?.userId = 0
                        Config.LOCAL_USER?.nickname = ""
                        Config.LOCAL_USER?.toConfig(this@MainActivity)
                        Config.LOCAL_USER = null
                        updateTitleLayout(false)
                        btnAll?.requestFocus()
                        getClassList()
                    }
                }
                // This runs even after the session fallback above, paging whatever listAllClass
                // holds at that point, which is empty when data was null.
                makePages(FROM_MY_CLASS);
                tvNoClass?.visibility = if (data == null || data.size == 0) View.VISIBLE else View.GONE;
            }
        })

        loaderPage = ClassPagerLoader(this);
        loaderPage?.registerListener(0, object : Loader.OnLoadCompleteListener<List<DataMyClass>> {
            override fun onLoadComplete(loader: Loader<List<DataMyClass>>?, data: List<DataMyClass>?) {
                // The cast below holds because this listener is registered only on loaderPage. The
                // grid receives the page together with the loader's origin and base and the
                // cross-category flag and tag set by onClassPager.
                listClass?.clear()
                if (data != null) {
                    listClass?.addAll(data)
                }

                Log.e("LOG", "loaderPage => ");
                gvVideo?.setDataList(listClass, (loader as ClassPagerLoader).from, loader.basepage, FLAG_CROSS_CATEGORY, FLAG_CROSS_TAG);
                gvVideo?.visibility = View.VISIBLE

            }
        })

        loaderUpdate = UpdateLoader(this)
        loaderUpdate?.registerListener(0, object : Loader.OnLoadCompleteListener<DataUpdate> {
            override fun onLoadComplete(loader: Loader<DataUpdate>?, data: DataUpdate?) {
                if (data != null) {
                    // An update is offered only when the installed code is strictly lower: 12
                    // against a ver of 13 opens the dialog, 13 against 13 does nothing. A null
                    // result is ignored.
                    val versionCode = DeviceUtils.getVersionCode(this@MainActivity);
                    if (versionCode < data.ver) {
                        update(data)
                    }
                }
            }
        })
    }

    /**
     * When the grid loses focus after any view has been focused, focus goes to the "mine" tab if
     * btnFrom was the profile button or that tab. Any other id, including the grid's own, sends it
     * to the free tab. Nothing happens if the target tab is not visible.
     */
    override fun onClassFocused(sender: TVClassGridView, itemPosition: Int, focused: Boolean) {
        isFocusOnGrid = focused
        if (!isFocusOnGrid && btnFrom != -1) {
            var v = findViewById<View>(if (btnFrom == R.id.btnProfile || btnFrom == R.id.btnMine) R.id.btnMine else R.id.btnAll)
            if (v != null && v.visibility == View.VISIBLE) {
                v.requestFocus()
            }
        }
    }

    /**
     * These two fields debounce onFocusChange: the time of the last handled event and the focused
     * flag it carried.
     */
    var focusChangeTimer: Long = 0;
    var focusStatus = false;
    override fun onFocusChange(v: View?, focused: Boolean) {
        var newFocusTimer = System.currentTimeMillis();
        // An event is handled if 500 ms have passed or if its focused flag differs from the last
        // handled one. A gain at 1000 ms followed by another gain at 1200 ms skips the second, but
        // a loss at 1200 ms is still handled.
        if (newFocusTimer - focusChangeTimer >= 500 || focusStatus != focused) {
            focusStatus = focused
            focusChangeTimer = newFocusTimer;
            // Every button is first reset to its unfocused icon and colour, and only the view
            // gaining focus is highlighted again below. The profile icon is reset only while
            // someone is signed in.
            if (Config.LOCAL_USER != null) {
                btnProfile?.setImageResource(R.drawable.user_profile);
            }
            ibTvFeedBack?.setImageResource(R.drawable.tv_feedback)
            btnClean?.setImageResource(R.drawable.clean)
            btnAll?.setSelected(false);
            btnAll?.setTextColor(0xffb6b8cd.toInt())
            btnMine?.setSelected(false);
            btnMine?.setTextColor(0xffb6b8cd.toInt())
            if (focused) {
                // Any focused view is recorded here, the grid included, which is why
                // onClassFocused falls back to the free tab for the grid's id.
                btnFrom = v!!.id;
                if (v is Button) {
                    // Tabs do not take over while the grid holds focus, so moving through the grid
                    // does not switch categories.
                    if (!isFocusOnGrid) {
                        Log.e("onFocusChange", "Button => " + v.id);
                        ivBtnFocus?.visibility = View.VISIBLE
                        ivSideBtnFocus?.visibility = View.GONE
                        Log.e("LOG", "onFocusChange => Button");
                        v.setSelected(true);
                        v.setTextColor(Color.WHITE)
                        // Each tab's tag must be a numeric string: a null tag fails the cast and a
                        // non-numeric one fails the parse.
                        var tag = Integer.parseInt(v.tag as String)
                        FLAG_CROSS_CATEGORY = false;

                        // The focus frame ivBtnFocus is moved under the selected tab (20 dp for
                        // "mine", 230 dp for the free tab), and the matching analytics click is
                        // logged.
                        if (btnMine!!.isSelected) {
                            var lp = ivBtnFocus?.getLayoutParams() as RelativeLayout.LayoutParams?
                            if (lp != null) {
                                lp.leftMargin = UIUtils.dipToPx(20);
                            }
                            ivBtnFocus?.layoutParams = lp
                            BIUtils.biClickMyClass(this);

                        } else if (btnAll!!.isSelected) {
                            var lp = ivBtnFocus?.getLayoutParams() as RelativeLayout.LayoutParams?
                            if (lp != null) {
                                lp.leftMargin = UIUtils.dipToPx(230);
                            }
                            ivBtnFocus?.layoutParams = lp
                            BIUtils.biClickTvFreeClass(this);

                        }
                        // A reload happens only when the category changes, so refocusing the
                        // current tab keeps the list and page.
                        if (currentClassType != tag) {
                            currentClassType = tag;
                            getClassList();
                        }
                    }

                } else if (v is ImageButton) {
                    Log.e("onFocusChange", "ImageButton => " + v.id);
                    ivBtnFocus?.visibility = View.GONE
                    ivSideBtnFocus?.visibility = View.VISIBLE
                    // The side focus frame is moved by its right margin (840 dp for profile, 33
                    // for clean, -33 for feedback), and the focused button's icon is swapped for
                    // its highlighted one.
                    when (v.id) {
                        R.id.btnProfile -> {
                            var rllp = ivSideBtnFocus!!.getLayoutParams() as RelativeLayout.LayoutParams
                            rllp.rightMargin = UIUtils.dipToPx(840)
                            ivSideBtnFocus?.layoutParams = rllp
                            btnProfile?.setImageResource(R.drawable.user_profile_high);
                        }
                        R.id.btnClean -> {
                            var rllp = ivSideBtnFocus!!.getLayoutParams() as RelativeLayout.LayoutParams
                            rllp.rightMargin = UIUtils.dipToPx(33)
                            ivSideBtnFocus?.layoutParams = rllp
                            btnClean?.setImageResource(R.drawable.clean_high)
                        }
                        R.id.ibTvFeedBack -> {
                            var rllp = ivSideBtnFocus!!.getLayoutParams() as RelativeLayout.LayoutParams
                            rllp.rightMargin = UIUtils.dipToPx(-33)
                            ivSideBtnFocus?.layoutParams = rllp
                            ibTvFeedBack?.setImageResource(R.drawable.tv_feedback_pressed)
                        }
                    }

                }
            }
        }
    }

    /**
     * currentPage is 1-based and pageCount is recomputed by makePages. FLAG_CROSS_TAG keeps the
     * grid's base from the last category switch and is -1 before any.
     */
    var currentPage = 1;
    var pageCount = 1;
    var FLAG_CROSS_TAG = -1
    /**
     * When no one is signed in, the "mine" branch opens the login dialog through
     * onClick(btnProfile) instead of loading. A successful login then reaches getClassList again
     * from onActivityResult.
     */
    private fun getClassList() {
        if (currentClassType == 0) {
            loaderFreeClass?.startLoading()
        } else {
            if (Config.LOCAL_USER == null) {
                onClick(btnProfile);
            } else {
                loaderMyClass?.token = Config.LOCAL_USER?.token!!;
                loaderMyClass?.startLoading()
            }
        }
    }

    /**
     * Clicking a tab always reloads, unlike focusing it, which reloads only on a change. The
     * profile button opens logout or login depending on sign-in state, and the result comes back
     * under the matching request code.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btnAll -> {
                FLAG_CROSS_CATEGORY = false;
                currentClassType = 0;
                getClassList()
            }
            R.id.btnMine -> {
                FLAG_CROSS_CATEGORY = false;
                currentClassType = 1;
                getClassList();
            }
            R.id.btnProfile -> {
                if (Config.LOCAL_USER != null) {
                    var inLogout = Intent(this, LogoutDialog::class.java);
                    startActivityForResult(inLogout, REQUEST_LOGOUT);
                } else {
                    var inLogin = Intent(this, LoginDialog::class.java);
                    startActivityForResult(inLogin, REQUEST_LOGIN);
                }
                BIUtils.biClickUserProfile(this)

            }
            R.id.btnClean -> {
                var inClean = Intent(this, FileManagerActivity::class.java);
                startActivity(inClean);
                BIUtils.biClickCleanLesson(this)
            }
            R.id.ibTvFeedBack -> {
                var inFeedBack = Intent(this, TvFeedBackActivity::class.java);
                startActivity(inFeedBack);
            }
        }
    }

    /**
     * Request codes that onActivityResult uses to tell the login, logout and exit dialogs apart.
     */
    val REQUEST_LOGIN = 1
    val REQUEST_LOGOUT = 2
    val REQUEST_EXIT = 3
    /**
     * After a successful login, Config.LOCAL_USER is read again to choose the tab and title, then
     * the list for the current currentClassType is reloaded. A cancelled login returns to the free
     * tab. Logout reloads only on RESULT_OK, and exit finishes only on RESULT_OK.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                if (Config.LOCAL_USER == null) {
                    btnAll?.requestFocus()
                    updateTitleLayout(false)
                } else {
                    btnMine?.requestFocus()
                    updateTitleLayout(true)
                }
                getClassList();
            } else {
                btnAll?.requestFocus()
                updateTitleLayout(false)
            }
        } else if (requestCode == REQUEST_LOGOUT) {
            if (resultCode == Activity.RESULT_OK) {
                btnAll?.requestFocus()
                updateTitleLayout(false)
                getClassList()
            }
        } else if (requestCode == REQUEST_EXIT) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * True only right after onClassPager switches category. Tab focus, tab clicks and the start of
     * every page turn clear it, while makePages and the page callback read it.
     */
    var FLAG_CROSS_CATEGORY: Boolean = false;

    /**
     * Back is always consumed by returning true. With focus on the grid, it moves focus to the tab
     * whose tag equals currentClassType. Menu opens the account dialog and still falls through to
     * super.onKeyUp.
     */
    public override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 退出
            if (isFocusOnGrid) {
                if (currentClassType == Integer.parseInt(btnAll?.tag as String)) {
                    btnAll?.requestFocus()
                } else {
                    if (currentClassType == Integer.parseInt(btnMine?.tag as String)) {
                        btnMine?.requestFocus()
                    }
                }
                isFocusOnGrid = false;
            } else {
                var inExit = Intent(this, ExitDialog::class.java);
                startActivityForResult(inExit, REQUEST_EXIT);
            }
            return true
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // 切换账号
            if (Config.LOCAL_USER != null) {
                var inLogout = Intent(this, LogoutDialog::class.java);
                startActivityForResult(inLogout, REQUEST_LOGOUT);
            } else {
                var inLogin = Intent(this, LoginDialog::class.java);
                startActivityForResult(inLogin, REQUEST_LOGIN);
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private fun makePages(from: Int) {
        currentPage = 1;
        // Rounds up to whole pages of six: 13 items give 2 + 1 = 3 pages, 12 give 2, and 0 give 0.
        pageCount = listAllClass!!.size / 6 + (if (listAllClass!!.size % 6 == 0) 0 else 1);
        // After paging back past the first page of the free list into "mine", start on the last
        // page of "mine" so the move reads as one continuous scroll backwards (page 1 when "mine" is
        // empty, so the page loader never gets a negative index).
        if(FLAG_CROSS_CATEGORY && from== FROM_MY_CLASS){
            currentPage = maxOf(1, pageCount)
        }
        Log.e("LOG", "makePages => ");
        // A fresh list always loads as FROM_MAKEPAGE with base 0.
        fillListItems(TVClassGridView.FROM_MAKEPAGE, 0);

    }

    /**
     * The loader gets the whole list plus an inclusive index range for currentPage. Page 3 of 13
     * items gives first 12 and last 17, clamped to 12. An empty list gives first 0 and last -1.
     * The indicator updates right away, before the page loader's result arrives.
     */
    private fun fillListItems(from: Int, base: Int) {
        loaderPage?.list = listAllClass
        var first: Int = (currentPage - 1) * 6;
        var last: Int = first + 5
        if (last > listAllClass!!.size - 1) {
            last = listAllClass!!.size - 1;
        }
        loaderPage?.from = from
        loaderPage?.basepage = base
        loaderPage?.first = first
        loaderPage?.last = last
        loaderPage?.startLoading()

        Log.e("LOG", "fillListItems => " + currentPage + " / " + pageCount);
        indicator?.pageCount = pageCount;
        indicator?.currentPage = currentPage
    }

    /**
     * Opens the class detail screen with the item under "item", then logs the general entry event
     * plus a free-list event when currentClassType is 0, or a personal-list event otherwise.
     */
    override fun onClassClicked(sender: TVClassGridView, item: DataMyClass) {
        var inVideo = Intent(this, ClassInfoActivity::class.java)
        inVideo.putExtra("item", item);
        startActivity(inVideo);
        BIUtils.biClickEnterClass(this,item.class_id)
        if(currentClassType==0){
            BIUtils.biClickEnterFreeClass(this,item.class_id)
        }else{
            BIUtils.biClickEnterMineClass(this,item.class_id)
        }
    }

    var ONLY_PAGE: Boolean = false
    /**
     * Paging past page 1 switches to "mine" only if the last focus came from the free tab, clean
     * or feedback. Paging past the last page switches to the free list only if it came from "mine"
     * or profile. In both cases the flags are set after requestFocus, because the focus handler
     * clears FLAG_CROSS_CATEGORY and would otherwise wipe them.
     */
    override fun onClassPager(sender: TVClassGridView, page: Int, base: Int) {
        ONLY_PAGE = true;
        if (page == TVClassGridView.PAGE_PRIOR) {
            Log.e("LOG", "onClassPager => PAGE_PRIOR");
            FLAG_CROSS_CATEGORY = false;
            if (currentPage > 1) {
                --currentPage
                fillListItems(TVClassGridView.FROM_PAGEING, base);
            } else {
                if (btnFrom == R.id.btnAll || btnFrom == R.id.btnClean|| btnFrom == R.id.ibTvFeedBack) {
                    currentClassType = 1
                    btnFrom = R.id.btnMine;
                    getClassList();
                    btnMine?.requestFocus()
                    FLAG_CROSS_CATEGORY = true;
                    FLAG_CROSS_TAG = base;
                }
            }
            // The logged page is the value after the change, or the unchanged page when a category
            // switch or no-op happened.
            BIUtils.biClickMainPagePrior(this,currentPage)
        } else if (page == TVClassGridView.PAGE_NEXT) {
            FLAG_CROSS_CATEGORY = false;
            Log.e("LOG", "onClassPager => PAGE_NEXT");
            if (currentPage < pageCount) {
                ++currentPage;
                fillListItems(TVClassGridView.FROM_PAGEING, base);
            } else {
                if (btnFrom == R.id.btnMine || btnFrom == R.id.btnProfile) {
                    currentClassType = 0
                    btnFrom = R.id.btnAll;
                    btnAll?.requestFocus()
                    getClassList();
                    FLAG_CROSS_CATEGORY = true;
                    FLAG_CROSS_TAG = base
                }
            }
            BIUtils.biClickMainPageNext(this,currentPage)

        }
    }

    /**
     * The red dot's visibility is set inside the storage callback. onResume calls this each time
     * the screen returns, for example after the file manager closes.
     */
    private fun fillRedDotState() {
        StorageUtils.isShowRedDot(this, object : StorageUtils.StorageUtilsCallback {
            override fun onStorageCallback(showRedDot: Boolean) {
                ivRedDot?.visibility = if (showRedDot) View.VISIBLE else View.GONE
            }
        })
    }

    override fun onResume() {
        super.onResume()
        fillRedDotState();
        BIUtils.onResume(this);
    }

    override fun onPause() {
        BIUtils.onPause(this);
        super.onPause()
    }

    /**
     * The update info is passed to the dialog under the key "info".
     */
    private fun update(info: DataUpdate) {
        var inUpdate = Intent(this, UpdateDialog::class.java)
        inUpdate.putExtra("info", info)
        startActivity(inUpdate)
    }

    /**
     * Any broadcast matching terminateFilter finishes this activity, whatever its extras.
     */
    inner class TerminateReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            this@MainActivity.finish()
        }
    }
}
