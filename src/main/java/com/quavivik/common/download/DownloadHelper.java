/*
 * Downloads a URL into a local file through one of two HTTP stacks. The Context overload hands the
 * work to RestVolleyDownload. The deprecated overloads use the shared async client from
 * HttpConnectionFactory with a file-writing handler, and pass its start, failure and success
 * callbacks to an optional OnDownloadListener.
 */
package com.quavivik.common.download;

import android.content.Context;

import com.quavivik.common.net.HttpConnectionFactory;
import com.quavivik.restvolley.download.RestVolleyDownload;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class DownloadHelper {

    public static void simpleDownload(Context context, String url, String localStorePath, RestVolleyDownload.OnDownloadListener listener) {
        new RestVolleyDownload(context).url(url).download(localStorePath, listener);
    }

    @Deprecated
    public static void simpleDownload(String url, String localStorePath) {
        // Passing a null listener means the download runs with no callbacks at all.
        simpleDownload(url, localStorePath, null);
    }

    @Deprecated
    public static void simpleDownload(String url, final String localStorePath, final OnDownloadListener listener) {
        // The request is only queued here, so the method returns before the file is written and
        // results arrive later through the handler callbacks.
        HttpConnectionFactory.getDefaultHttpClient().get(url, null, new FileAsyncHttpResponseHandler(
                new File(localStorePath)) {

            @Override
            public void onStart() {
                super.onStart();
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                if (listener != null) {
                    listener.onFailure(statusCode, file);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                if (listener != null) {
                    listener.onSuccess(statusCode, file);
                }
            }
        });
    }
    public interface OnDownloadListener {
        void onStart();

        void onFailure(int statusCode, File file);

        void onSuccess(int statusCode, File file);
    }
}
