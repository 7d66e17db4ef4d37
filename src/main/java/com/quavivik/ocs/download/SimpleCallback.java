package com.quavivik.ocs.download;

/**
 * Single-method callback for passing one result back to the caller.
 */
public interface SimpleCallback<T> {
	void onCallback(T arg);
}
