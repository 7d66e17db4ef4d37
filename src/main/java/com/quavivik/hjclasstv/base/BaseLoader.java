package com.quavivik.hjclasstv.base;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Raw (untyped) loader base, so that one listener type fits every loader that extends it.
 * One loader instance serves every page and reload, so each start loads again.
 */
@SuppressWarnings("rawtypes")
public abstract class BaseLoader extends AsyncTaskLoader {

    public BaseLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // No result is cached here, so every start, restarts included, runs loadInBackground
        // again.
        forceLoad();
    }
}
