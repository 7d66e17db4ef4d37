/*
 * Shows a page of up to ten lesson tiles in two columns, each with a background, progress bar,
 * state icon, play or download icon, percentage and name, all taken from one inflated layout.
 * setDataList fills the tiles from a list of download records and chooses which tile gets focus;
 * the updateItem overloads later patch one tile in place, found by class and lesson id. Each tile
 * carries its 0-based index as a string tag, which the click, focus and key handlers parse back to
 * find the record or decide on paging. Pressing left on the left column or right on the right
 * column goes to OnLessonPagerListener instead of moving focus.
 */
package com.quavivik.hjclasstv.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.quavivik.hjclasstv.R
import com.quavivik.ocs.download.OCSDownloadInfo
import com.quavivik.ocs.download.OCSDownloadStatus

class TVLessonGridView : LinearLayout, View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

    /**
     * FROM_MAKEPAGE and FROM_PAGEING are the values setDataList accepts for from; PAGE_PRIOR and
     * PAGE_NEXT are the page values passed to onLessonPager.
     */
    companion object {
        public val FROM_MAKEPAGE: Int = 0;
        public var FROM_PAGEING: Int = 1
            private set

        public val PAGE_PRIOR: Int = 0;
        public var PAGE_NEXT: Int  = 1
            private set
    }


    interface  OnLessonClickListener {
        /**
         * Called only for a tile whose index is below the size of list, with the record shown on
         * that tile.
         */
        public fun onLessonClicked(sender: TVLessonGridView, item: OCSDownloadInfo)
    }

    interface  OnLessonFocusListener {
        /**
         * Called with true each time a tile gains focus; losing focus is not reported.
         */
        public fun onLessonFocused(sender: TVLessonGridView, focused: Boolean)
    }

    interface  OnLessonPagerListener {
        /**
         * base is the index of the tile that had focus when the edge key was pressed.
         */
        public fun onLessonPager(sender: TVLessonGridView, page: Int, base: Int)
    }

    var lessonClickListener: OnLessonClickListener? = null
    var lessonFocusListener: OnLessonFocusListener? = null
    var lessonPagerListener: OnLessonPagerListener? = null

    /**
     * Each of these lists holds ten views, where index i is the view whose resource id ends in i +
     * 1, so ivBg[0] is ivBg1.
     */
    var layItem: ArrayList<RelativeLayout> = arrayListOf()
    var ivBg: ArrayList<ImageView> = arrayListOf()
    var ivProgress: ArrayList<ImageView> = arrayListOf()
    var ivState: ArrayList<ImageView> = arrayListOf()
    var ivPlay: ArrayList<ImageView> = arrayListOf()
    var tvDownProc: ArrayList<TextView> = arrayListOf()
    var tvLessonName: ArrayList<TextView> = arrayListOf()
    var hHandlers: ArrayList<Handler> = arrayListOf()

    /**
     * Stays -1 until setFocusItem first runs; after that it is an index from 0 to 9.
     */
    var focusPosition: Int = -1
    /**
     * Holds copies of the record references passed to setDataList, in tile order; entry i is drawn
     * on tile i.
     */
    var list: ArrayList<OCSDownloadInfo> = arrayListOf()

    constructor(context: Context?) : super(context) {
        initView()
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        val v = LayoutInflater.from(context).inflate(R.layout.view_lesson_grid, null)
        addView(v)

        // Ids are looked up by name, so the layout must define all seven views for every number
        // from 1 to 10, or the cast fails on a null view.
        for (i in 1 .. 10) {
            layItem.add(v.findViewById<View>(context.resources.getIdentifier("layItem" + i.toString(), "id", context.packageName)) as RelativeLayout)
            ivBg.add(v.findViewById<View>(context.resources.getIdentifier("ivBg" + i.toString(), "id", context.packageName)) as ImageView)
            ivProgress.add(v.findViewById<View>(context.resources.getIdentifier("ivProgress" + i.toString(), "id", context.packageName)) as ImageView)
            ivState.add(v.findViewById<View>(context.resources.getIdentifier("ivState" + i.toString(), "id", context.packageName)) as ImageView)
            ivPlay.add(v.findViewById<View>(context.resources.getIdentifier("ivPlay" + i.toString(), "id", context.packageName)) as ImageView)
            tvDownProc.add(v.findViewById<View>(context.resources.getIdentifier("tvDownProc" + i.toString(), "id", context.packageName)) as TextView)
            tvLessonName.add(v.findViewById<View>(context.resources.getIdentifier("tvLessonName" + i.toString(), "id", context.packageName)) as TextView)

            hHandlers.add(object : Handler() {
                override fun handleMessage(msg: Message) {
                    super.handleMessage(msg)
                }
            })
        }

        // The tag is the tile's index as a string; onClick, onFocusChange and onKey all convert it
        // back with toInt.
        var tag: Int = 0
        for (item in layItem) {
            item.tag = tag.toString()
            item.setOnClickListener(this)
            item.onFocusChangeListener = this
            item.setOnKeyListener(this)
            tag++
        }
    }

    override fun onClick(v: View?) {

        val tag = (v!!.tag as String).toInt()

        if (lessonClickListener != null) {
            try {
                // Tiles past the end of the list are hidden but still carry tags, so this check
                // keeps an index from reaching past list.
                if (tag < list.size) {
                    lessonClickListener?.onLessonClicked(this, list[tag])
                }
            }catch (e: Exception) {}
        }
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            val tag = (v!!.tag as String).toInt()
            // Gaining focus repaints the backgrounds so the focused tile shows the focus drawable.
            setFocusItem(tag)

            if (lessonFocusListener != null) {
                lessonFocusListener?.onLessonFocused(this, true)
            }
        }
    }

    /**
     * position must be 0 to 9, since it indexes the ten tiles directly.
     */
    public fun setFocusItem(position: Int) {
        focusPosition = position
        // Focus falls back to tile 0 when position has no record: with three records, position 5
        // moves focus to tile 0. With an empty list, list.size - 1 is -1, so any position also
        // becomes 0.
        if (focusPosition > list.size - 1) {
            focusPosition = 0
        }
        // The highlight uses position as given, not the value after the fallback above.
        for (i in 0 .. 9) {
            ivBg[i].setImageResource(if (i == position) R.drawable.lesson_focus else R.drawable.lesson_bg)
        }

        layItem[focusPosition].requestFocus()
    }

    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
        // Only key-down events are handled, so each key press is reported once and the key-up
        // passes through.
        if (event!!.action != KeyEvent.ACTION_DOWN) { return false }

        val tag = (v!!.tag as String).toInt()

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                // Even tags are the left column, so left from tile 4 reports PAGE_PRIOR with base
                // 4. The key is consumed even with no listener set, so focus never leaves the grid
                // to the left.
                if (tag % 2 == 0) {
                    lessonPagerListener?.onLessonPager(this, PAGE_PRIOR, tag)
                    return true
                }
            }
            KeyEvent.KEYCODE_DPAD_RIGHT -> {
                // Odd tags are the right column; right from tile 3 reports PAGE_NEXT with base 3.
                if (tag % 2 != 0) {
                    if (lessonPagerListener != null) {
                        Log.e("onKey", "PAGE_NEXT")
                        lessonPagerListener?.onLessonPager(this, PAGE_NEXT, tag)
                    }
                    return true
                }
            }
        }

        // Other keys, and left or right inside the grid, fall through so the system moves focus
        // between tiles.
        return false
    }

    /**
     * l may hold at most ten records, since entry i is drawn on tile i; null clears the page. from
     * is FROM_MAKEPAGE or FROM_PAGEING, and base is used only with FROM_PAGEING.
     */
    public fun setDataList(l: List<OCSDownloadInfo>?, from: Int, base: Int) {
        list.clear()
        if (l != null) {
            list.addAll(l)
        }

        for (i: Int in list.indices) {
            layItem[i].visibility = View.VISIBLE
            tvLessonName[i].text = list[i].lessonName
            // Status 0 shows the download icon, full completion shows play, and every other status
            // shows the downloading icon. The percentage text starts hidden and only
            // updateDownloadProgress shows it.
            if (list[i].downloadStatus == OCSDownloadStatus.STATUS_ALL_COMPLETE) {
                ivPlay[i].visibility = View.VISIBLE
                ivPlay[i].setImageResource(R.drawable.btn_play)
                tvDownProc[i].visibility = View.INVISIBLE
            } else if (list[i].downloadStatus == 0) {
                ivPlay[i].visibility = View.VISIBLE
                ivPlay[i].setImageResource(R.drawable.download)
                tvDownProc[i].visibility = View.INVISIBLE
            } else {
                ivPlay[i].visibility = View.VISIBLE
                ivPlay[i].setImageResource(R.drawable.downloading)
                tvDownProc[i].visibility = View.INVISIBLE
            }
            // Lock outranks draft, and draft outranks study; locked and draft lessons get the
            // dimmer text colour.
            if (list[i].isLock == 1) {
                ivState[i].setImageResource(R.drawable.state0)
                tvLessonName[i].setTextColor(0xFF8D8BAD.toInt())
            } else if (list[i].isDraft == 1) {
                ivState[i].setImageResource(R.drawable.state3)
                tvLessonName[i].setTextColor(0xFF8D8BAD.toInt())
            } else if (list[i].isStudy == 1) {
                ivState[i].setImageResource(R.drawable.state1)
                tvLessonName[i].setTextColor(0xFFFFFFFF.toInt())
            } else {
                ivState[i].setImageResource(R.drawable.state2)
                tvLessonName[i].setTextColor(0xFFFFFFFF.toInt())
            }

            // statuses in this list hide the progress bar
            val hidden =  listOf(0,
                                OCSDownloadStatus.STATUS_REMOVED,
                                OCSDownloadStatus.STATUS_REMOVED,
                                OCSDownloadStatus.STATUS_ERROR,
                                OCSDownloadStatus.STATUS_ALL_COMPLETE,
                                OCSDownloadStatus.STATUS_PAUSED,
                                OCSDownloadStatus.STATUS_UNZIP_ERROR,
                                OCSDownloadStatus.STATUS_DECODE_ERROR,
                                OCSDownloadStatus.STATUS_UNZIP_ERROR).contains(list[i].downloadStatus)
            // A tile left in a progress state, such as one still downloading, gets its bar and
            // percentage redrawn from the stored sizes.
            ivProgress[i].visibility = if (hidden) View.GONE else View.VISIBLE
            if (ivProgress[i].visibility == View.VISIBLE) {
                updateDownloadProgress(i, list[i].downloadedSize.toInt(), list[i].fileSize.toInt())
            }
        }

        // A new page starts on tile 0.
        if (from == FROM_MAKEPAGE) {
            setFocusItem(0)
        } else if (from == FROM_PAGEING) {
            // On paging, focus goes to the same row in the other column: base 3 (right column,
            // second row) focuses tile 2. A base outside 0 to 9 leaves focus unchanged.
            when (base) {
                0 -> setFocusItem(1)
                1 -> setFocusItem(0)
                2 -> setFocusItem(3)
                3 -> setFocusItem(2)
                4 -> setFocusItem(5)
                5 -> setFocusItem(4)
                6 -> setFocusItem(7)
                7 -> setFocusItem(6)
                8 -> setFocusItem(9)
                9 -> setFocusItem(8)
            }
        }

        // Hides the tiles with no record; with ten records the range 10..9 is empty. If the focus
        // chosen by paging lands on a hidden tile, it moves back to tile 0.
        for (i in list.size .. 9) {
            if (from == FROM_PAGEING && i == focusPosition) {
                setFocusItem(0)
            }
            layItem[i].visibility = View.INVISIBLE
        }
    }

    /**
     * Only the first record with the same classId and lessonId is changed, and its tile is
     * redrawn; if no record matches, nothing happens.
     */
    public fun updateItem(item: OCSDownloadInfo) {
        for (i: Int in list.indices) {
            if ((list[i].classId == item.classId) && (list[i].lessonId == item.lessonId)) {
                list[i].downloadStatus = item.downloadStatus
                // Sizes and file path are copied only for a nonzero status. Status 0 resets both
                // sizes to 0 so the tile goes back to the download icon.
                if (item.downloadStatus != 0) {
                    list[i].fileSize = item.fileSize
                    list[i].downloadedSize = item.downloadedSize
                    list[i].filePath = item.filePath

                    if (item.downloadStatus == OCSDownloadStatus.STATUS_ALL_COMPLETE) {
                        ivProgress[i].visibility = View.GONE
                        tvDownProc[i].visibility = View.INVISIBLE
                        ivPlay[i].visibility = View.VISIBLE
                        ivPlay[i].setImageResource(R.drawable.btn_play)
                    } else {
                        ivProgress[i].visibility = View.VISIBLE
                        ivPlay[i].setImageResource(R.drawable.downloading)
                        // A file size of 0 is not known yet (an answer of unknown length): no share to show.
                        if (item.getDownloadedSize().toInt() == 0 || item.getFileSize() == 0L) {
                            // The downloading icon stays in view in place of a bar until both
                            // sizes are known.
                            ivPlay[i].visibility = View.VISIBLE
                        } else {
                            updateDownloadProgress(i, item.getDownloadedSize().toInt(), item.getFileSize().toInt())
                            ivPlay[i].visibility = View.INVISIBLE
                        }
                    }
                } else {
                    list[i].fileSize = 0L
                    list[i].downloadedSize = 0L
                    ivProgress[i].visibility = View.GONE
                    tvDownProc[i].visibility = View.INVISIBLE
                    ivPlay[i].visibility = View.VISIBLE
                    ivPlay[i].setImageResource(R.drawable.download)
                }
                break
            }
        }
    }

    /**
     * Only the state icon is redrawn, using the same lock, draft and study order as setDataList;
     * the text colour keeps the value setDataList gave it.
     */
    public fun updateItem(classId: Long, lessonId: Long, isStudy: Int) {
        for (i: Int in list.indices) {
            if ((list[i].classId == classId) && (list[i].lessonId == lessonId)) {
                Log.e("LOG", "updateItem => Study=" + isStudy)
                list[i].isStudy = isStudy
                if (list[i].isLock == 1) {
                    ivState[i].setImageResource(R.drawable.state0)
                } else if (list[i].isDraft == 1) {
                    ivState[i].setImageResource(R.drawable.state3)
                } else if (list[i].isStudy == 1) {
                    ivState[i].setImageResource(R.drawable.state1)
                } else {
                    ivState[i].setImageResource(R.drawable.state2)
                }
                break
            }
        }
    }

    /**
     * progress 0 shows the downloading icon with no percentage. If max is 0, fraction becomes
     * Infinity or NaN.
     */
    private fun updateDownloadProgress(idx: Int, progress: Int, max: Int) {
        // The percentage text is hidden here, so a download that has not started shows only the
        // icon.
        if (progress == 0) {
            ivPlay[idx].setImageResource(R.drawable.downloading)
            ivPlay[idx].visibility = View.VISIBLE
            tvDownProc[idx].visibility = View.INVISIBLE
        } else {
            // The downloaded fraction. For example, 30 of 120 gives 0.25, shown as "25%".
            val fraction = progress * 1.0f / max
            // measuredWidth is 0 before the tile is laid out, which makes scale 0 and hides the
            // bar below.
            var px = ivBg[idx].measuredWidth

            val bmpOrg = BitmapFactory.decodeResource(resources, R.drawable.lesson_progress_new)
            val width = bmpOrg.width
            val height = bmpOrg.height
            // newWidth is the source width cut to the downloaded share: a 200-pixel-wide source at
            // 0.25 gives 50.
            val newWidth = (bmpOrg.width * fraction).toInt()

            // 计算缩放比例
            val matrix = Matrix()
            // scale fits the bitmap to the tile width. A crop of fraction times the source width,
            // scaled by scale, gives a bar fraction times as wide as the tile.
            val scale: Float = px * 1.0f / width
            // Crops that round to zero pixels, in the source or after scaling, hide the bar rather
            // than make an empty bitmap. For example, 0.4% of a 200-pixel source truncates to 0.
            if (newWidth != 0 && (newWidth * scale).toInt() != 0) {
                ivProgress[idx].visibility = View.VISIBLE
                matrix.postScale(scale, scale)
                val bmpNew = Bitmap.createBitmap(bmpOrg, 0, 0, newWidth, height, matrix, false)
                // With a 300-pixel tile, scale is 1.5 and the 50-pixel crop becomes a 75-pixel
                // bitmap; this width of 300 times 0.25, also 75, sizes the view to match.
                px = (px * fraction).toInt()
                val rllp = ivProgress[idx].layoutParams as RelativeLayout.LayoutParams
                rllp.width = px
                rllp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE)
                ivProgress[idx].layoutParams = rllp
                ivProgress[idx].setImageBitmap(bmpNew)
            } else {
                ivProgress[idx].visibility = View.GONE
            }
            ivPlay[idx].visibility = View.INVISIBLE
            tvDownProc[idx].visibility = View.VISIBLE
            // toInt truncates, so 199 of 200 shows as 99%, and 100% appears only when progress
            // equals max.
            tvDownProc[idx].text = "${(fraction * 100).toInt()}%"
        }
    }
}
