/*
 * Loads the list of free classes from the API in the background and returns the API's result
 * unchanged, null included.
 */
package com.quavivik.hjclasstv.loader

import android.content.Context

import com.quavivik.hjclasstv.api.API
import com.quavivik.hjclasstv.api.DataMyClass
import com.quavivik.hjclasstv.base.BaseLoader

class FreeClassLoader : BaseLoader {

    constructor(context: Context?) : super(context) {

    }

    override fun loadInBackground(): List<DataMyClass>? {
        return API.getFreeClassList()
    }

}
