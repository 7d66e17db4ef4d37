/*
 * Shows up to six DataMyClass items in a fixed grid of cells for a TV remote, and drives D-pad
 * focus, highlighting and a scale animation on the selected cell. Each item's icon is loaded from
 * the local image folder when present. Otherwise a download starts and reports back through that
 * cell's own Handler. setDataList fills the cells and picks the starting focus. setFocusItem,
 * showSelectGrid and startAnimation share focusPosition, lastFocusView and lastAnimationSet. Left
 * and right presses at the edge of a row go to OnClassPagerListener instead of moving focus, and
 * clicks and focus changes go to their own listeners.
 */
package com.quavivik.hjclasstv.view

import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.quavivik.hjclasstv.R
import com.quavivik.hjclasstv.api.DataMyClass
import com.quavivik.hjclasstv.utils.DownloadUtils
import com.quavivik.hjclasstv.utils.PathUtils

import java.io.File

/**
 * The grid is the click, focus and key listener for each of its own cells.
 */
class TVClassGridView : LinearLayout, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    var classClickListener: OnClassClickListener? = null
    var classFocusListener: OnClassFocusListener? = null
    var classPagerListener: OnClassPagerListener? = null

    var lastFocusView: View? = null

    /**
     * Holds the grow set last started, so the next startAnimation can shrink the previously
     * focused cell.
     */
    private var lastAnimationSet: AnimationSet? = null
    /**
     * Both scales pivot relative to the cell itself, so they centre on the cell. This one
     * shrinks from 1.1 back to 0.9; growAnimation grows from 1.0 to 1.1.
     */
    val shrinkAnimation = ScaleAnimation(1.1f, 0.9f, 1.1f, 0.9f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
    /**
     * The same two animation objects are reused in every new set, so startAnimation sets their
     * duration again on each call.
     */
    val growAnimation = ScaleAnimation(1f, 1.1f, 1f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

    /**
     * -1 means no cell is selected. Any other value is a cell index that setFocusItem has already
     * clamped to the current list.
     */
    var focusPosition: Int = -1

    // items
    var ivClassImage = arrayListOf<ImageView>()
    /**
     * These lists run in parallel, and index 0 to 5 matches the layout's cells 1 to 6.
     */
    var tvClassName = arrayListOf<TextView>()
    var pbDownloading = arrayListOf<ProgressBar>()
    var layItem = arrayListOf<RelativeLayout>()
    var layHigh = arrayListOf<RelativeLayout>()
    var hHandlers = arrayListOf<Handler>()

    /**
     * Cell i shows list[i]. The handlers read list[i - 1] when a download finishes, so they use
     * whatever list is current at that moment.
     */
    var list: ArrayList<DataMyClass> = arrayListOf()

    companion object {

        // FROM_* values are compared with setDataList's from argument, and PAGE_* values are sent
        // as onClassPager's page argument. The same numbers in the two groups therefore never mix.
        val FROM_MAKEPAGE = 0
        val PAGE_PRIOR = 0
        val PAGE_NEXT = 1

        val FROM_PAGEING = 1
        val PAGE_OVER = 2

    }

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attr: AttributeSet?) : super(context, attr) {
        initView()
    }

    constructor(context: Context?, attr: AttributeSet?, defStyle: Int) : super(context, attr, defStyle) {
        initView()
    }

    private fun initView() {
        // Because the parent is null, the XML root's layout attributes are not applied, and
        // addView gives the root default LinearLayout params.
        val v = LayoutInflater.from(context).inflate(R.layout.view_class_grid, null)
        addView(v)
        // the layout holds six numbered cells, looked up by id name
        for (i in 1..6) {
            ivClassImage.add(
                v.findViewById<View>(
                    context.resources.getIdentifier("ivClassImage" + i, "id", context.packageName)
                ) as ImageView)
            tvClassName.add(
                v.findViewById<View>(
                    context.resources.getIdentifier("tvClassName" + i, "id", context.packageName)
                ) as TextView)
            pbDownloading.add(
                v.findViewById<View>(
                    context.resources.getIdentifier("pbDownloading" + i, "id", context.packageName)
                ) as ProgressBar)
            layItem.add(
                v.findViewById<View>(
                    context.resources.getIdentifier("layItem" + i, "id", context.packageName)
                ) as RelativeLayout)
            layHigh.add(
                v.findViewById<View>(
                    context.resources.getIdentifier("layHigh" + i, "id", context.packageName)
                ) as RelativeLayout)
            // A no-arg Handler binds to the constructing thread's Looper, so the view must be
            // built on a thread that has one. START shows the cell's progress bar. FINISH hides it
            // and shows the downloaded file.
            hHandlers.add(object : Handler() {

                override fun handleMessage(msg: Message) {

                    when (msg.what) {

                        DownloadUtils.WHAT_DOWNLOAD_START -> {

                            pbDownloading[i - 1].visibility = View.VISIBLE

                        }
                        DownloadUtils.WHAT_DOWNLOAD_FINISH -> {

                            // Any exception here is dropped and the cell keeps no image. One case
                            // is list having fewer than i items when the message arrives.
                            try {

                                pbDownloading[i - 1].visibility = View.GONE

                                // The file name is the URL's last segment, the same name
                                // setDataList passes to downloadFileT. For example,
                                // ".../img/a.png" maps to IMAGE_PATH + "a.png".
                                val path = PathUtils.IMAGE_PATH + list[i - 1].class_big_icon_url.substringAfterLast("/")

                                val file = File(path)

                                if (file.exists()) {

                                    Log.e("LOG", "load image => " + path)

                                    val bmp = BitmapFactory.decodeFile(path)

                                    ivClassImage[i - 1].setImageBitmap(bmp)

                                }

                            } catch (ex: Exception) {


                            }

                        }

                    }

                    super.handleMessage(msg)

                }
            })
        }

        // Each cell's tag is its zero-based index as a string, "0" to "5", and the listener
        // methods parse it back to index the lists.
        var index = 0
        layItem.forEach {
            it.tag = "${index++}"
            it.setOnClickListener(this)
            it.onFocusChangeListener = this
            it.setOnKeyListener(this)
        }

    }

    /**
     * A null l empties the grid. Cells are indexed by list position, so l is expected to hold at
     * most six items.
     */
    fun setDataList(l: List<DataMyClass>?, from: Int, base: Int, cross: Boolean = false, crossTag: Int = -1) {

        list.clear()

        l?.let {

            list.addAll(it)

        }

        // An empty list gives the range 0..-1, so the loop body does not run.
        for (i in 0..(list.size - 1)) {

            layItem[i].visibility = View.VISIBLE

            tvClassName[i].text = makeShortName(list[i].class_name)

            // Clears the icon left from the previous page while a download is pending.
            ivClassImage[i].setImageBitmap(null)

            val path = PathUtils.IMAGE_PATH + list[i].class_big_icon_url.substringAfterLast("/")

            val file = File(path)

            if (file.exists()) {

                Log.e("LOG", "load image => " + path)

                val bmp = BitmapFactory.decodeFile(path)

                ivClassImage[i].setImageBitmap(bmp)

            } else {

                Log.e("LOG", "download image => " + list[i].class_big_icon_url)

                // Passing this cell's handler routes the START and FINISH messages back to this
                // cell.
                DownloadUtils.downloadFileT(
                    null,
                    list[i].class_big_icon_url,
                    PathUtils.IMAGE_PATH,
                    list[i].class_big_icon_url.substringAfterLast("/"),
                    hHandlers[i]
                )

            }

        }

        if (from == FROM_MAKEPAGE) {

            // With cross, the focus lands at the opposite end of the row it came from. For
            // example, crossTag 0 gives cell 2 and crossTag 5 gives cell 3, and any other value
            // gives cell 0.
            if (cross) {

                when (crossTag) {

                    0 -> setFocusItem(2, false)
                    2 -> setFocusItem(0, false)
                    3 -> setFocusItem(5, false)
                    5 -> setFocusItem(3, false)
                    else -> setFocusItem(0, false)
                }

            } else {

                // -1 clears the highlight without requesting focus.
                setFocusItem(-1, false)

            }

        } else if (from == FROM_PAGEING) {

            // base is the tag onKey reported. Paging from cell 2 lands on 0, and from 3 lands on
            // 5. Other base values leave the focus as it was. setFocusItem turns an index beyond
            // the list into 0, so base 3 on a 4-item page ends on cell 0.
            when (base) {

                0 -> setFocusItem(2, false)
                2 -> setFocusItem(0, false)
                3 -> setFocusItem(5, false)
                5 -> setFocusItem(3, false)

            }

        }

        // hide the unused cells
        for (i in list.size..5) {

            // When paging, a focused cell that is about to be hidden hands focus to cell 0.
            if (from == FROM_PAGEING) {

                if (i == focusPosition) {

                    setFocusItem(0, false)

                }

            }

            layItem[i].visibility = View.INVISIBLE

        }

    }

    /**
     * Only an index above the last item is reset to 0. For example, position 5 with three items
     * gives 0. The -1 check uses the raw position.
     */
    fun setFocusItem(position: Int, animated: Boolean = true) {

        Log.e("LOG", "setFocusItem => " + position)

        focusPosition = position

        if (focusPosition > (list.size - 1)) {

            focusPosition = 0

        }

        if (position == -1) {

            deselectGrid()

        } else {

            // When the cell gains focus here, onFocusChange runs and calls setFocusItem again with
            // animation on.
            layItem[focusPosition].requestFocus()

            showSelectGrid(layItem[focusPosition])

            if (animated) {

                startAnimation(layItem[focusPosition])

            }

        }

    }

    /**
     * The previous set gets the shrink animation added and is started on the previously focused
     * cell. The new grow set then starts on v and is kept as lastAnimationSet. fillAfter = true holds
     * the cell at 1.1 after the grow finishes.
     */
    private fun startAnimation(v: View?) {

        val animationSet = AnimationSet(true)

        if (lastAnimationSet != null && lastAnimationSet != animationSet) {

            shrinkAnimation.setDuration(250)

            lastAnimationSet?.addAnimation(shrinkAnimation)
            // With fillAfter off, the previous cell returns to its unscaled size when the set
            // ends.
            lastAnimationSet?.fillAfter = false

            // lastFocusView must still be the previous cell at this point. It is replaced on the
            // next line.
            lastFocusView?.startAnimation(lastAnimationSet)

        }

        lastFocusView = v

        growAnimation.setDuration(250)

        animationSet.addAnimation(growAnimation)

        animationSet.fillAfter = true

        v?.startAnimation(animationSet)

        lastAnimationSet = animationSet

    }

    /**
     * Removes every highlight and the current cell's animation, but keeps focusPosition and
     * lastAnimationSet.
     */
    private fun deselectGrid() {

        layHigh.forEach {

            it.setBackgroundColor(resources.getColor(R.color.transparent))

        }

        // end animation
        lastFocusView?.clearAnimation()

    }

    private fun showSelectGrid(v: View?) {

        // v must be one of the grid's cells so that its tag parses to 0..5.
        val tag = Integer.parseInt(v!!.tag as String)

        for (i in 0..5) {

            layHigh[i].setBackgroundColor(resources.getColor(if (tag == i) R.color.tv_selection else R.color.transparent))

        }

    }

    /**
     * Hidden cells, whose tag is at or past list.size, report nothing. Errors raised by the
     * listener are logged and not rethrown.
     */
    override fun onClick(v: View?) {

        val tag = Integer.parseInt(v!!.tag as String)

        if (classClickListener != null) {

            try {

                if (tag < list.size) {

                    val dmc = list[tag]

                    classClickListener!!.onClassClicked(this@TVClassGridView, dmc)

                }

            } catch (ex: Exception) {

                Log.e("LOG", "onClassClicked => error: " + ex.message)

            }

        }

    }

    override fun onFocusChange(v: View?, focused: Boolean) {

        if (focused) {

            Log.e("LOG", "onFocusChange => " + v!!.tag)

            val tag = Integer.parseInt(v.tag as String)

            deselectGrid()

            setFocusItem(tag)

            startAnimation(v)

            showSelectGrid(v)

            if (classFocusListener != null) {

                // The listener gets the clamped focusPosition, not necessarily the tag.
                classFocusListener!!.onClassFocused(this@TVClassGridView, focusPosition, true)

            }

        } else {

            // Focus moving between cells also fires a loss, so the highlight is cleared only when
            // no cell holds focus.
            checkAllFocus()

        }

    }

    private fun checkAllFocus() {

        // This flag ends true only when none of the six cells is focused.
        var isNoneFocused = true

        for (i in 0..5) {

            if (layItem[i].isFocused) {
                isNoneFocused = false
                break
            }

        }

        if (isNoneFocused) {
            deselectGrid()

            if (classFocusListener != null) {

                classFocusListener!!.onClassFocused(this@TVClassGridView, focusPosition, false)

            }

        }

    }

    // left on the first column pages back, right on the last column or last item pages forward
    override fun onKey(v: View?, keyCode: Int, keyEvent: KeyEvent?): Boolean {

        // Only key-down is handled. Up events return false and pass on.
        if (keyEvent!!.action != KeyEvent.ACTION_DOWN) {

            return false

        } else {

            val tag = Integer.parseInt(v!!.tag as String)

            when (keyCode) {

                KeyEvent.KEYCODE_DPAD_LEFT -> {

                    // Cells 0 and 3 form the first column. The press is consumed even with no
                    // listener, so focus does not leave the grid.
                    if (tag == 0 || tag == 3) {

                        if (classPagerListener != null) {

                            classPagerListener!!.onClassPager(this@TVClassGridView, PAGE_PRIOR, tag)

                        }

                        return true
                    }

                }

                KeyEvent.KEYCODE_DPAD_RIGHT -> {

                    if (tag == 2 || tag == 5) {

                        if (classPagerListener != null) {

                            Log.e("onKey", "PAGE_NEXT")

                            classPagerListener!!.onClassPager(this@TVClassGridView, PAGE_NEXT, tag)

                        }

                        return true
                    }

                    // A right neighbour past the end of the list also pages. For example, with
                    // four items, tag 3 gives 4 > 3, which sends PAGE_NEXT.
                    if (tag + 1 > (list.size - 1)) {

                        if (classPagerListener != null) {

                            Log.e("onKey", "PAGE_NEXT")

                            classPagerListener!!.onClassPager(this@TVClassGridView, PAGE_NEXT, tag)

                        }

                        return true
                    }

                }

            }

        }

        // Other keys, such as up and down, fall through to the default focus search.
        return false
    }

    private fun makeShortName(name: String): String {

        val CSTART = "【"
        val CEND = "】"

        // Removes the span from the first 【 through the first 】. For example, "【Art】Lesson 2"
        // becomes "Lesson 2".
        if (name.contains(CSTART) && name.contains(CEND)) {
            // remove the bracketed part
            return name.removeRange(name.indexOf(CSTART), name.indexOf(CEND) + 1).toString()
        }

        return name

    }

    interface OnClassClickListener {

        fun onClassClicked(sender: TVClassGridView, item: DataMyClass)

    }

    interface OnClassFocusListener {

        fun onClassFocused(sender: TVClassGridView, itemPosition: Int, focused: Boolean)

    }

    interface OnClassPagerListener {

        /**
         * page is PAGE_PRIOR or PAGE_NEXT. base is the tag of the cell where the key was pressed,
         * which the caller can pass back to setDataList.
         */
        fun onClassPager(sender: TVClassGridView, page: Int, base: Int)

    }

}
