/*
 * Draws a centered horizontal row of dots, one per page, and marks the selected page with a wider
 * dot_current image. Setting pageCount rebuilds both the dots and ivIndicators. It must come
 * before currentPage, because the currentPage setter indexes that list.
 */
package com.quavivik.hjclasstv.view

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import com.quavivik.hjclasstv.R
import com.quavivik.hjclasstv.utils.UIUtils

import java.util.ArrayList

class PageIndicatorView : LinearLayout {

    /**
     * Index i holds the dot for page i + 1.
     */
    var ivIndicators = ArrayList<ImageView>()
    var _currentPage = 0
    private var _pageCount = 0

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
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_HORIZONTAL
    }

    var pageCount: Int
        get() = _pageCount
        set(value) {
            // Rebuilding leaves _currentPage unchanged. A later currentPage set first tries to
            // reset that old index, and if the index is out of range the exception is swallowed.
            _pageCount = value
            removeAllViews()
            ivIndicators.clear()
            // A count of 0 or less gives an empty range and no dots.
            for (i in 0.._pageCount - 1) {
                val iv = ImageView(context)
                iv.scaleType = ImageView.ScaleType.FIT_XY
                iv.setImageResource(R.drawable.dot)
                val lp = LinearLayout.LayoutParams(UIUtils.dipToPx(8), UIUtils.dipToPx(8))
                lp.rightMargin = UIUtils.dipToPx(4)
                iv.layoutParams = lp
                ivIndicators.add(iv)
                addView(iv)
            }
        }

    // Pages are 1-based; the current page's dot is drawn wider
    var currentPage: Int
        get() = _currentPage
        set(value) {
            // The previous dot goes back to the plain 8 by 8 dp image before the new one is
            // marked.
            if (_currentPage > 0) {
                try {
                    val oldlp = LinearLayout.LayoutParams(UIUtils.dipToPx(8), UIUtils.dipToPx(8))
                    oldlp.rightMargin = UIUtils.dipToPx(4)
                    ivIndicators[_currentPage - 1].setImageResource(R.drawable.dot)
                    ivIndicators[_currentPage - 1].layoutParams = oldlp
                } catch (e: Exception) {

                }
            }
            // Out-of-range values are ignored. With 5 dots, setting 6 resets the old dot but
            // leaves _currentPage unchanged and no dot marked.
            if (value != 0 && value <= ivIndicators.size) {
                try {
                    _currentPage = value
                    // The marked dot is 18 dp wide by 8 dp high, with the same 4 dp gap.
                    val newlp = LinearLayout.LayoutParams(UIUtils.dipToPx(18), UIUtils.dipToPx(8))
                    newlp.rightMargin = UIUtils.dipToPx(4)
                    ivIndicators[_currentPage - 1].setImageResource(R.drawable.dot_current)
                    ivIndicators[_currentPage - 1].layoutParams = newlp
                } catch (e: Exception) {

                }
            }
        }

}
