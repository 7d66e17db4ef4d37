/*
 * Fixes the generic download observer type to OCSDownloadInfo records.
 */
package com.quavivik.ocs.download;

import com.quavivik.download.AbsDownloadManager;

public interface OCSDownloadObserver extends AbsDownloadManager.IDownloadObserver<OCSDownloadInfo> {
}
