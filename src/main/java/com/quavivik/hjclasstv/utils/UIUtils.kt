/*
 * Caches the display metrics from a WindowManager so later calls can read density and screen size;
 * initDisplayMetrics must run first.
 */
package com.quavivik.hjclasstv.utils

import android.content.Context
import android.util.DisplayMetrics
import android.view.WindowManager

object UIUtils {
    private var context: Context? = null
    private var dm: DisplayMetrics? = null

    fun getDensity(): Float {
        return dm!!.density
    }

    fun initDisplayMetrics(ctx: Context, wm: WindowManager) {
        if (context == null) {
            context = ctx
        }
        dm = DisplayMetrics()
        wm.getDefaultDisplay().getMetrics(dm)
    }


    /**
     * Returns -1 before initialisation; 10 dp at density 1.5 gives 15.5, which truncates to 15.
     */
    fun dipToPx(dip: Int): Int {
        if (dm == null)
            return -1
        return (dip * dm!!.density + 0.5f).toInt()
    }

    fun getWidth(): Int {
        return dm!!.widthPixels
    }

    fun getHeight(): Int {
        return dm!!.heightPixels
    }
}
