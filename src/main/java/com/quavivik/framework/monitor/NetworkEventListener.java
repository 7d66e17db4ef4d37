package com.quavivik.framework.monitor;

import android.net.NetworkInfo;

/**
 * Implementations must accept null, which means there is no active network.
 */
public interface NetworkEventListener {
    /**
     * @param networkInfo the active network, or null when there is none
     */
    void onNetworkStatusChanged(NetworkInfo networkInfo);
}
