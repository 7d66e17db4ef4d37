/*
 * Fetches update information from the API in the background, passes the loader's context, and
 * returns the API result, which may be null.
 */
package com.quavivik.hjclasstv.loader

import android.content.Context

import com.quavivik.hjclasstv.api.API
import com.quavivik.hjclasstv.api.DataUpdate
import com.quavivik.hjclasstv.base.BaseClassLoader

class UpdateLoader : BaseClassLoader<DataUpdate> {

    constructor(context: Context) : super(context) {
    }


    override fun loadInBackground(): DataUpdate? {
        return API.getUpdateInfo(context)
    }
}
