package com.quavivik.hjclasstv.base;

import android.content.AsyncTaskLoader;
import android.content.Context;

/**
 * Typed loader base; like BaseLoader, each start loads again.
 */
public abstract class BaseClassLoader<T> extends AsyncTaskLoader<T> {

    public BaseClassLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // Loads on every start, even when a result was already delivered.
        forceLoad();
    }
}
