/*
 * Callback taking a package name and the environment now in effect for it.
 */
package com.quavivik.framework.env;

public interface OnEnvironmentChangedListener {
    void onEnvironmentChanged(String packageName, HJEnvironment env);
}
