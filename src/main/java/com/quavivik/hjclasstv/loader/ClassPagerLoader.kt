/*
 * Copies the inclusive slice first..last of a caller-supplied class list and returns it as one
 * page.
 */
package com.quavivik.hjclasstv.loader

import android.content.Context

import com.quavivik.hjclasstv.api.DataMyClass
import com.quavivik.hjclasstv.base.BaseLoader

class ClassPagerLoader : BaseLoader {
    var list: List<DataMyClass>? = null
    var basepage: Int = 0
    var first: Int = 0
    var last: Int = 0
    var from: Int = -1

    constructor(context: Context?) : super(context) {

    }

    override fun loadInBackground(): List<DataMyClass>? {
        val data = arrayListOf<DataMyClass>()
        // The list must be set and must reach index last; if first is greater than last, the page
        // is empty.
        for (index in first..last) {
            data.add(list!![index])
        }
        return data
    }
}
