package com.quavivik.ocs;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
