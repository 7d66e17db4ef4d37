/*
 * Resolves and creates the app's directories on external storage. One branch is a per-app store
 * directory under the HJApp folder, computed once and cached in a static field unless it is
 * overridden. The other is the external cache directory, from which the image, object, data,
 * audio, video and app subfolders are derived; FileUtils.createFolder creates each of them on
 * every call.
 */
package com.quavivik.common.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.quavivik.common.util.FileUtils;
import com.quavivik.common.util.SystemUtils;

import java.io.File;

public class HJStorageHelper {

    private static String sSDCardStorePath;

    /**
     * Read once when the class loads, so a later change of the external storage root is not picked
     * up.
     */
    private static final String EXTERNAL_DIR_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    private static String PARENT_SHORT_PATH = "/HJApp";

    public static String getSDCardStorePath(Context context) {
        // Only the last package segment is used, so a.b.reader gives the external root plus
        // /HJApp/reader; a package name with no dot is used whole.
        if (TextUtils.isEmpty(sSDCardStorePath)) {
            String packageName = context.getPackageName();
            int index = packageName.lastIndexOf('.');
            if (index >= 0) {
                packageName = packageName.substring(index + 1);
            }
            sSDCardStorePath = EXTERNAL_DIR_PATH +
                    PARENT_SHORT_PATH +
                    "/" +
                    packageName;
        }

        return sSDCardStorePath;
    }

    public static void setSDCardStorePath(String path) {
        // Null or empty paths are ignored, so the lazily built default stays in effect.
        if (!TextUtils.isEmpty(path)) {
            sSDCardStorePath = path;
        }
    }

    public static File getSDCardStoreDir(Context context) {
        File file = new File(getSDCardStorePath(context));
        FileUtils.createFolder(file);
        return file;
    }

    public static File getExternalCacheDir(Context context) {
        File dir = null;
        // Context.getExternalCacheDir can return null when external storage is unavailable; that
        // case, or hasFroyo returning false, leads to the fallback under /Android/data plus the
        // package name.
        if (SystemUtils.hasFroyo()) {
            dir = context.getExternalCacheDir();
        }

        if (dir == null) {
            String cacheDir = "/Android/data/" + context.getPackageName();
            dir = new File(EXTERNAL_DIR_PATH + cacheDir);
        }

        FileUtils.createFolder(dir);
        // The .nomedia marker keeps the media scanner from indexing the cached images and audio.
        FileUtils.createFile(dir.getAbsolutePath() + "/.nomedia");

        // Null means no directory exists even after the create attempts; getExternalCachePath
        // turns that into an empty string.
        return dir.isDirectory() ? dir : null;
    }

    public static String getExternalCachePath(Context context) {
        File dir = getExternalCacheDir(context);
        return dir == null ? "" : dir.getAbsolutePath();
    }

    public static String getExternalImageCachePath(Context context) {
        return getExternalImageCacheDir(context).getAbsolutePath();
    }

    public static File getExternalImageCacheDir(Context context) {
        // With an empty cache path the result is File.separator plus image, a folder at the
        // filesystem root; the other subfolder getters join the path in the same way.
        File file = new File(getExternalCachePath(context) + File.separator + "image");
        return FileUtils.createFolder(file);
    }

    public static String getExternalObjectCachePath(Context context) {
        return getExternalObjectCacheDir(context).getAbsolutePath();
    }

    public static File getExternalObjectCacheDir(Context context) {
        File file = new File(getExternalCachePath(context) + File.separator + "object");
        return FileUtils.createFolder(file);
    }

    public static String getExternalDataCachePath(Context context) {
        return getExternalDataCacheDir(context).getAbsolutePath();
    }

    public static File getExternalDataCacheDir(Context context) {
        File file = new File(getExternalCachePath(context) + File.separator + "data");
        return FileUtils.createFolder(file);
    }

    public static String getExternalAudioCachePath(Context context) {
        return getExternalAudioCacheDir(context).getAbsolutePath();
    }

    public static File getExternalAudioCacheDir(Context context) {
        File file = new File(getExternalCachePath(context) + File.separator + "audio");
        return FileUtils.createFolder(file);
    }

    public static String getExternalVideoCachePath(Context context) {
        return getExternalVideoCacheDir(context).getAbsolutePath();
    }

    public static File getExternalVideoCacheDir(Context context) {
        File file = new File(getExternalCachePath(context) + File.separator + "video");
        return FileUtils.createFolder(file);
    }

    public static File getExternalAppCacheDir(Context context) {
        File file = new File(getExternalCachePath(context) + File.separator + "app");
        return FileUtils.createFolder(file);
    }

    public static String getExternalAppCachePath(Context context) {
        return getExternalAppCacheDir(context).getAbsolutePath();
    }

}
