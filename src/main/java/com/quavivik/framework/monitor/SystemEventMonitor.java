/*
 * Keeps one shared monitor that forwards connectivity broadcasts to its listeners. The first
 * addListener that finds the runtime's application registers the single receiver on it. Removing
 * the last listener unregisters that receiver and drops the context. Each broadcast reads the
 * active network once and passes that same value to every listener.
 */
package com.quavivik.framework.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.quavivik.framework.app.RunTimeManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches connectivity with its own receiver, registered on the runtime's application while
 * anyone listens, and tells its listeners on the main thread.
 */
public class SystemEventMonitor {

    private static SystemEventMonitor sInstance;

    /**
     * A copy-on-write list lets onReceive iterate without the lock while addListener and
     * removeListener change it.
     */
    private final List<NetworkEventListener> mListeners = new CopyOnWriteArrayList<NetworkEventListener>();

    /**
     * Set only together with registerReceiver and cleared with unregisterReceiver, so non-null
     * means the receiver is registered.
     */
    private Context mContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        @SuppressWarnings("deprecation")
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            for (NetworkEventListener listener : mListeners) {
                listener.onNetworkStatusChanged(info);
            }
        }
    };

    public static synchronized SystemEventMonitor instance() {
        if (sInstance == null) {
            sInstance = new SystemEventMonitor();
        }
        return sInstance;
    }

    @SuppressWarnings("deprecation")
    public synchronized void addListener(NetworkEventListener listener) {
        // Duplicates are dropped, so each listener is called once per broadcast.
        if (listener == null || mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        // If the application isn't set yet, the listener is kept but nothing is registered until a
        // later addListener finds it.
        if (mContext == null && RunTimeManager.instance().getApplication() != null) {
            mContext = RunTimeManager.instance().getApplication();
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    public synchronized void removeListener(NetworkEventListener listener) {
        mListeners.remove(listener);
        if (mListeners.isEmpty() && mContext != null) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
        }
    }
}
