package com.quavivik.download;

import com.quavivik.common.anotation.UIUnSafe;
import com.quavivik.download.model.DownloadInfo;

/**
 * Observer of DownloadManager. onWriteFile comes on the download thread as received bytes (at most
 * every 100 ms) are written, before the progress is posted to the main thread.
 */
public interface DownloadObserver extends AbsDownloadManager.IDownloadObserver<DownloadInfo> {

	/**
	 * Called on the download thread, not the main thread, so anything touching views must be
	 * posted first.
	 */
	@UIUnSafe
	public void onWriteFile(long downloadId, long receivedBytes, long totalBytes);
}
