/*
 * Stores each string value in a file of its own, named by the 32-character MD5 hex of its key, in
 * the folder that init sets. get reads on TaskScheduler's pool and hands the result to the
 * callback on the main thread; put writes at once on the caller's thread as UTF-8, replacing the
 * whole file. Until init gets a non-null Context there is no folder: put does nothing and get
 * reports null.
 */
package com.quavivik.common.storage;

import android.content.Context;

import com.quavivik.common.concurrent.TaskScheduler;
import com.quavivik.common.util.SecurityUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A key to string cache, kept in files under HJStorageHelper's object cache folder.
 */
public class ObjectCache {

    /**
     * Created eagerly when the class loads; init must run before any value is kept.
     */
    private static final ObjectCache sInstance = new ObjectCache();

    private File mCacheDir;

    public static ObjectCache getInstance() {
        return sInstance;
    }

    /**
     * A null context keeps the folder from any earlier call.
     */
    public void init(Context context) {
        if (context != null) {
            mCacheDir = HJStorageHelper.getExternalObjectCacheDir(context);
        }
    }

    /**
     * Loads in the background; the callback gets the value, or null, on the main thread.
     */
    public void get(String key, final ObjectCacheCallback<String> callback) {
        TaskScheduler.execute(new TaskScheduler.Task<String, String>(key) {
            @Override
            protected String onDoInBackground(String key) {
                File file = fileOf(key);
                // No folder, no file and a failed read all give null, so the callback cannot tell
                // them apart.
                return file != null && file.isFile() ? read(file) : null;
            }

            @Override
            protected void onPostExecuteForeground(String data) {
                callback.onCacheLoadFinished(data);
            }
        });
    }

    public void put(String key, String value) {
        File file = fileOf(key);
        // A null value writes nothing and leaves any older file in place.
        if (file != null && value != null) {
            try {
                // FileOutputStream truncates the file, so a shorter value leaves none of the old
                // bytes behind.
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(value.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private File fileOf(String key) {
        // Hashing turns any key, slashes included, into a flat file name of fixed length; keys
        // that differ only in case map to different files.
        return mCacheDir == null ? null : new File(mCacheDir, SecurityUtils.MD5.get32MD5String(key));
    }

    private static String read(File file) {
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The buffer is sized from the length at open time; the loop stops at end of
                // stream and only the n bytes actually read are decoded, so a file that shrinks
                // meanwhile gives a shorter string.
                byte[] bytes = new byte[(int) file.length()];
                int n = 0;
                while (n < bytes.length) {
                    int r = in.read(bytes, n, bytes.length - n);
                    if (r < 0) {
                        break;
                    }
                    n += r;
                }
                return new String(bytes, 0, n, "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public interface ObjectCacheCallback<T> {
        void onCacheLoadFinished(T data);
    }
}
