/*
 * Downloads one URL into a local file. The caller sets the URL with url(...) and then calls
 * download(...), which issues a GET through the shared client factory and streams the body into
 * the given file. The handler's start, failure and success callbacks go to an optional listener
 * along with the URL, and failure and success also pass the status and the file.
 */
package com.quavivik.restvolley.download;

import android.content.Context;

import com.quavivik.common.net.HttpConnectionFactory;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * Downloads one URL to a local file; the listener hears the outcome on the calling thread's
 * looper.
 */
public class RestVolleyDownload {

    private final Context mContext;

    /**
     * The callbacks read this field when they run, not when download() is called. Calling url()
     * again before a callback arrives changes the URL that the listener receives.
     */
    private String mUrl;

    public RestVolleyDownload(Context context) {
        mContext = context;
    }

    public RestVolleyDownload url(String url) {
        mUrl = url;
        return this;
    }

    public void download(String localPath, final OnDownloadListener listener) {
        HttpConnectionFactory.newHttpClientInstance().get(mContext, mUrl, new FileAsyncHttpResponseHandler(
                new File(localPath)) {

            @Override
            public void onStart() {
                // The handler's own start handling runs before the listener hears of the start.
                super.onStart();
                // A null listener is allowed: the download still runs and the file is still
                // written, but no one hears the outcome.
                if (listener != null) {
                    listener.onDownloadStart(mUrl);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (listener != null) {
                    listener.onDownloadFailure(mUrl, statusCode, file);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (listener != null) {
                    listener.onDownloadSuccess(mUrl, statusCode, file);
                }
            }
        });
    }

    public interface OnDownloadListener {
        void onDownloadStart(String url);

        void onDownloadFailure(String url, int statusCode, File file);

        void onDownloadSuccess(String url, int statusCode, File file);
    }
}
