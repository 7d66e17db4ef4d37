package com.quavivik.hjclasstv;

import com.quavivik.OCSRunTime;
import com.quavivik.ocs.download.OCSDownloadManager;

/**
 * The runtime and the download manager are process-wide singletons that outlive a Robolectric
 * test (each test has its own application): a test that brought them up leaves no user and no
 * open download manager behind.
 */
public final class AppState {
    public static void reset() {
        // Clears the current user, then closes the download manager.
        OCSRunTime.instance().onUserChanged("0", "");
        OCSDownloadManager.instance().close();
    }
}
