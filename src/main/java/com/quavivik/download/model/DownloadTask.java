/*
 * Downloads one URL into a file with the loopj AsyncHttpClient, resuming from a byte offset. The
 * constructor checks its arguments, creates the file and sets the proxy and timeouts on its own
 * client, and execute then sends a GET with a Range header built from mRangeOffset. The inner
 * response handler appends the body to the file, keeps the offset and counts current, and reports
 * through the listener, posting most callbacks to the main thread. cancel sets a flag that the
 * read loop checks, and drops the listener.
 */
package com.quavivik.download.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.quavivik.common.anotation.UISafe;
import com.quavivik.common.anotation.UIUnSafe;
import com.quavivik.common.net.HttpConnectionFactory;
import com.quavivik.common.util.FileUtils;
import com.quavivik.common.util.LogUtils;
import com.quavivik.common.util.NumberUtils;
import com.quavivik.download.DownloadConfiguration;
import com.quavivik.download.DownloadError;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.conn.params.ConnRoutePNames;

public class DownloadTask
{
	private static final String TAG = "DownloadTask";

	public static final int DOWNLOAD_BUFFER_SIZE = 10240;

    private long mTaskId = 0;

	private AsyncHttpClient mDownloadHttpClient = null;

	private String mUrl;

	private String mStorePath;

	private DownloadResponseHandler mDownloadResponseHandler;

	/**
	 * Byte position the next request starts from. The read loop moves it forward after every
	 * write, and a 200 reply resets it to 0.
	 */
	private long mRangeOffset = 0;

	/**
	 * mTotalBytes and mDownloadBytes hold the last counts seen by the read loop; cancel reports
	 * these.
	 */
	private long mTotalBytes;

	private long mDownloadBytes;

	private boolean mIsCanceled = false;

	/**
	 * Minimum gap in milliseconds between two onProgress calls. Because mProgressStart begins at
	 * 0, the first chunk read always reports.
	 */
	public static final long INTERVAL_PROGRESS = 100;

	private long mProgressStart = 0;

	private DownloadTaskListener mDownloadTaskListener;

	/**
	 * Bound to the main looper, so runnables posted from the reading thread run on the UI thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Throws IllegalArgumentException for an empty url or storePath. A negative offset is treated
     * as 0, so the download starts from the beginning.
     */
    public DownloadTask(long taskId, String url, String storePath, long startOffset,
						DownloadTaskListener downloadTaskListener)
    {
		mDownloadHttpClient = HttpConnectionFactory.newHttpClientInstance();

    	if(TextUtils.isEmpty(url))
    	{
    		throw new IllegalArgumentException("url is null");
    	}
    	if(TextUtils.isEmpty(storePath))
    	{
    		throw new IllegalArgumentException("storePath is null");
    	}

    	if(startOffset < 0)
		{
			startOffset = 0;
		}

    	mRangeOffset = startOffset;

		mTaskId = taskId;

        mUrl = url;

        mStorePath = storePath;

        mDownloadTaskListener = downloadTaskListener;

        // 创建文件
        FileUtils.createFile(storePath);

        mDownloadResponseHandler = new DownloadResponseHandler(storePath);

        // A proxy is set only when a non-empty host and a positive port are both configured;
        // otherwise the client connects directly.
        if (!TextUtils.isEmpty(DownloadConfiguration.getProxyHost()) && DownloadConfiguration.getProxyPort() > 0)
        {
            // 设置代理host和端口
            HttpHost proxy = new HttpHost(DownloadConfiguration.getProxyHost(), DownloadConfiguration.getProxyPort());
            mDownloadHttpClient.getHttpClient().getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }
        // 设置连接超时和响应超时
        mDownloadHttpClient.setConnectTimeout(DownloadConfiguration.getConnectTimeout());

        mDownloadHttpClient.setResponseTimeout(DownloadConfiguration.getResponseTimeout());
    }

	public void setDownloadTaskListener(DownloadTaskListener downloadTaskListener)
	{
		mDownloadTaskListener = downloadTaskListener;
	}

	public String getUrl()
	{
		return mUrl;
	}

	public String getStorePath()
	{
		return mStorePath;
	}

    /**
     * 执行下载
     */
    public void execute()
    {

		// For offset 5000 the header is bytes=5000-, which asks for everything from byte 5000 to
		// the end. The header is stored on the client, so it also applies to the client's later
		// requests.
		mDownloadHttpClient.addHeader("Range", "bytes=" + mRangeOffset + "-");
        mDownloadHttpClient.get(mUrl, null, mDownloadResponseHandler);
		if(mDownloadTaskListener != null)
		{
			mDownloadTaskListener.onConnectStart(mTaskId);
		}
    }

    /**
     * 取消下载
     */
    public void cancel()
    {
		// The read loop stops at its next chunk and skips onFinished. Clearing the listener after
		// onCanceled silences the progress, finish, error and disconnect callbacks that may still
		// arrive.
		mIsCanceled = true;

		if(mDownloadTaskListener != null)
		{
			mDownloadTaskListener.onCanceled(mTaskId, mDownloadBytes, mTotalBytes);
			mDownloadTaskListener = null;
		}
    }

	public long getTaskId()
	{
		return mTaskId;
	}

	/**
	 * onProgress, marked UIUnSafe, is called directly from the read loop on the thread that reads
	 * the response. onStart, onFinished and the empty-body onError are posted to the main thread.
	 */
	public static interface DownloadTaskListener
	{

		@UISafe
		public void onConnectStart(long taskId);

		/**
		 * 下载开始监听
		 * @param taskId
		 * @param downloadedSize 已下载的字节
		 * @param totalSize 下载总字节
		 */
        @UISafe
		public void onStart(long taskId, long downloadedSize, long totalSize);


		/**
		 * 进度监听
		 * @param taskId
		 * @param downloadedSize
		 * @param totalSize
		 */
		@UIUnSafe
		public void onProgress(long taskId, long downloadedSize, long totalSize);


		/**
		 * 下载完成监听<br>
		 * 该函数调用时机为：下载服务字节流读取完成
		 * @param taskId
		 * @param downloadedSize
		 * @param totalSize
		 */
        @UISafe
        public void onFinished(long taskId, long downloadedSize, long totalSize);

		/**
		 * 取消下载监听
		 * @param taskId
		 * @param downloadedSize
		 * @param totalSize
		 */
		@UISafe
		public void onCanceled(long taskId, long downloadedSize, long totalSize);

		/**
		 * 下载错误监听
		 * @param taskId
		 */
		@UISafe
		public void onError(long taskId, int statusCode, int errorCode, String errorMsg);

		/**
		 * HTTP连接关闭监听<br>
		 * 该函数调用时机为：Http连接关闭,该函数调用条件为：http client返回onSuccess和onFailure接口
		 * @param taskId
		 */
		@UISafe
		public void onDisconnected(long taskId);
	}

    /**
     * 将响应内容续写到目标文件的处理器
     */
    private class DownloadResponseHandler extends FileAsyncHttpResponseHandler
    {
        private int mStatusCode;

        public DownloadResponseHandler(String targetFileName)
        {
            // The true argument is the append flag that getResponseData reads when it opens the
            // file.
            super(new File(targetFileName), true);
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file)
        {
			if(mDownloadTaskListener != null)
			{
				// Reports every failure as ERROR_NETWORK with the HTTP status that loopj passes,
				// and no message.
				mDownloadTaskListener.onError(mTaskId, statusCode, DownloadError.ERROR_NETWORK, null);
			}
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, File file)
        {
        }

        @Override
        public void onFinish() {
            super.onFinish();
			if(mDownloadTaskListener != null)
			{
				// Follows both onSuccess and onFailure, so onDisconnected comes after a finished
				// download and after an error alike.
				mDownloadTaskListener.onDisconnected(mTaskId);
			}
        }

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onPreProcessResponse(ResponseHandlerInterface instance, HttpResponse response) {
            mStatusCode = response.getStatusLine().getStatusCode();
            // 200 instead of 206: the server ignored the range and sends the whole file, which
            // then replaces the bytes on disk.
            if(mStatusCode == 200)
            {
                mRangeOffset = 0;
            }
        }

		private long getContentLength(Header[] headers)
		{
			if(headers == null || headers.length == 0)
			{
				return 0;
			}

			for(Header header : headers)
			{
				if("Content-Length".equals(header.getName()))
				{
					return NumberUtils.toLong(header.getValue());
				}
			}
			return 0;
		}

		/**
		 * Streams the body straight into the target file instead of buffering it. It returns null
		 * because no bytes are kept for onSuccess.
		 */
		@Override
		protected byte[] getResponseData(HttpEntity entity) throws IOException {
			if (entity != null && mStatusCode >= 300)
			{
				// The body of an error status is not the file: it is left out, and loopj reports
				// the status through onFailure.
				AsyncHttpClient.silentCloseInputStream(entity.getContent());
			}
			else if (entity != null)
			{
				// 续传的起始偏移量
				final long alreadyDownloadLength = mRangeOffset;

				InputStream instream = entity.getContent();
				// 总长度 = 起始偏移量 + 本次响应长度；长度未知（-1，如分块传输）时为0，读完后取已下载的字节数
				final long contentLength = entity.getContentLength();
				// For offset 5000 and a reply length of 20000, the total is 25000; for length -1
				// the total is 0.
				final long totalLength = contentLength < 0 ? 0 : alreadyDownloadLength + contentLength;

				// Only offset 0 with content length 0 gets here, so an error with status 200 is
				// posted and nothing is written. An unknown length takes the else branch with
				// total 0.
				if(totalLength <= 0 && contentLength >= 0)
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(mDownloadTaskListener != null)
							{
								mDownloadTaskListener.onError(mTaskId, 200, DownloadError.ERROR_UNKNOWN, "");
							}
						}
					});
				}
				else
				{
					mHandler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if(mDownloadTaskListener != null)
							{
								mDownloadTaskListener.onStart(mTaskId, alreadyDownloadLength, totalLength);
							}
						}
					});

					File targetFile = getTargetFile();
					if(!targetFile.exists())
					{
						FileUtils.createFile(targetFile.getAbsolutePath());
					}
					// append comes from the handler's append flag (true here), so new data is
					// added after the existing content; a body from byte 0 starts the file over.
					FileOutputStream buffer = new FileOutputStream(targetFile, append && alreadyDownloadLength > 0);

					if (instream != null) {
						long currentOffset = alreadyDownloadLength;
						int l = 0;
						try {
							byte[] tmp = new byte[DOWNLOAD_BUFFER_SIZE];
							// The loop stops at the end of the stream, on a thread interrupt, or
							// after cancel; only the end of the stream leaves l at -1.
							while ((l = instream.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()
									&& !mIsCanceled) {

								currentOffset += l;
								buffer.write(tmp, 0, l);
								mTotalBytes  = totalLength;
								mDownloadBytes = currentOffset;
								// Advancing the offset after each chunk keeps it equal to the
								// bytes on disk, which the retry Range header in the finally block
								// relies on.
								mRangeOffset = currentOffset;
								// After a report, chunks read 40, 90 and 130 ms later give just
								// one more report, at 130 ms.
								if(System.currentTimeMillis() - mProgressStart >= INTERVAL_PROGRESS)
								{
									// Read once: cancel() on the main thread may clear it meanwhile.
									DownloadTaskListener listener = mDownloadTaskListener;
									if(listener != null)
									{
										listener.onProgress(mTaskId, currentOffset, totalLength);
										mProgressStart = System.currentTimeMillis();
									}
								}
							}
						} finally {
							// Runs however the loop ended, including after an IOException from
							// read or write, so both streams are closed and the file keeps what
							// was written.
							buffer.flush();
							AsyncHttpClient.silentCloseInputStream(instream);
							AsyncHttpClient.silentCloseOutputStream(buffer);
							final long downloadedBytes = currentOffset;
							// Without a known total, the finished length is the bytes read: a
							// chunked reply of 30000 bytes from offset 0 finishes as 30000 of
							// 30000.
							final long finishedLength = totalLength > 0 ? totalLength : downloadedBytes;
							// A retry of this request (loopj retries a dropped connection) asks for the
							// bytes after those on disk.
							mDownloadHttpClient.addHeader("Range", "bytes=" + mRangeOffset + "-");
							// Only a body read to its end is finished. A failed read ends in loopj's
							// retry or onFailure, a stopped one in onFinish.
							if(l == -1)
							{
								mHandler.post(new Runnable()
								{
									@Override
									public void run()
									{
										LogUtils.i(TAG, "finished:" + downloadedBytes + ":" + finishedLength);
										if(mDownloadTaskListener != null)
										{
											mDownloadTaskListener.onFinished(mTaskId, downloadedBytes, finishedLength);
										}
									}
								});
							}
						}
					}
				}
			}
			return null;
		}

	}
}
