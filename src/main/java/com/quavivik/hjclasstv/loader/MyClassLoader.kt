/*
 * Loads the class list for the token assigned before the loader starts and passes the API's result
 * through unchanged, null included.
 */
package com.quavivik.hjclasstv.loader

import android.content.Context

import com.quavivik.hjclasstv.api.API
import com.quavivik.hjclasstv.api.DataMyClass
import com.quavivik.hjclasstv.base.BaseLoader

class MyClassLoader : BaseLoader {
    var token = ""

    constructor(context: Context?) : super(context) {

    }

    override fun loadInBackground(): List<DataMyClass>? {
        return API.getMyClassList(token)
    }

}
